/*
 * Shows one conversation as a full-screen dialog whose data all comes from the injected greenDAO
 * session. The caller must call setChatInfo before the view is created, because onViewCreated uses
 * chatId and peerId to load the chat, the current user and the peer. setupRecyclerView and
 * bindClickListeners both use the bound views, so they can only run after onViewCreated. Outgoing
 * text, likes and images all go through sendMessage, which creates the chat row if it does not
 * exist yet, writes the message and pushes it into the adapter. A broadcast receiver is registered
 * in onResume and unregistered in onPause, and it reloads the adapter whenever
 * "refresh_chat_messages" arrives.
 */
package com.velberia.dogether.dogetherHome.abstractClasses;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.ImagePickerSheetView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.joooonho.SelectableRoundedImageView;
import com.velberia.dogether.R;
import com.velberia.dogether.customLibraries.imageUpload.ImageUploader;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.constants.AppConstants;
import com.velberia.dogether.dogetherHome.adapters.ChatAdapter;
import com.velberia.dogether.dogetherHome.listeners.RetryListener;
import com.velberia.dogether.dogetherHome.listeners.ChatSentListener;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.Chat;
import com.velberia.dogether.hive.ChatDao;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.Message;
import com.velberia.dogether.hive.MessageDao;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.utils.RippleView;
import com.velberia.dogether.utils.EndlessScrollListener;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * The fragment serves as its own listener for clicks, layout changes, S3 upload progress,
 * permission results, retries and endless scrolling, so every callback works on the same chat,
 * adapter and view fields.
 */
