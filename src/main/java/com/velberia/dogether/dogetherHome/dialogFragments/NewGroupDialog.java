/*
 * Lets the user create a group or edit an existing group's title and picture, inside a full-screen
 * dialog. A caller may call setEditMode before the view is created; onViewCreated then loads the
 * Chat from hiveStore and pre-fills it from the static AppConstants draft fields. Tapping the
 * picture checks permissions, then opens a bottom-sheet image picker. Camera and gallery results
 * return through onActivityResult and set picturePath and pictureChanged. On accept, create mode
 * opens CreateGroupChatDialog, while edit mode either uploads the new picture or calls fetchGroup
 * directly. When the upload completes, its TransferListener callback also calls fetchGroup, which
 * writes the server copy into the local Chat and dismisses.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.android.volley.Response;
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
import com.velberia.dogether.customLibraries.loading.LoadingDialog;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.constants.AppConstants;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.dogetherHome.interfaces.GroupChatListener;
import com.velberia.dogether.hive.Chat;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.DialogTags;
import com.velberia.dogether.utils.RippleView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGroupDialog extends DialogFragment
        implements View.OnClickListener, TransferListener, PermissionListener {

    @Inject
    DaoSession hiveStore;
    @BindView(R.id.new_group_title)
    EditText groupTitleEditText;
    @BindView(R.id.new_group_picture)
    SelectableRoundedImageView groupPictureIcon;
    @BindView(R.id.new_group_accept_button)
    RippleView nextButton;
    @BindView(R.id.new_group_back_button)
    RippleView backButton;
    @BindView(R.id.new_group_title_text)
    TextView titleText;
    @BindView(R.id.new_group_bottom_sheet)
    BottomSheetLayout bottomSheetLayout;

    /**
     * Set only by setEditMode; it chooses the edit title text, the initially enabled Next button
     * and the upload-or-fetch accept path.
     */
    private boolean editing;
    /**
     * In edit mode, true opens the picker right away instead of focusing the title field.
     */
    private boolean openPicker;
    /**
     * A local file path or the value taken from AppConstants.groupPicturePath; null makes
     * showPicturePlaceholder fall back to the group's built-in drawable.
     */
    private String picturePath;
    /**
     * Loaded only when groupId is not -1, so it stays null in create mode.
     */
    private Chat group;
    private GroupChatListener groupListener;
    private LoadingDialog loadingDialog;
    /**
     * Becomes true only when a new image is chosen, and it is what sends an edit down the upload
     * path.
     */
    private boolean pictureChanged;
    /**
     * -1 means no existing group.
     */
    private long groupId;
    /**
     * File Uri of the camera's output file, which is read back when request 101 returns.
     */
    private Uri pictureUri;
    private View rootView;
    private Unbinder binding;

    public NewGroupDialog() {
        this.groupId = -1;
        this.editing = false;
        this.openPicker = false;
    }

    /**
     * These values are read in onViewCreated, so this must be called before the dialog is shown.
     * They live only in fields and are not written to the saved bundle.
     */
    public void setEditMode(long groupId, boolean openPicker) {
        this.editing = true;
        this.openPicker = openPicker;
        this.groupId = groupId;
    }

    /**
     * Called by applyGroupJson after an edit is saved, so it must be set before an edit is
     * accepted.
     */
    public void setGroupListener(GroupChatListener listener) {
        groupListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because the dialog is built from getTheme() in
        // onCreateDialog, which runs afterwards.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dogether_Create_Group_Theme);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.new_group_layout, container, false);
        // Window features must be requested before content is added, and the fragment only
        // attaches the returned view to the dialog after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setSoftInputMode(1024);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bind views
        binding = ButterKnife.bind(this, view);
        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        setupListeners();
        loadingDialog = new LoadingDialog(getActivity());
        if (groupId != -1) {
            group = (Chat) hiveStore.getChatDao().load(groupId);
        }

        if (editing) {
            // Seeds the preview from the shared draft; a null path shows the drawable for
            // group.getPictureIndex().
            picturePath = AppConstants.groupPicturePath;
            titleText.setText("Edit Group");
            showPicturePlaceholder();
            groupTitleEditText.setText(AppConstants.groupTitle);
            if (openPicker) {
                // Runs onClick for the picture, which starts the permission check and then the
                // picker sheet.
                groupPictureIcon.performClick();
            } else {
                showKeyboard();
            }
        } else {
            showKeyboard();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // While the image sheet is open, the first back press closes only the sheet, and a second
        // back press dismisses the dialog.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views held by NewGroupDialog_ViewBinding; calling it twice would throw
        // IllegalStateException.
        binding.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app writes into the file behind pictureUri, and this activity may be
        // recreated meanwhile, so the Uri is kept in the bundle for request 101.
        outState.putParcelable("file_uri", pictureUri);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the capture Uri before onActivityResult can run on a recreated fragment.
            pictureUri = savedInstanceState.getParcelable("file_uri");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // reset pending group data
        AppConstants.pendingGroupId = -1;
        super.onDismiss(dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the gallery picker and 101 the camera; results other than RESULT_OK are
        // ignored by the outer check.
        String imagePath = null;
        Uri tempUri = null;
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 100) {

                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri imageUri = data.getData();
                    // The picker returns a content Uri, so the MediaStore DATA column is queried
                    // to turn it into a file path for Glide and the uploader.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContext().getContentResolver().query(imageUri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // A missing column (index -1) or an empty cursor leaves imagePath null,
                        // and the user gets a toast. A null cursor changes nothing and shows no
                        // toast.
                        if (columnIndex >= 0 && cursor.moveToFirst()) imagePath = cursor.getString(columnIndex);
                        cursor.close();
                        if (imagePath == null) {
                            showToast("Could not update picture");
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    showToast("Could not update picture");
                } else {
                    showToast("Could not update picture");
                }
                if (imagePath != null) {
                    picturePath = imagePath;
                    pictureChanged = true;
                    showPicturePlaceholder();
                }
            } else if (requestCode == 101) {

                if (resultCode == Activity.RESULT_OK) {

                    // The camera intent returns no data; the image is in the file created by
                    // createCaptureFile, whose Uri was saved in pictureUri.
                    tempUri = pictureUri;
                } else if (resultCode != Activity.RESULT_CANCELED) {

                    showToast("Could not update picture");
                }
                if (tempUri != null) {
                    // getPath on the file Uri gives the filesystem path of the captured photo.
                    picturePath = tempUri.getPath();
                    pictureChanged = true;
                    showPicturePlaceholder();
                }
            }
        }
    }

    private void setupListeners() {

        // Every edit first disables Next, then afterTextChanged enables it again only for
        // non-empty text. For example, deleting the last character leaves the button at alpha 0.5
        // with no click listener.
        groupTitleEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                nextButton.setAlpha((float) 0.5);
                nextButton.setBackgroundColor(getResources().getColor(R.color.grayDark));
                nextButton.setOnClickListener(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {

                    nextButton.setAlpha((float) 1.0);
                    nextButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    nextButton.setOnClickListener(NewGroupDialog.this);
                }
            }
        });

        // In edit mode the title is pre-filled, so Next starts enabled. In create mode the picture
        // shows the default drawable until the user picks one.
        if (editing) {
            nextButton.setAlpha((float) 1.0);
            nextButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            nextButton.setOnClickListener(this);
        } else {
            groupPictureIcon.setBackground(getContext().getResources()
                    .getDrawable(UserParser.getPictureDrawable(AppConstants.getDefaultPictureIndex())));
        }

        // These replace the click listeners set during binding with this fragment directly.
        backButton.setOnClickListener(this);
        groupPictureIcon.setOnClickListener(this);
    }

    private void showKeyboard() {

        groupTitleEditText.requestFocus();
        AppUtils.showKeyboard(getContext(), groupTitleEditText);
    }

    private void showPicturePlaceholder() {

        groupPictureIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // This needs a non-null group whenever picturePath is null.
        if (picturePath == null) {
            groupPictureIcon.setImageDrawable(getActivity().getResources()
                    .getDrawable(UserParser.getPictureDrawable(group.getPictureIndex())));
        } else {
            // Glide accepts both a local path and a URL, so a pre-filled remote picture and a
            // newly picked file use the same call.
            Glide.with(getActivity())
                    .load(picturePath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .into(groupPictureIcon);
        }
    }

    @OnClick({R.id.new_group_back_button, R.id.new_group_accept_button, R.id.new_group_picture})
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.new_group_picture:
                // The camera and storage permissions are requested together; the result arrives in
                // onPermissionGranted or onPermissionDenied.
                AppUtils.hideKeyboard(getContext(), rootView);
                new TedPermission(getContext())
                        .setPermissionListener(this)
                        .setDeniedMessage(UserParser.permissionMessage)
                        .setPermissions(Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .check();
                break;

            case R.id.new_group_back_button:
                dismiss();
                break;

            case R.id.new_group_accept_button:
                // The title and path are written to the shared draft fields before branching;
                // onViewCreated reads its pre-fill from these same fields.
                AppConstants.groupPicturePath = picturePath;
                AppConstants.groupTitle = groupTitleEditText.getText().toString();
                if (editing && pictureChanged) {
                    // The loading dialog stays up until onError or applyGroupJson dismisses it,
                    // and the draft path is replaced by the upload call's result as text.
                    loadingDialog.show();
                    AppConstants.groupPicturePath = ImageUploader.upload(getActivity(), picturePath, this).toString();
                } else if (editing) {
                    // With no new picture there is nothing to upload, so the server copy is
                    // fetched at once.
                    AppConstants.groupPicturePath = null;
                    try {
                        fetchGroup();
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Create mode opens the next step only for a non-empty title, and this dialog
                    // stays open underneath it.
                    if (!AppConstants.groupTitle.isEmpty()) {
                        DialogFragment groupDialog = new CreateGroupChatDialog();
                        groupDialog.show(getActivity().getSupportFragmentManager(), DialogTags.CREATE_GROUP_CHAT);
                    }
                }
                break;
        }
    }

    private void showImageSheet() {

        // Shows at most 31 thumbnails. The camera and picker tiles appear only when some activity
        // can handle their intents.
        ImagePickerSheetView imageSheet = new ImagePickerSheetView.Builder(getActivity())
                .setMaxItems(31)
                .setShowCameraOption(createCameraIntent() != null)
                .setShowPickerOption(createPickIntent() != null)
                .setImageProvider(new ImagePickerSheetView.ImageProvider() {
                    @Override
                    public void onProvideImage(ImageView view, Uri uri, int imageModel) {
                        Glide.with(getActivity())
                                .load(uri)
                                .centerCrop().crossFade()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(view);
                    }
                })
                .setOnTileSelectedListener(new ImagePickerSheetView.OnTileSelectedListener() {
                    @Override
                    public void onTileSelected(ImagePickerSheetView.ImagePickerTile menuSheetItem) {
                        bottomSheetLayout.dismissSheet();
                        if (menuSheetItem.isCameraTile()) {
                            launchCamera();
                        } else if (menuSheetItem.isPickerTile()) {
                            startActivityForResult(createPickIntent(), 100);
                        } else if (menuSheetItem.isImageTile()) {
                            // A thumbnail tile already points at a local image, so it is used
                            // directly without an activity round trip.
                            picturePath = menuSheetItem.getImageUri().getPath();
                            pictureChanged = true;
                            showPicturePlaceholder();
                        }
                    }
                })
                .setTitle("Choose a photo")
                .create();
        bottomSheetLayout.showWithSheetView(imageSheet);
    }

    /**
     * Sets pictureUri as a side effect, which is what onActivityResult reads for request 101.
     */
    public File createCaptureFile() {

        File file = buildImageFile();
        pictureUri = Uri.fromFile(file);
        return file;
    }

    private File buildImageFile() {

        File file = new File(AppUtils.IMAGE_DIRECTORY);
        file.mkdirs();
        // The name carries a timestamp down to the second under AppUtils.IMAGE_DIRECTORY.
        String name = "Dogether_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        return new File(file.getPath() + File.separator + name);
    }

    private void launchCamera() {

        Intent intent = createCameraIntent();
        if (intent != null) {
            File capturedFile = createCaptureFile();
            // On the FileProvider path the camera receives a content Uri, while pictureUri keeps
            // the plain file Uri so getPath still yields a filesystem path. getUriForFile throws
            // if no provider with this authority covers the file.
            if (AppUtils.shouldUseFileProvider()) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getContext(),
                                "com.velberia.dogether.provider",
                                capturedFile));
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedFile));
            }
            startActivityForResult(intent, 101);
        }
    }

    private Intent createCameraIntent() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Returning null when no activity resolves lets showImageSheet hide the tile and
        // launchCamera do nothing.
        return intent.resolveActivity(getContext().getPackageManager()) == null ? null : intent;
    }

    private Intent createPickIntent() {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        return intent.resolveActivity(getContext().getPackageManager()) == null ? null : intent;
    }

    /**
     * Requests the group by its server id (group.getGroupId(), not the local groupId) and applies
     * the response; only a response listener is passed.
     */
    private void fetchGroup() throws JSONException {

        ApiClient.getInstance()
                .forContext(getContext())
                .request()
                .getGroup(group.getGroupId(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject groupObject) {

                        try {
                            AppConstants.clearGroupDraft();
                            applyGroupJson(groupObject);
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .execute();
    }

    private void applyGroupJson(JSONObject groupObject) throws JSONException {

        group.setTitle(groupObject.getString("title"));
        // A JSON null "image" clears the URL; otherwise the nested image object's "url" is stored.
        group.setImageUrl(groupObject.isNull("image") ? null :
                groupObject
                        .getJSONObject("image")
                        .getString("url"));
        // Persists the Chat, then hides the loading dialog, notifies the listener and closes the
        // dialog, in that order.
        group.update();
        loadingDialog.dismiss();
        groupListener.onGroupUpdated();
        dismiss();
    }

    @Override
    public void onStateChanged(int i, TransferState transferState) {

        // Only COMPLETED continues the save, so progress and other states do nothing here, and
        // failures arrive in onError.
        if (transferState == TransferState.COMPLETED) {

            try {
                fetchGroup();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProgressChanged(int i, long l, long l1) {
    }

    @Override
    public void onError(int i, Exception e) {
        // Hides the loading dialog and leaves this dialog open, so the user can try again.
        loadingDialog.dismiss();
        showToast("Could not update picture");
    }

    @Override
    public void onPermissionGranted() {
        showImageSheet();
    }

    @Override
    public void onPermissionDenied(ArrayList<String> arrayList) {

        Toast.makeText(getActivity(), "You must allow read permissions to let Dogether fetch your gallery.",
                Toast.LENGTH_SHORT).show();
    }

    private void showToast(String msg) {

        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
