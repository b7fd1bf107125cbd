package com.velberia.dogether.createPost.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velberia.dogether.R;
import com.velberia.dogether.createPost.adapter.CreatePostAdapter;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.createPost.todoTutorial.TodoTutorialActivity;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.customLibraries.imageUpload.ImageUploadService;
import com.velberia.dogether.customLibraries.privacy.PrivacyDialog;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.activities.BaseActivity;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.InterestCategory;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.PostImage;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.RippleView;
import com.velberia.dogether.utils.SessionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePostActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.todo_experience_back_button)
    ImageView backButton;
    @BindView(R.id.create_todo_status_text)
    TextView textView;
    @BindView(R.id.create_experience_todo_add_more_ripple_button)
    RippleView addMorePhotosButton;
    @BindView(R.id.todo_experience_photos_recycler_view)
    RecyclerView recyclerView;
    /**
     * Serves both as the publish button and as the anchor of the publish tooltip; it is disabled
     * while a submit is in flight and re-enabled on failure.
     */
    @BindView(R.id.todo_anchor_view)
    public ImageButton createTodoAcceptButton;

    /**
     * Injected in onCreate by the application component, so it is null before that call;
     * initWithPostId already needs it.
     */
    @Inject
    MixpanelAPI analyticsTracker;
    @Inject
    DaoSession hiveRepository;

    /**
     * Gets "Post Type" in trackPostStarted and is sent with both the "Create Post Started" and the
     * "Create Post Ended" events.
     */
    private HashMap<String, Object> eventProperties = new HashMap<>();
    /**
     * Image count remembered at the last pause or image intake; onResume rebuilds the adapter only
     * when the current count differs from it.
     */
    private int previousImageCount = CreatePostState.selectedImages.size();
    private CreatePostAdapter adapter;
    private Post currentPost;

    /**
     * Add-photos tooltip built in onCreate and displayed later by showTooltips during onResume.
     */
    Tooltip.TooltipView tooltip;
    public boolean isPublished = false;
    public boolean isEdited = false;
    /**
     * Taken from the "first_time" extra; when true, both the tutorial screen and the tooltips are
     * skipped.
     */
    private boolean firstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_experience_todo);

        // Binding must follow setContentView so the views exist, and injection must precede
        // initWithPostId, which uses the repository and the tracker.
        ButterKnife.bind(this);
        ((DogetherApplication) getApplication()).getAppComponent().inject(this);

        Intent intent = getIntent();
        // Stays 0 when there is no intent and becomes -1 when the "post_id" extra is absent;
        // initWithPostId stores it in CreatePostState.postId before isEditing() is first checked.
        long postId = 0;

        if (getIntent() != null) {
            String action = intent.getAction();
            String type = intent.getType();
            CreatePostState.cameFrom = intent.getStringExtra("cameFrom");
            firstTime = intent.getBooleanExtra("first_time", false);
            postId = intent.getLongExtra("post_id", -1);

            if (type != null) {
                CreatePostState.isTodo = true;
                CreatePostState.cameFrom = "External";
                if (Intent.ACTION_SEND.equals(action)) {
                    if (!"text/plain".equals(type) && type.startsWith("image/")) {
                        handleSingleImageIntent(intent);
                    }
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    if (type.startsWith("image/")) {
                        handleMultipleImageIntent(intent);
                    }
                }
            }
        }

        // Runs after the shared images are taken in, so the adapter it builds already sees them.
        initWithPostId(postId);

        // The tutorial opens on top of this screen only once per install, as tracked by
        // SessionManager, and never on a first-time launch.
        if (!SessionManager.getInstance(this).isTodoTutorialShown() && !firstTime) {
            Intent todoTutorial = new Intent(this, TodoTutorialActivity.class);
            startActivity(todoTutorial);
        }

        // Only built here; onResume runs after onCreate and decides whether to show it.
        tooltip = showAddPhotosTooltip();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume of a new post, before the image count is compared below.
        if (!CreatePostState.isEditing()) {
            CreatePostState.resetImages();
        }
        if (CreatePostState.selectedImages.size() > 0 || CreatePostState.isTodo) {
            // A changed count, for example after returning from the gallery with two more images,
            // needs a fresh adapter. An unchanged count only refreshes the existing adapter
            // created in initWithPostId.
            if (CreatePostState.selectedImages.size() != previousImageCount) {
                adapter = new CreatePostAdapter(this);
                recyclerView.setAdapter(adapter);
            }
            adapter.refresh();
            updatePostLabel();
        }
        else {
            finish();
        }
        // Uses the same condition as the tutorial launch in onCreate, so tooltips appear only
        // while that tutorial is still pending.
        if (!firstTime && !SessionManager.getInstance(this).isTodoTutorialShown()) {
            showTooltips();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Snapshot taken so the next onResume can detect images added on another screen.
        previousImageCount = CreatePostState.selectedImages.size();
    }

    @Override
    public void onBackPressed() {
        // The back key never closes the screen directly; it always goes through the discard
        // dialog.
        confirmDiscard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with code 40 carries "position" and "new_image_path" and replaces that image.
        // The adapter row is position + 1 because row 0 holds the form fields; position 2, for
        // example, refreshes row 3.
        if (requestCode == 40) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                CreatePostState.selectedImages.set(extras.getInt("position", 0), extras.getString("new_image_path", null));
                adapter.refreshItem(extras.getInt("position", 0) + 1);
            }
        }
        // Checks if it's a call back from the Location picker activity
        else if (requestCode == 10002) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                // A missing "results" key yields "", which validateInput later rejects as an empty
                // location.
                CreatePostState.location = extras.getString("results", "");
                adapter.refreshItem(0);
                CreatePostState.latitude = extras.getDouble("lat");
                CreatePostState.longitude = extras.getDouble("lng");
            }
        }
    }

    private void updatePostLabel() {
        String postLabel;
        if (CreatePostState.isTodo) {
            postLabel = " todo ";
        }
        else {
            postLabel = " experience ";
        }

        switch (CreatePostState.privacy) {
            case "tag":
                textView.setText("Post" + postLabel + "to tagged");
                break;
            case "fol":
                textView.setText("Post" + postLabel + "to followers");
                break;
            case "pub":
            default:
                textView.setText("Post" + postLabel + "to public");
                break;
        }
    }

    private void initWithPostId(long postId) {
        CreatePostState.postId = postId;
        // Editing copies the locally stored post into the shared state. If no row exists for the
        // id, the state is left as it was.
        if (CreatePostState.isEditing()) {
            currentPost = hiveRepository.getPostDao().load(postId);
            if (currentPost != null) {
                CreatePostState.loadPost(currentPost);
            }
            // Photos cannot be added while editing.
            addMorePhotosButton.setVisibility(View.GONE);
        } else {
            // New posts start dated today.
            setDefaultDateTime();
        }

        // Hints are derived from isTodo as it stands after the share intake and loadPost, so they
        // must be set after both.
        CreatePostState.titleHint = "Write " + (CreatePostState.isTodo ? "a todo" : "an experience") + " title";
        CreatePostState.descriptionHint = "Describe your " + (CreatePostState.isTodo ? "todo" : "experience");
        CreatePostState.dateHint = "Add date";
        CreatePostState.timeHint = "Add time";
        CreatePostState.locationHint = "Add location";
        CreatePostState.withHint = CreatePostState.isTodo ? "Invite people" : "Tag people";
        CreatePostState.categoryHint = "Select " + (CreatePostState.isTodo ? "todo" : "experience") + " category";

        updatePostLabel();
        trackPostStarted();
        // Asynchronous: the categories arrive later and are written to the local database, not to
        // the adapter.
        loadInterestCategories();

        backButton.setOnClickListener(this);

        addMorePhotosButton.setOnClickListener(this);
        // The adapter draws from CreatePostState, so it is created only after the state and hints
        // above are filled in.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new CreatePostAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.refresh();
    }

    /**
     * Checks every field instead of stopping at the first failure. Each failed field gets an error
     * hint, and all hints show at once through the refresh of row 0.
     */
    private boolean validateInput() {
        boolean isValid = true;
        if (CreatePostState.title == null || CreatePostState.title.equals("")) {
            CreatePostState.titleHint = "Title cannot be empty!";
            isValid = false;
        } else {
            // A one-letter title, for example "A", only shows a toast and does not make the input
            // invalid.
            if (CreatePostState.title.length() < 2) {
                Toast.makeText(this, "Title too short!", Toast.LENGTH_SHORT).show();
            }
        }

        if (CreatePostState.date == null || CreatePostState.date.equals("")) {
            CreatePostState.dateHint = "Date cannot be empty!";
            isValid = false;
        }

        if (CreatePostState.location == null || CreatePostState.location.equals("")) {
            CreatePostState.locationHint = "Location cannot be empty!";
            isValid = false;
        }

        // categoryName must be non-null, since equals is called on it directly.
        if (CreatePostState.categoryName.equals("")) {
            CreatePostState.categoryHint = "Select " + (CreatePostState.isTodo ? "todo" : "experience") + " category!";
            isValid = false;
        }

        if (CreatePostState.isEditing() && CreatePostState.isTodo && isDateTimeValid()) {
            Toast toast = Toast.makeText(this, "You can only choose a time 1 hour from now", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            isValid = false;
        }

        // Row 0 is redrawn so the error hints set above become visible.
        if (adapter != null) {
            adapter.refreshItem(0);
        }

        return isValid;
    }

    /**
     * Sends the post to the server, updating the existing post when in editing mode
     *
     * @throws JSONException
     */
    private void submitPost() throws JSONException {
        // A new post is created, and an edited one is updated under its stored id. Both success
        // paths store the returned "post" object, mark it created, send the timed end event and
        // close the screen.
        if (!CreatePostState.isEditing()) {
            ApiClient.getInstance().with(this).posts().create(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        storePost(response.getJSONObject("post"));
                        CreatePostState.isPostCreated = true;
                        analyticsTracker.trackMap("Create Post Ended", eventProperties);
                        finishPostCreation();
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    // On a failed request the progress dialog and button are restored and the
                    // upload queue is replaced with an empty list, so another tap can retry.
                    hideProgressDialog();
                    createTodoAcceptButton.setEnabled(true);
                    CreatePostState.uploadQueue = new ArrayList<>();
                }
            }).send();
        } else {
            // If initWithPostId found no stored post, currentPost is null and getId() throws
            // NullPointerException, which createPost catches.
            ApiClient.getInstance().with(this).posts().update(currentPost.getId(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        storePost(response.getJSONObject("post"));
                        CreatePostState.isPostCreated = true;
                        analyticsTracker.trackMap("Create Post Ended", eventProperties);
                        finishPostCreation();
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    hideProgressDialog();
                    createTodoAcceptButton.setEnabled(true);
                    CreatePostState.uploadQueue = new ArrayList<>();
                }
            }).send();
        }
    }

    private void loadInterestCategories() {
        // The error listener is null, so a failed request is not handled here and the stored
        // categories stay as they were.
        ApiClient.getInstance().with(this).interestCategories(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray interestCategories = response.getJSONArray("interest_categories");
                    storeCategories(interestCategories);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, null).send();
    }

    /**
     * Turns the server's post JSON into local rows: the post, an own and visible feed element of
     * type 0 for the current user, and its images.
     */
    public void storePost(JSONObject json) throws JSONException {
        // Reading "images" first means a response without that array throws before anything is
        // written.
        JSONArray imagesJSON = json.getJSONArray("images");
        ArrayList<PostImage> images = new ArrayList<>();
        FeedElement feedElement = new FeedElement();

        // The parser receives the existing local row for the same id (null for a new post)
        // together with the JSON. The resulting id then replaces CreatePostState.postId.
        Post post = UserParser.parsePost(json, hiveRepository.getPostDao().load(json.getLong("id")), this);
        CreatePostState.postId = post.getId();
        hiveRepository.getPostDao().insertOrReplace(post);

        feedElement.setUser(hiveRepository.getUserDao().load(AppUtils.getUserId(this)));
        feedElement.setUserId(AppUtils.getUserId(CreatePostActivity.this));
        feedElement.setIsOwn(true);
        feedElement.setIsVisible(true);
        feedElement.setPostId(post.getId());
        feedElement.setPost(post);
        feedElement.setType(0);
        feedElement.setCreatedBy(AppUtils.getUserId(CreatePostActivity.this));
        hiveRepository.getFeedElementDao().insertOrReplace(feedElement);

        // All images are written in one transaction after the post they refer to.
        images.addAll(UserParser.parsePostImages(imagesJSON, post));
        hiveRepository.getPostImageDao().insertOrReplaceInTx(images);

        hiveRepository.clear();
    }

    /**
     * Every entry is parsed before any insert, so a malformed entry throws and nothing is stored;
     * the rest are written in one transaction.
     */
    private void storeCategories(JSONArray categoriesJSON) throws JSONException {

        ArrayList<InterestCategory> categories = new ArrayList<>();
        for (int i = 0; i < categoriesJSON.length(); i++) {
            categories.add(UserParser.parseInterestCategory(categoriesJSON.getJSONObject(i)));
        }

        hiveRepository.getInterestCategoryDao().insertOrReplaceInTx(categories);
        hiveRepository.clear();
    }

    private Tooltip.TooltipView showAddPhotosTooltip() {
        // Anchored above the add-photos button. A touch anywhere closes it and is consumed, and
        // its callback chains to the publish tooltip. The method both stores the view in the field
        // and returns it.
        tooltip = Tooltip.make(this,
                new Tooltip.Builder(101)
                        .anchor(addMorePhotosButton, Tooltip.Gravity.TOP)
                        .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, 9999999L)
                        .activateDelay(800L)
                        .showDelay(300L)
                        .text("You may also add images to your todo")
                        .maxWidth(1000)
                        .withArrow(true)
                        .withOverlay(false)
                        .withCallback(createTooltipListener())
                        .withStyleId(R.style.ToolTipLayoutCustomStyle)
                        .build());
        return tooltip;
    }

    private void showTooltips() {
        // Once the add-photos tip has been seen, the flow goes straight to the publish tip.
        // Otherwise the stored add-photos tooltip is shown, unless it is missing or already
        // visible.
        if (SessionManager.getInstance(this).isAddPhotosTooltipShown()) {
            buildPublishTooltip().show();
        } else {
            if (!SessionManager.getInstance(this).isAddPhotosTooltipShown() && tooltip != null && !tooltip.isShown()) {
                tooltip.show();
            }
        }
    }

    private Tooltip.Callback createTooltipListener() {
        return new Tooltip.Callback() {
            @Override
            public void onTooltipClose(Tooltip.TooltipView tooltipView, boolean userAction, boolean insideTouch) {
                // Closing the first tip records it as seen and opens the publish tip, so the two
                // appear in sequence; the other callbacks do nothing.
                SessionManager.getInstance(CreatePostActivity.this).setAddPhotosTooltipShown(true);
                buildPublishTooltip().show();
            }

            @Override
            public void onTooltipFailed(Tooltip.TooltipView tooltipView) {

            }

            @Override
            public void onTooltipShown(Tooltip.TooltipView tooltipView) {

            }

            @Override
            public void onTooltipHidden(Tooltip.TooltipView tooltipView) {

            }
        };
    }

    /**
     * Builds a new tooltip below the publish button on every call.
     */
    private Tooltip.TooltipView buildPublishTooltip() {
        return Tooltip.make(this,
                new Tooltip.Builder(101)
                        .anchor(createTodoAcceptButton, Tooltip.Gravity.BOTTOM)
                        .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, 9999999L)
                        .activateDelay(800L)
                        .showDelay(300L)
                        .text("You are now ready to publish your #first todo")
                        .maxWidth(1000)
                        .withArrow(true)
                        .withOverlay(false)
                        .withStyleId(R.style.ToolTipLayoutCustomStyle)
                        .build());
    }

    private boolean isDateTimeValid() {
        String dateTimeString = "";
        String fieldsContent = "";
        // The pattern and the text grow together from whichever fields are set, joined with no
        // separator. With both set, the pattern is "dd MMMMM yyyyhh:mm aa" and the text is
        // dateText directly followed by timeText. dateText and timeText must be non-null.
        if (!CreatePostState.dateText.equals("")) {
            dateTimeString += "dd MMMMM yyyy";
            fieldsContent += CreatePostState.dateText;
        }
        if (!CreatePostState.timeText.equals("")) {
            dateTimeString += "hh:mm aa";
            fieldsContent += CreatePostState.timeText;
        }
        if (!dateTimeString.equals("")) {
            // Joda throws IllegalArgumentException when the text does not fit the pattern. With
            // only a time set, the date fields default to the epoch day, so the result is always
            // true.
            org.joda.time.DateTime inputTime = org.joda.time.format.DateTimeFormat.forPattern(dateTimeString).parseDateTime(fieldsContent);
            return (inputTime.plusDays(1).isBeforeNow());
        }
        // No date and no time counts as true too.
        return true;
    }

    /**
     * The shared stream is added to the existing list rather than replacing it. The count is also
     * synced so that onResume will not rebuild the adapter for this image.
     */
    void handleSingleImageIntent(Intent intent) {
        Uri imageUri = intent
                .getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            CreatePostState.selectedImages.add(getImagePath(imageUri));
            previousImageCount = CreatePostState.selectedImages.size();
        }
    }

    void handleMultipleImageIntent(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            // A multiple share replaces any earlier selection, and at most ten images are kept:
            // sharing 12 keeps the first 10 and shows a toast.
            CreatePostState.selectedImages = new ArrayList<>();
            if (imageUris.size() <= 10) {
                for (Uri u : imageUris) {
                    CreatePostState.selectedImages.add(getImagePath(u));
                }
            } else {
                for (int i = 0; i < 10; i++) {
                    CreatePostState.selectedImages.add(getImagePath(imageUris.get(i)));
                }
                Toast toast = Toast.makeText(this, "Can't select more than 10 pictures", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
            previousImageCount = CreatePostState.selectedImages.size();
        }
    }

    /**
     * Lets the user pick a privacy code and note, then rewrites the status label from the new
     * code.
     */
    @OnClick(R.id.create_todo_status_layout)
    void showPrivacyChangeDialog() {
        PrivacyDialog privacyDialog = new PrivacyDialog(this, new PrivacyDialog.PrivacyListener() {
            @Override
            public void onPrivacySelected(String privacy, String privacyNote) {
                CreatePostState.privacy = privacy;
                CreatePostState.privacyNote = privacyNote;
                updatePostLabel();
            }
        });
        privacyDialog.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.create_experience_todo_add_more_ripple_button:
                int delay = 400;
                // The gallery or camera chooser opens 400 ms after the tap, posted on the main
                // thread. Returning from it triggers onResume, which rebuilds the adapter if the
                // count changed.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent choosePhotoIntent = new Intent(CreatePostActivity.this, SelectGalleryCamera.class);
                        startActivity(choosePhotoIntent);
                    }
                }, delay);
                break;

            case R.id.todo_experience_back_button:
                confirmDiscard();
                break;
        }
    }

    @OnClick(R.id.todo_anchor_view)
    void createPost() {
        // Taps do nothing while ImageUploadService reports an upload in progress, and invalid
        // input only redraws the hints.
        if (!AppUtils.isNetworkAvailable(CreatePostActivity.this)) {
            AppUtils.showNoInternetMessage(CreatePostActivity.this);
        } else if (!ImageUploadService.isUploading) {
            if (validateInput()) {
                Bundle eventProperties = new Bundle();
                eventProperties.putLong("user_id", AppUtils.getUserId(CreatePostActivity.this));

                // The button is disabled and progress is shown before any request, so a second tap
                // cannot send the post twice.
                createTodoAcceptButton.setEnabled(false);
                showProgressDialog();

                try {
                    // New posts that have images are not submitted from here. uploadRequested is set
                    // (MainActivity then starts the upload) and the screen closes without calling
                    // CreatePostState.reset(), unlike finishPostCreation, so the shared state stays in place.
                    if (!CreatePostState.selectedImages.isEmpty() && !CreatePostState.isEditing()) {
                        CreatePostState.uploadRequested = true;
                        hideProgressDialog();

                        if (CreatePostState.cameFrom != null && CreatePostState.cameFrom.equals("External")) {
                            Intent mainActivity = new Intent(CreatePostActivity.this, MainActivity.class);
                            mainActivity.putExtra("cameFrom", "External");
                            startActivity(mainActivity);
                        }
                        finish();
                    } else {
                        submitPost();
                    }

                    // Set as soon as the request is sent or the upload is handed off, not after
                    // the server confirms.
                    SessionManager.getInstance(CreatePostActivity.this).setPostCreated(true);
                } catch (JSONException | NullPointerException e) {
                    // Reached on a JSONException from building the request, or a
                    // NullPointerException such as a missing current post; the button and dialog
                    // are restored so the user can retry.
                    e.printStackTrace();
                    createTodoAcceptButton.setEnabled(true);
                    hideProgressDialog();
                    Toast.makeText(CreatePostActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void trackPostStarted() {
        analyticsTracker.identify(AppUtils.getUserId(CreatePostActivity.this) + "");
        // timeEvent starts Mixpanel's timer, so the later "Create Post Ended" event carries the
        // time since this screen opened.
        analyticsTracker.timeEvent("Create Post Ended");

        eventProperties.put("Post Type", CreatePostState.isTodo ? "Todo" : "Experience");
        analyticsTracker.trackMap("Create Post Started", eventProperties);
    }

    /**
     * Shared by both submit success paths. cameFrom is read before reset(), and a shared-in post
     * returns the user to MainActivity with the "External" extra.
     */
    private void finishPostCreation() {
        hideProgressDialog();
        if (CreatePostState.cameFrom != null && CreatePostState.cameFrom.equals("External")) {
            Intent mainActivity = new Intent(CreatePostActivity.this, MainActivity.class);
            mainActivity.putExtra("cameFrom", "External");
            startActivity(mainActivity);
        }
        CreatePostState.reset();
        finish();
    }

    /**
     * displays an alert to confirm discard the changes
     */
    public void confirmDiscard() {
        // The dialog cannot be cancelled, so only its two buttons close it. Cancel leaves
        // everything as it is, while Discard resets the shared state and closes the screen.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle((String) null); // Sets the dialog title
        // Checks if it's editing mode or not for the proper dialog message
        if (CreatePostState.isEditing()) {
            dialog.setMessage("Do you really want to discard the changes?");
        } else {
            dialog.setMessage("Do you really want to discard this " + (CreatePostState.isTodo ? "todo?" : "experience?"));
        }
        dialog.setPositiveText("Discard");
        dialog.setCancelable(false);
        dialog.setNegativeText("Cancel");
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onResult(boolean acceptPressed) {
                if (acceptPressed) {
                    if (CreatePostState.cameFrom != null && CreatePostState.cameFrom.equals("External")) {
                        Intent mainActivity = new Intent(CreatePostActivity.this, MainActivity.class);
                        mainActivity.putExtra("cameFrom", "External");
                        startActivity(mainActivity);
                    }

                    if (CreatePostState.hasChanges) {
                        CreatePostState.hasChanges = false;
                    }
                    CreatePostState.reset();
                    finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor, no rows or
     * no DATA column.
     * The cursor is closed in both cases.
     */
    public String getImagePath(Uri uri) {
        String path = null;
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Rows are sorted newest first by DATE_TAKEN, so when the uri matches several rows the
        // most recent one is used.
        Cursor cursor = getContentResolver().query(uri, projection, null, null,
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column_index >= 0)
                    path = cursor.getString(column_index);
            }
            cursor.close();
        }

        return path;
    }

    /**
     * Today's date is rebuilt from day, month and year alone, which drops the time of day.
     * dateText gets a full month name in the same day-month-year layout that isDateTimeValid
     * parses, and date gets the numeric dd/MM form sent with the post.
     */
    private void setDefaultDateTime() {
        org.joda.time.DateTime defaultDate = org.joda.time.DateTime.now();
        org.joda.time.DateTime instantDate = org.joda.time.DateTime.parse(defaultDate.getDayOfMonth() + " " + defaultDate.getMonthOfYear() + " " + defaultDate.getYear(),
                org.joda.time.format.DateTimeFormat.forPattern("dd MM YYYY"));
        CreatePostState.dateText = instantDate.toString("dd MMMMM YYYY");
        CreatePostState.date = instantDate.toString("dd/MM/YYYY");
    }
}