public abstract class ChatDialog extends DialogFragment implements View.OnClickListener, View.OnLayoutChangeListener, TransferListener,
        PermissionListener, RetryListener, EndlessScrollListener.ScrollCallback {

    @BindView(R.id.inbox_chat_back_button)
    public ImageView backButton;

    @BindView(R.id.inbox_chat_recycler_view)
    public RecyclerView chatRecyclerView;

    @BindView(R.id.inbox_chat_new_message)
    public EditText chatMessage;

    @BindView(R.id.inbox_chat_thumbs_up_button)
    public ImageView thumbsUpButton;

    @BindView(R.id.inbox_chat_send_image)
    public ImageView sendImageButton;

    @BindView(R.id.inbox_chat_message_bar)
    public RelativeLayout messageBar;

    @BindView(R.id.inbox_chat_user_name)
    public TextView userName;

    @BindView(R.id.inbox_chat_bottom_sheet)
    public BottomSheetLayout bottomSheetLayout;

    @BindView(R.id.inbox_chat_image)
    public SelectableRoundedImageView chatImage;

    @BindView(R.id.inbox_chat_more_button)
    public RippleView optionsButton;

    /**
     * This is returned by ButterKnife.bind in onViewCreated and released in onDestroyView, and the
     * view fields are null after that.
     */
    public Unbinder unbinder;

    /**
     * Created in setupRecyclerView. The click, layout, upload and receiver callbacks dereference
     * it, so they expect setupRecyclerView to have run.
     */
    public ChatAdapter chatAdapter;

    public String chatName;
    public String photoUrl;

    /**
     * May be replaced in onViewCreated by the id of the chat that is actually stored, and again in
     * sendMessage when a new chat is inserted.
     */
    public long chatId;
    public long peerId;
    /**
     * Holds -1 when no stored chat was found, and otherwise the stored chat's last message id.
     */
    public long lastMessageId;
    /**
     * Holds -1 when the photo-URL overload of setChatInfo was used.
     */
    public int chatIndex;

    public User currentUser;
    public User peerUser;
    public ChatSentListener sendListener;
    public EndlessScrollListener scrollListener;

    /**
     * Null until the app component injects it at the start of onViewCreated.
     */
    @Inject
    public DaoSession daoSession;

    /**
     * Stays null until a stored chat is found by id or peer id, or until the first message is
     * sent.
     */
    public Chat chat;
    /**
     * Set by createCameraImage and read back when the camera returns with request code 101.
     */
    public Uri cameraImageUri = null;

    /**
     * Built when the fragment is constructed. It is registered only between onResume and onPause.
     */
    public BroadcastReceiver refreshReceiver = createRefreshReceiver();


    /**
     * This must run before onViewCreated, which looks up the chat by chatId and the peer by
     * peerId.
     */
    public void setChatInfo(long chatId, long peerId, String chatName, String photoUrl) {
        this.chatId = chatId;
        this.peerId = peerId;
        this.chatName = chatName;
        this.photoUrl = photoUrl;
        this.chatIndex = -1;
    }

    /**
     * This overload leaves photoUrl null and keeps a caller-supplied index in place of the -1
     * marker.
     */
    public void setChatInfo(long chatId, long peerId, String chatName, int chatIndex) {
        this.chatId = chatId;
        this.peerId = peerId;
        this.chatName = chatName;
        this.photoUrl = null;
        this.chatIndex = chatIndex;
    }

    /**
     * The listener is called once from onDestroy, after the chat is marked seen.
     */
    public void setSendListener(ChatSentListener listener) {
        this.sendListener = listener;
    }

    /**
     * The text watcher added here keeps the thumbs-up button's tag in sync with the text box, and
     * both onClick and setSendEnabled read that tag.
     */
    public void bindClickListeners() {
        userName.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sendImageButton.setOnClickListener(this);
        thumbsUpButton.setOnClickListener(this);
        chatMessage.addTextChangedListener(textWatcher);
        chatImage.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dogether_Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.chat_dialog, container, false);

        // requestFeature has to run before the dialog's content is set, and DialogFragment sets
        // that content only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // With adjust-resize the window shrinks when the keyboard opens, which fires
        // onLayoutChange and scrolls the list to the newest message.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        unbinder = ButterKnife.bind(this, view);

        // The current user is loaded from the stored user id. A NullPointerException during the
        // lookup makes the dialog ask to be dismissed.
        try {
            currentUser = daoSession.getUserDao().load(Long.valueOf(AppUtils.getUserId(getActivity())));
        } catch (NullPointerException npe) {
            dismiss();
        }

        chat = daoSession.getChatDao().load(Long.valueOf(chatId));

        if (chat == null) {
            // Fall back to looking up the chat by peer id
            chat = daoSession.getChatDao().queryBuilder().where(ChatDao.Properties.userId.eq(peerId), new WhereCondition[0]).unique();
        }

        // When a stored chat is found, chatId takes its real id, because the peer-id fallback may
        // match a row whose id differs from the one passed in.
        if (chat == null) {
            lastMessageId = -1L;
        } else {
            chatId = chat.getId();
            lastMessageId = chat.getLastMessageId();
        }

        // peerUser supplies the name and image when sendMessage has to create a new chat.
        peerUser = daoSession.getUserDao().load(Long.valueOf(peerId));

        ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(500);
    }

    @Override
    public void onResume() {
        // Registered here and unregistered in onPause, so refresh broadcasts are handled only
        // while the dialog is in the foreground. The notification flag is cleared for the same
        // span.
        getContext().registerReceiver(refreshReceiver, new IntentFilter("refresh_chat_messages"));
        UserParser.showChatNotifications = false;

        try {
            // Jumps to the newest message when returning to the dialog. An empty adapter is
            // skipped, and an index error is only logged.
            if (chatRecyclerView != null && chatAdapter != null && chatAdapter.getItemCount() > 0) {
                chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The session cache is cleared and the chat refreshed so that the seen flag is written
        // over the current database row rather than a stale cached copy. If chat is still null
        // because nothing was sent, the NullPointerException is caught, and the broadcasts and
        // listener call are skipped.
        try {
            daoSession.clear();
            chat.refresh();

            chat.setSeen(Boolean.valueOf(true));
            chat.update();

            if (chatMessage != null) {
                chatMessage.setText("");
            }

            // These broadcasts let the inbox reload its chat list and notification state after
            // this dialog closes.
            getContext().sendBroadcast(new Intent("refresh_inbox_chats"));
            getContext().sendBroadcast(new Intent("new_chat_notification"));

            if (sendListener != null) {
                sendListener.onChatSent();
            }
        } catch (NullPointerException | DaoException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This must run after super.onDestroyView. Calling unbind a second time throws
        // IllegalStateException.
        unbinder.unbind();
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker or camera does nothing here.
     * Request 100 comes from the gallery picker and 101 from the camera, as set in showImageSheet
     * and launchCamera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        String picturePath = null;

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 100:

                    if (resultCode == Activity.RESULT_OK && data != null) {
                        Uri selectedImage = data.getData();
                        // The MediaStore DATA column gives a filesystem path, which
                        // sendImageMessage passes to the uploader.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // Get the cursor
                        Cursor cursor = getActivity().getContentResolver()
                                .query(selectedImage, filePathColumn, null, null, null);

                        // A null cursor leaves picturePath null, so nothing is sent and no toast
                        // is shown.
                        if (cursor != null) {
                            // The image's filesystem path comes from the MediaStore DATA column
                            // of the first row; if it is null, an error toast is shown and nothing
                            // is sent.
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            if (columnIndex >= 0 && cursor.moveToFirst()) picturePath = cursor.getString(columnIndex);

                            cursor.close();

                            if (picturePath == null) {
                                String error = "Image could not be uploaded";
                                showError(error);
                            }
                        }
                    } else {
                        String error = "Image could not be uploaded";
                        showError(error);
                    }

                    if (picturePath != null) {
                        sendImageMessage(picturePath);
                    }

                    break;

                // The camera writes to the file chosen in launchCamera. cameraImageUri is always a
                // file Uri, so getPath returns a filesystem path even when the camera was handed a
                // FileProvider Uri.
                case 101:

                    getActivity();
                    Uri imageLoc = null;

                    if (resultCode == Activity.RESULT_OK) {
                        imageLoc = cameraImageUri;
                    } else {
                        String error = "Image could not be uploaded";
                        showError(error);
                    }

                    if (imageLoc != null) {
                        sendImageMessage(imageLoc.getPath());
                    }

                    break;

                default:
                    // Request codes other than 100 and 101 go to the default fragment handling.
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A smaller bottom edge means the view shrank, for example when the keyboard opens and
        // bottom goes from 1800 to 1100. The 100 ms delay lets the new layout settle before
        // scrolling to the last item.
        if (bottom < oldBottom) {
            chatRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter.getItemCount() > 0) {
                        chatRecyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onPause() {
        // This reverses onResume, so chat notifications show again once the dialog is no longer in
        // front.
        UserParser.showChatNotifications = true;
        getContext().unregisterReceiver(refreshReceiver);
        super.onPause();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back first closes the image picker sheet if it is open, and only dismisses the dialog
        // when no sheet is showing.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (bottomSheetLayout.isSheetShowing()) {
                    bottomSheetLayout.dismissSheet();
                } else {
                    super.onBackPressed();
                }
            }
        };
    }

    /**
     * Setup this chat's recycler view and adapter, along with scroll listener and
     * other configuration properties
     */
    public void setupRecyclerView() {

        // Detaching the old adapter lets this method be called again to rebuild the list from
        // scratch.
        if (chatRecyclerView != null) {
            chatRecyclerView.setAdapter(null);
        }

        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        chatRecyclerView.setLayoutManager(llm);

        // The adapter gets the last message id from the chat, or -1 when no chat exists yet.
        chatAdapter = new ChatAdapter(getContext(), chatId, (chat != null ? chat.getLastMessageId().longValue() : -1L), peerId);
        chatAdapter.setListener(this);
        chatRecyclerView.setAdapter(chatAdapter);

        scrollListener = new EndlessScrollListener(getContext(), llm, chatAdapter, this,
                DialogTags.CHAT);

        chatRecyclerView.addOnScrollListener(scrollListener);
        // A pool size of 0 for view types 0 and 1 keeps no spare views of those types, so each
        // item of those types is bound on a newly created view.
        chatRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        chatRecyclerView.getRecycledViewPool().setMaxRecycledViews(1, 0);

        chatAdapter.notifyDataSetChanged();
        chatRecyclerView.addOnLayoutChangeListener(this);

        try {
            // The list scrolls to the end only when it has at least two items.
            if (chatAdapter.getItemCount() > 1) {
                chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets whether or not to enable the send button (thumbs up), and
     * also sets the appropriate image as well
     *
     * @param enabled Whether or not to enable the button
     */
    public void setSendEnabled(boolean enabled) {
        // The button's tag must already hold a drawable id, which the text watcher sets, because
        // it is unboxed here. While the tag is the thumbs-up drawable only the enabled state
        // changes and the image stays the same.
        thumbsUpButton.setEnabled(enabled);

        if (!enabled && ((Integer) thumbsUpButton.getTag()) != R.drawable.btn_thumbs_up) {
            thumbsUpButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_send_inactive));
        } else if (((Integer) thumbsUpButton.getTag()) != R.drawable.btn_thumbs_up) {
            thumbsUpButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_send_active));
        }
    }

    /**
     * ************************************************************************************************
     * VIEW METHODS
     * *************************************************************************************************
     * <p>
     * <p/>
     * Various view methods for this dialog
     * <p/>
     * <p/>
     * Our thumbs up sends either "::like" or whatever text is in the box, depending on if anything is there
     *
     * @param v The view that was clicked
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inbox_chat_thumbs_up_button:
                // The button is disabled while sending, and sendMessage enables it again when it
                // finishes.
                setSendEnabled(false);

                // A thumbs-up tag means the trimmed text box is empty, so a like is sent in place
                // of text.
                if ((Integer) v.getTag() == R.drawable.btn_thumbs_up) {
                    sendMessage("::like");
                } else {
                    sendMessage(chatMessage.getText().toString().trim());
                }
                break;

            case R.id.inbox_chat_send_image:
                // The keyboard is hidden before asking for camera and storage permissions. The
                // image sheet opens only from onPermissionGranted.
                AppUtils.hideKeyboard(getContext(), chatMessage);

                new TedPermission(getContext())
                        .setPermissionListener(this)
                        .setDeniedMessage(UserParser.permissionMessage)
                        .setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .check();
                break;

            case R.id.inbox_chat_back_button:
                // Dismissal is delayed by AppUtils.CLICK_DELAY.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, AppUtils.CLICK_DELAY);

                break;

            default:
                break;
        }
    }

    /**
     * Watcher for the message bar. We set the tag of the button (which is the same as the image) so we know
     * if it shows the thumbs up drawable or the send drawable
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable text) {
            if (text.toString().trim().length() <= 0) {
                thumbsUpButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_thumbs_up));
                thumbsUpButton.setTag(R.drawable.btn_thumbs_up);
            } else {
                thumbsUpButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_send_active));
                thumbsUpButton.setTag(R.drawable.btn_send_active);
            }
        }
    };


    /***************************************************************************************************
     * MESSAGE SENDING METHODS
     **************************************************************************************************
     *
     * Here is where we do our sending of new messages within the chat dialog
     *
     */


    /**
     * Informs whether or not this chat is a group or peer chat
     *
     * @return Whether or not this chat is a group
     */
    private boolean isGroupChat() {
        // Returns true only when the chat exists and its type is exactly "group".
        return chat != null && chat.getType() != null &&
                chat.getType().equals("group");
    }

    /**
     * Deletes all of this chat's messages from the database.
     */
    public void clearMessages() {
        // The delete is a bulk query on the database, so message entities already loaded in the
        // session stay cached. chat must not be null here.
        daoSession.getMessageDao().queryBuilder()
                .where(MessageDao.Properties.ChatId.eq(chat.getId()), new WhereCondition[0])
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Saves a new message to the database and adds it to the recycler adapter
     *
     * @param text The content of the message
     */
    public void sendMessage(String text) {
        // Lazily create the chat we're sending messages to.
        if (chat == null) {
            chat = new Chat();
            chat.setStatus("active");
            // The new chat has no type yet at this point, so isGroupChat returns false and the
            // type becomes "peer".
            chat.setType(isGroupChat() ? "group" : "peer");
            chat.setUserId(peerId);
            chat.setName(peerUser.getName());
            chat.setImageUrl(peerUser.getImageUrl());
            // The pending position is read and then reset to -1, so each value is used for only
            // one new chat.
            chat.setPosition(AppConstants.getChatPosition());

            AppConstants.chatPosition = -1;
            // insertOrReplace gives the new chat its id, which the message and the adapter use
            // below.
            daoSession.getChatDao().insertOrReplace(chat);
        }

        // Group chats prefix the preview with the sender's name. For example, sender "Ann" and
        // text "hi" give "Ann: hi".
        chat.setLastMessage(isGroupChat() ? currentUser.getName() + ": " + text : text);
        chat.setSeen(true);
        chat.setUpdatedAt(new Date());
        chat.update();

        Message m = new Message();
        m.setSenderName(currentUser.getName());
        m.setText(text);
        m.setSent((Boolean) null);
        m.setSender(currentUser);
        m.setChat(chat);
        m.setChatId(chat.getId());
        m.setSenderId(currentUser.getId());
        m.setCreatedAt(new Date());

        // Clearing the box fires the text watcher, which puts the button back to the thumbs-up
        // state.
        chatMessage.setText("");
        daoSession.getMessageDao().insertOrReplace(m);

        // The adapter's chatId is updated because a chat created just now may have a different id
        // from the one the adapter was built with.
        chatAdapter.chatId = chat.getId();
        chatAdapter.onMessageInserted(m);

        try {
            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        } catch (IndexOutOfBoundsException ie) {
            ie.printStackTrace();
        }

        setSendEnabled(true);
    }

    /**
     * Uploads an image and sends a message referencing it
     *
     * @param imgLoc The location of the image we want to send
     */
    private void sendImageMessage(String imgLoc) {
        // The message is stored right away with "::image::" in front of the uploader's return
        // value. Passing this as the transfer listener makes onStateChanged refresh the list when
        // the upload completes.
        String imgMsg = ImageUploader.upload(getActivity(), imgLoc, this);
        sendMessage("::image::" + imgMsg);
    }

    /**
     * Displays the bottom sheet for image photos, allowing choosing from the camera, the gallery,
     * or a recent image. Also sets up listeners so the proper intents get launched when you press a photo
     */
    private void showImageSheet() {
        // The camera and picker tiles are shown only when some app can handle the matching intent.
        ImagePickerSheetView sheetView = new ImagePickerSheetView.Builder(getContext())
                .setMaxItems(31)
                .setShowCameraOption(buildCameraIntent() != null)
                .setShowPickerOption(buildPickImageIntent() != null)
                .setImageProvider(new ImagePickerSheetView.ImageProvider() {
                    @Override
                    public void onProvideImage(ImageView imageView, Uri uri, int size) {
                        Glide.with(ChatDialog.this)
                                .load(uri)
                                .centerCrop()
                                .crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .priority(Priority.HIGH)
                                .into(imageView);
                    }
                })
                .setOnTileSelectedListener(new ImagePickerSheetView.OnTileSelectedListener() {
                    @Override
                    public void onTileSelected(ImagePickerSheetView.ImagePickerTile tile) {
                        // The sheet is closed before the chosen action starts. A recent-image tile
                        // is sent straight from its Uri path without another activity.
                        bottomSheetLayout.dismissSheet();

                        if (tile.isCameraTile()) {
                            launchCamera();
                        } else if (tile.isPickerTile()) {
                            startActivityForResult(buildPickImageIntent(), 100);
                        } else if (tile.isImageTile()) {
                            sendImageMessage(tile.getImageUri().getPath());
                        } else {
                            showError(null);
                        }
                    }
                })
                .setTitle("Choose a photo")
                .create();

        bottomSheetLayout.showWithSheetView(sheetView);
    }

    /**
     * Builds a new camera image file and remembers its uri for the camera result
     *
     * @return The camera image file
     */
    public File createCameraImage() {
        // The Uri is saved so that the result for request 101 can find the file.
        File cameraImage = createImageFile();
        cameraImageUri = Uri.fromFile(cameraImage);
        return cameraImage;
    }

    /**
     * Builds a timestamped image file in the app's image directory. Used for sending or uploading an image from the camera
     *
     * @return The created image, in a File
     */
    private File createImageFile() {
        // mkdirs makes sure the directory exists. Names have one-second resolution in the form
        // Dogether_yyyyMMdd_HHmmss.jpg, so two captures in the same second get the same name.
        File storageDir = new File(AppUtils.IMAGE_DIRECTORY);
        storageDir.mkdirs();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = sdf.format(new Date());

        String imageFileName = "Dogether_" + timeStamp + ".jpg";
        return new File(storageDir.getPath() + File.separator + imageFileName);
    }

    /**
     * Handler to launch the camera
     */
    private void launchCamera() {
        // Nothing happens when no camera app resolves. Depending on
        // AppUtils.shouldUseFileProvider, the camera gets either a FileProvider Uri or a plain
        // file Uri for the same file.
        Intent cameraIntent = buildCameraIntent();

        if (cameraIntent != null) {
            File cameraImage = createCameraImage();

            if (AppUtils.shouldUseFileProvider()) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getContext(), "com.velberia.dogether.provider", cameraImage));
            } else {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImage));
            }

            startActivityForResult(cameraIntent, 101);
        }
    }

    /**
     * Builds the camera intent
     *
     * @return The intent used to launch the camera, or null if no app can handle it
     */
    private Intent buildCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app can take the intent, and a null
        // return also hides the camera tile.
        return cameraIntent.resolveActivity(getActivity().getPackageManager()) == null ? null : cameraIntent;
    }

    /**
     * Creates the intent to pick an image from the gallery
     *
     * @return The intent to pick an image from the gallery, or null if no app can handle it
     */
    private Intent buildPickImageIntent() {
        Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        return pickImageIntent.resolveActivity(getActivity().getPackageManager()) == null ? null : pickImageIntent;
    }

    private void showError(String error) {
        // A null message falls back to a generic one, as happens when a tile of unknown kind is
        // picked.
        error = error != null ? error : "Something went wrong.";
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
    }


    /***************************************************************************************************
     * LISTENER METHODS
     **************************************************************************************************
     *
     * Below are all of the listener methods for various events. Broadcast receiver, upload listeners,
     * permission listeners, and more
     *
     */

    /***************************************************************************************************
     * Transfer Listener Methods (S3 Amazon)
     * *************************************************************************************************/
    @Override
    public void onStateChanged(int id, TransferState newState) {
        // Refresh the messages once the upload completes
        if (newState.equals(TransferState.COMPLETED)) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

    }

    @Override
    public void onError(int id, Exception ex) {

    }


    /***************************************************************************************************
     * Permission Methods
     * *************************************************************************************************/
    /**
     * Permissions were granted, so show the image sheet
     */
    @Override
    public void onPermissionGranted() {
        showImageSheet();
    }

    @Override
    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        Toast.makeText(this.getActivity(), "You need to allow permission to let Dogether get your photos.", Toast.LENGTH_SHORT).show();
    }


    /***************************************************************************************************
     * Broadcast Receivers
     * *************************************************************************************************/
    /**
     * Creates a new refresh receiver. It's a broadcast receiver that just updates the message history (does
     * NOT update the chats listed in the inbox) whenever it is received
     *
     * @return The fully built broadcast receiver
     */
    private BroadcastReceiver createRefreshReceiver() {
        // Broadcasts that arrive before setupRecyclerView has created the adapter are ignored.
        // Otherwise the messages are reloaded from the database and the list jumps to the newest
        // one.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && intent.getAction().equals("refresh_chat_messages")) {
                    if (chatAdapter != null) {
                        chatAdapter.loadMessages();
                        chatAdapter.notifyDataSetChanged();

                        try {
                            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }
}
