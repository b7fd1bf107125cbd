/*
 * Shows a profile picture in a full-screen dialog and lets the user replace it. In profile mode it
 * loads the stored user, fetches that user from the server and shows the picture; otherwise it
 * shows the picture held by the hosting SignUpActivity. Changing the picture runs a permission
 * check, then a bottom-sheet picker, then the camera, the gallery or a recent image, then a crop
 * view. Confirming saves the filtered crop and either starts the upload service or hands the path
 * back to SignUpActivity. The tags on the edit and back buttons record whether the viewing or the
 * cropping screen is showing, and onClick switches on them.
 */
package com.velberia.dogether.dogetherHome.dialogFragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.ImagePickerSheetView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.velberia.dogether.R;
import com.velberia.dogether.createPost.listeners.ImageDownloadListener;
import com.velberia.dogether.customLibraries.cropView.CropView;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.customLibraries.gpuFilter.FilterRenderer;
import com.velberia.dogether.customLibraries.imageUpload.ProfileAndCoverPictureUploadService;
import com.velberia.dogether.customLibraries.loading.LoadingDialog;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.constants.HomeConstants;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.User;
import com.velberia.dogether.network.ApiClient;
import com.velberia.dogether.signUp.activities.SignUpActivity;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.RippleView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePictureView extends DialogFragment implements View.OnClickListener, RequestListener<String, GlideDrawable>, PermissionListener, ImageDownloadListener {

  /**
   * Local path of the chosen image, set by the gallery, camera or recent-image tile and passed to
   * the crop view by showCropPreview.
   */
  private String imagePath;
  /**
   * File uri the camera writes to. It is set before the camera launches and read back in
   * onActivityResult, so it is saved in the instance state in case the dialog is recreated in
   * between.
   */
  private Uri fileUri;
  /**
   * True shows a stored user's picture and uploads changes; false works against SignUpActivity's
   * fields instead. It defaults to true and is restored from saved state.
   */
  private boolean profileMode = true;
  private long userId;
  private User user;
  /**
   * Overlay shown while the crop view loads an image and while the crop is being saved; it is
   * created in onViewCreated.
   */
  private LoadingDialog progressOverlay;


  // REGION VIEWS
  @BindView(R.id.profile_picture_back_button)
  RippleView backButton;

  @BindView(R.id.profile_picture_edit_button)
  RippleView editButton;

  @BindView(R.id.profile_picture_crop_view)
  CropView profileImageCropView;

  @BindView(R.id.profile_picture_preview)
  ImageView profileImagePreview;

  @BindView(R.id.profile_picture_proceed)
  ImageView proceedButton;

  @BindView(R.id.profile_picture_discard)
  ImageView discardButton;

  @BindView(R.id.profile_picture_bottom_sheet)
  BottomSheetLayout bottomSheetLayout;

  @BindView(R.id.profile_picture_crop_layout)
  FrameLayout profileCropLayout;

  @BindView(R.id.profile_picture_progress_bar)
  ProgressBar progressBar;

  @BindView(R.id.profile_picture_select_photo_text)
  TextView selectPhotoTextView;

  Unbinder unbinder;

  @Inject
  DaoSession hiveDataStore;

  /**
   * Must be called before the view is created, because onViewCreated loads the user with this id;
   * after recreation the value comes from saved state instead.
   */
  public void setUserId(long userId) {
    this.userId = userId;}

  public void setProfileMode(boolean profileMode) {
    this.profileMode = profileMode;}

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // After recreation the setters are not called again, so mode and user id come back from the
    // keys written in onSaveInstanceState.
    if(savedInstanceState != null) {
      profileMode = savedInstanceState.getBoolean("profile_mode", true);
      userId = savedInstanceState.getLong("user_id");
    }
    setStyle(STYLE_NO_FRAME, R.style.Dogether_Create_Group_Theme);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.change_profile_picture_dedicated_layout, null);
    unbinder = ButterKnife.bind(this, view);
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    getDialog().getWindow().setSoftInputMode(1024);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    progressOverlay = new LoadingDialog(getActivity());
    // The tags start in the viewing state: a tap on edit starts the permission and picker flow,
    // and a tap on back closes the dialog.
    editButton.setTag(R.drawable.edit_location_light);
    backButton.setTag(R.drawable.backarrow_white);
    // Sets how far the picker sheet rises when it peeks: 250dp converted to pixels for this
    // screen.
    bottomSheetLayout.setPeekSheetTranslation(AppUtils.dpToPx(getContext(), 250.0F));
    // Registers this dialog so that onImageDownloaded receives the crop view's load result.
    profileImageCropView.setOnImageDownloadListener(this);
    ((DogetherApplication)getActivity().getApplication()).getAppComponent().inject(this);
    // The injection on the line above must come before this branch, because hiveDataStore stays
    // null until then.
    if(profileMode) {
      try {
        user = hiveDataStore.getUserDao().load(userId);
        // The edit button appears only when the shown user is the signed-in user, so a picture can
        // be changed here only by its owner.
        if(userId == AppUtils.getUserId(getActivity())) editButton.setVisibility(View.VISIBLE);
        loadUserProfile();
      } catch (NullPointerException ex) {
        ex.printStackTrace();
        dismiss();
      }
    } else {
      editButton.setVisibility(View.VISIBLE);
      // With neither a picked nor an initial picture there is nothing to show, so the select
      // prompt appears and the picker flow starts at once.
      if(getExistingImagePath() == null) {
        selectPhotoTextView.setVisibility(View.VISIBLE);
        requestPhotoPermissions();
      } else {
        // The listener hides the progress bar in onResourceReady once the picture is shown.
        Glide.with(getActivity())
          .load(getExistingImagePath())
          .listener(this)
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .into(profileImagePreview);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // fileUri is saved here and restored in onViewStateRestored rather than in onCreate.
    outState.putParcelable("file_uri", fileUri);
    outState.putBoolean("profile_mode", profileMode);
    outState.putLong("user_id", userId);
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    if(savedInstanceState != null) fileUri = savedInstanceState.getParcelable("file_uri");
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 100 is the gallery pick started from the picker sheet; 101 is the camera
    // capture started by launchCamera.
    if(resultCode == Activity.RESULT_OK) {
      if(requestCode == 100) {
        String picturePath = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
          Uri selectedImage = data.getData();
          // The gallery returns a content uri, and querying its MediaStore DATA column yields the
          // file path the crop view needs. If the column is absent or the cursor is empty, the
          // path stays null and a toast is shown.
          String[] filePathColumn = {MediaStore.Images.Media.DATA};
          Cursor cursor = getContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
          if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex >= 0 && cursor.moveToFirst()) picturePath = cursor.getString(columnIndex);
            cursor.close();
            if (picturePath == null) showToast("Could not update picture");
          }
        } else if (resultCode == Activity.RESULT_CANCELED) showToast("Could not update picture");
        else showToast("Could not update picture");
        if(picturePath != null) {
          imagePath = picturePath;
          showCropPreview();
        }
      } else if(requestCode == 101) {
        Uri uri = null;
        // The camera wrote to the file chosen in prepareCameraFile, so the path comes from fileUri
        // rather than from data.
        if (resultCode == Activity.RESULT_OK) uri = fileUri;
        else if (resultCode != Activity.RESULT_CANCELED) showToast("Could not update picture");
        if(uri != null) {
          imagePath = uri.getPath();
          showCropPreview();
        }
      }
    }
  }

  @Override
  @OnClick({R.id.profile_picture_back_button, R.id.profile_picture_edit_button, R.id.profile_picture_select_photo_text})
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.profile_picture_back_button:
        // The tag, not the icon, picks the action. backarrow_white means the viewing state, so
        // back closes the dialog; hide_white means the cropping state, so back asks before
        // discarding the crop.
        switch ((Integer) v.getTag()) {
          case R.drawable.backarrow_white:
            dismiss();
            break;
          case R.drawable.hide_white:
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setTitle(null);
            dialog.setMessage("Are you sure you want to discard this?");
            dialog.setPositiveText("discard");
            dialog.setNegativeText("cancel");
            dialog.setListener(new ConfirmDialogListener() {
              @Override
              public void onResult(boolean state) {
                if(state) resetPreview();
              }
            });
            dialog.show();
            break;
        }
        break;
      case R.id.profile_picture_edit_button:
        // After showCropPreview the edit tag is tick_large, so a tap shows the overlay and uploads
        // the cropped bitmap. After resetPreview the tag is edit_location_light again, so a tap
        // restarts the permission and picker flow.
        switch ((Integer) v.getTag()) {
          case R.drawable.edit_location_light:
            requestPhotoPermissions();
            break;
          case R.drawable.tick_large:
            progressOverlay.show();
            applyFilterAndUpload(profileImageCropView.getCroppedBitmap());
            break;
        }
        break;
      case R.id.profile_picture_select_photo_text:
        requestPhotoPermissions();
        break;
    }
  }

  /**
   * Returns to the viewing state. Both tags and the proceed and discard icons go back to the edit
   * and back-arrow drawables, and the crop layout is hidden behind the preview.
   */
  private void resetPreview() {
    editButton.setTag(R.drawable.edit_location_light);
    backButton.setTag(R.drawable.backarrow_white);
    profileCropLayout.setVisibility(View.GONE);
    profileImagePreview.setVisibility(View.VISIBLE);
    // The order of the && matters. getExistingImagePath casts the host to SignUpActivity, and in
    // profile mode the profileMode test short-circuits that call away.
    if(!profileMode && getExistingImagePath() == null) selectPhotoTextView.setVisibility(View.VISIBLE);
    proceedButton.setImageDrawable(getResources().getDrawable(R.drawable.edit_location_light));
    discardButton.setImageDrawable(getResources().getDrawable(R.drawable.backarrow_white));
  }

  /**
   * Enters the cropping state. onImageDownloaded dismisses the overlay shown here once the crop
   * view has finished loading imagePath.
   */
  private void showCropPreview() {
    progressOverlay.show();
    editButton.setTag(R.drawable.tick_large);
    backButton.setTag(R.drawable.hide_white);
    selectPhotoTextView.setVisibility(View.GONE);
    profileImagePreview.setVisibility(View.GONE);
    profileCropLayout.setVisibility(View.VISIBLE);
    profileImageCropView.setImageFile(imagePath);
    // The proceed and discard icons mirror the tags just set, so what the user sees matches what
    // onClick will do.
    proceedButton.setImageDrawable(getResources().getDrawable(R.drawable.tick_large));
    discardButton.setImageDrawable(getResources().getDrawable(R.drawable.hide_white));
  }

  private void showPictureSheet() {
    // The camera and gallery tiles are offered only when some app can handle their intent, and the
    // sheet holds at most 31 items.
    ImagePickerSheetView bottomSheet = new ImagePickerSheetView.Builder(getActivity())
      .setMaxItems(31)
      .setShowCameraOption(buildCameraIntent() != null)
      .setShowPickerOption(buildGalleryIntent() != null)
      .setImageProvider(new ImagePickerSheetView.ImageProvider() {
        @Override
        public void onProvideImage(ImageView imageView, Uri uri, int inset) {
          Glide.with(getActivity())
            .load(uri)
            .centerCrop()
            .crossFade()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageView);
        }
      })
      .setOnTileSelectedListener(new ImagePickerSheetView.OnTileSelectedListener() {
        @Override
        public void onTileSelected(ImagePickerSheetView.ImagePickerTile menuItem) {
          bottomSheetLayout.dismissSheet();
          // The camera tile goes through launchCamera and the picker tile through the gallery with
          // request code 100. A recent image is cropped straight from its uri path, without going
          // through onActivityResult.
          if (menuItem.isCameraTile()) launchCamera();
          else if (menuItem.isPickerTile()) startActivityForResult(buildGalleryIntent(), 100);
          else if(menuItem.isImageTile()) {
            imagePath = menuItem.getImageUri().getPath();
            showCropPreview();
          }
        }
      })
      .setTitle("Choose a photo")
      .create();
    bottomSheetLayout.showWithSheetView(bottomSheet);
  }

  /**
   * Sets fileUri as a side effect, which onActivityResult relies on for request code 101; the
   * returned file is the one the camera is asked to write.
   */
  public File prepareCameraFile() {
    File imageFile = createImageFile();
    fileUri = Uri.fromFile(imageFile);
    return imageFile;
  }

  private File createImageFile() {
    File mediaStorageDir = new File(AppUtils.IMAGE_DIRECTORY);
    // Creates the directory if it is missing; the result of mkdirs is ignored, and the image file
    // itself is not created here.
    mediaStorageDir.mkdirs();
    // The name is Dogether_ plus the current time down to the second and .jpg; the pattern
    // yyyyMMdd_HHmmss puts 8 + 1 + 6 = 15 characters between prefix and extension.
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String fileName = "Dogether_" + timeStamp + ".jpg";
    return new File(mediaStorageDir.getPath() + File.separator + fileName);
  }

  private void launchCamera() {
    Intent intent = buildCameraIntent();
    // Does nothing when no camera app resolves, which is the case in which buildCameraIntent
    // returns null.
    if (intent != null) {
      File photoFile = prepareCameraFile();
      // Newer platforms require a content uri from the file provider instead of a file uri
      if (AppUtils.shouldUseFileProvider())
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), "com.velberia.dogether.provider", photoFile));
      else
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
      // Passes a portrait orientation request to the camera app as an extra.
      intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      startActivityForResult(intent, 101);
    }
  }

  /**
   * Returns null when no installed activity handles image capture. showPictureSheet uses this to
   * hide the camera tile, and launchCamera uses it to skip launching.
   */
  private Intent buildCameraIntent() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    ComponentName componentName = intent.resolveActivity(getContext().getPackageManager());
    if(componentName == null) return null;
    else return intent;
  }

  /**
   * Runs the same check for picking from external images; a null result hides the picker tile.
   */
  private Intent buildGalleryIntent() {
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    ComponentName resolvedIntentActivity = intent.resolveActivity(getContext().getPackageManager());
    if(resolvedIntentActivity == null) return null;
    else return intent;
  }

  /**
   * All three permissions are requested together. TedPermission then calls onPermissionGranted,
   * which opens the picker sheet, or onPermissionDenied, which shows a toast and closes the
   * dialog.
   */
  private void requestPhotoPermissions() {
    new TedPermission(getContext())
      .setPermissionListener(this)
      .setDeniedMessage(HomeConstants.PERMISSION_MESSAGE)
      .setPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE")
      .check();
  }

  // Prefers the newly picked picture over the initial one
  private String getExistingImagePath() {
    // The cast is valid only when the host is SignUpActivity, so both callers reach this only
    // outside profile mode.
    return (((SignUpActivity) getActivity()).selectedProfilePicture == null) ?  ((SignUpActivity) getActivity()).profilePictureUrl : ((SignUpActivity) getActivity()).selectedProfilePicture;
  }

  /**
   * Saves the filtered crop through FilterRenderer under a name taken from the current date's
   * string. Everything after that runs in the save callback, which receives the saved file's uri.
   */
  private void applyFilterAndUpload(final Bitmap bitmap) {
    FilterRenderer filterRenderer = new FilterRenderer(getActivity());
    filterRenderer.setImage(bitmap);
    filterRenderer.saveImage("Dogether", "" + new Date(), new FilterRenderer.SaveCallback() {
      @Override
      public void onSaved(Uri uri) {
        Intent pictureUploadIntent = new Intent(getActivity(), ProfileAndCoverPictureUploadService.class);
        pictureUploadIntent.setAction("profile_picture_upload_action");
        // The saved uri is turned back into a file path, because the upload service receives a
        // path extra.
        pictureUploadIntent.putExtra("image_path",  HomeConstants.getPathFromUri(uri, getActivity()));
        progressOverlay.dismiss();
        // Profile mode hands the path to the upload service. Sign-up mode instead stores the path
        // on SignUpActivity and notifies its profile picture listener.
        if(profileMode) getActivity().startService(pictureUploadIntent);
        else {
          ((SignUpActivity) getActivity()).selectedProfilePicture = HomeConstants.getPathFromUri(uri, getActivity());
          ((SignUpActivity)getActivity()).profilePictureListener.onProfilePictureChanged();
        }
        // dismissAllowingStateLoss lets the dialog close even if the callback arrives after the
        // host has saved its state.
        dismissAllowingStateLoss();
      }
    });
  }

  private void showToast(String message) {
    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
  }

  /**
   * Needs user to be loaded first, which onViewCreated does just before calling this. Parse errors
   * and null values in the response are printed and otherwise ignored.
   */
  public void loadUserProfile() {
    ApiClient.getInstance()
      .withContext(getContext())
      .getApiService()
      .getUser(user.getId(), new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          try {
            applyProfilePicture(response.getJSONObject("user"));
          } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
          }
        }
      }, null).execute();
  }

  private void applyProfilePicture(JSONObject userJSON) throws JSONException {
    // Picks url_1080 when present, else url, else null, and stores the result on the user. For
    // example, {"profile_picture":{"url":"a","url_1080":null}} gives "a", and a null
    // profile_picture gives null.
    user.setProfilePictureUrl(userJSON.isNull("profile_picture") ? null : userJSON.getJSONObject("profile_picture").isNull("url_1080") ? userJSON.getJSONObject("profile_picture").getString("url") : userJSON.getJSONObject("profile_picture").getString("url_1080"));
    // With no url the bundled default picture is shown; this load registers no listener.
    if (user.getProfilePictureUrl() == null) {
      Glide.with(getActivity())
        .load(Integer.valueOf(R.drawable.default_profile_picture_full))
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(profileImagePreview);
    }
    else {
      Glide.with(getActivity())
        .load(user.getProfilePictureUrl())
        .listener(this)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(profileImagePreview);
    }
  }

  @Override
  public void onPermissionGranted() { showPictureSheet(); }

  @Override
  public void onPermissionDenied(ArrayList<String> arrayList) {
    Toast.makeText(getActivity(), "You need to allow permission to let Dogether get your photos.", Toast.LENGTH_SHORT).show();
    dismissAllowingStateLoss();
  }

  /**
   * Returning false leaves the failure for Glide to handle in its usual way.
   */
  @Override
  public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) { return false; }

  @Override
  public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
    if(progressBar != null) progressBar.setVisibility(View.GONE);
    return false;
  }

  @Override
  public void onImageDownloaded(boolean status) {
    // Closes the overlay opened in showCropPreview. A failed load also closes the dialog, since
    // there is nothing to crop.
    if(progressOverlay != null) progressOverlay.dismiss();
    if(!status) {
      Toast.makeText(getContext(), "Could not load the image", Toast.LENGTH_SHORT).show();
      dismissAllowingStateLoss();
    }
  }
}
