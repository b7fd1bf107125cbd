/*
 * Runs the screen where a user either picks images from a gallery tab or takes a photo on a camera
 * tab, and collects the chosen file paths in the static CreatePostState.selectedImages list.
 * onCreate picks a layout, adds paths from any share intent, and asks for permissions. Only a
 * grant sets up the tabs, starts the media loader and opens the camera. The camera is held from
 * when the preview surface appears or the screen resumes until the surface goes away or the screen
 * pauses. A captured JPEG is saved on a background thread, and its path is appended before
 * proceedToCreatePost finishes the screen.
 */
package com.velberia.dogether.createPost.activities;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.velberia.dogether.R;
import com.velberia.dogether.createPost.MediaLoader;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.createPost.models.GalleryItem;
import com.velberia.dogether.createPost.fragments.GalleryFragment;
import com.velberia.dogether.createPost.fragments.PhotoFragment;
import com.velberia.dogether.customLibraries.camera.CameraController;
import com.velberia.dogether.customLibraries.camera.CameraFactory;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialog;
import com.velberia.dogether.customLibraries.dialogs.ConfirmDialogListener;
import com.velberia.dogether.dogetherHome.activities.BaseActivity;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.adapters.CreatePostPagerAdapter;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectGalleryCamera extends BaseActivity implements LoaderManager.LoaderCallbacks<List<GalleryItem>>,
        TextureView.SurfaceTextureListener, View.OnClickListener, PermissionListener, GalleryFragment.OnGalleryListener, PhotoFragment.PhotoSelectionListener {

    /**
     * Built once in setupViews and reused for every tab-change confirmation, with its listener
     * replaced each time.
     */
    private ConfirmDialog confirmDialog;

    @BindView(R.id.camera_gallery_viewpager)
    ViewPager cameraGalleryViewPager;
    @BindView(R.id.select_gallery_camera_tablayout)
    TabLayout tabLayout;
    @BindView(R.id.camera_activity_selector_background)
    ImageView iconView;
    @BindView(R.id.select_gallery_camera_close_button)
    ImageView discardButton;
    @BindView(R.id.select_gallery_camera_camera_parameter_icons)
    RelativeLayout mCameraParametersLayout;
    @BindView(R.id.select_gallery_camera_preview_view)
    TextureView squareCameraPreview;
    @BindView(R.id.select_gallery_camera_change_camera)
    ImageView swapCameraBtn;
    @BindView(R.id.select_gallery_camera_flash_icon)
    ImageView changeCameraFlashBtn;
    @BindView(R.id.select_gallery_camera_accept_button)
    public ImageView proceedButton;

    /**
     * Non-null only from a successful CameraFactory.open until releaseCamera; onResume and the
     * flash button test it to tell whether a camera is open.
     */
    private CameraController cameraController;
    /**
     * Set by openCamera after the preview starts; the capture click checks it for null before
     * taking a picture.
     */
    private CameraController.CameraPreviewSession previewSession;

    /**
     * Stays null until onPermissionGranted calls initLoader, so forceLoadMedia may only run after
     * that.
     */
    private Loader galleryLoader;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> tabTitles = new ArrayList<>();
    /**
     * Indexed by tab position. The entry chosen is also stored as iconView's tag, and onClick
     * compares that tag with btn_photo_large to decide whether a tap captures.
     */
    private int[] tabIcons = {
            R.drawable.btn_gallery_large,
            R.drawable.btn_photo_large,
            R.drawable.btn_video_large
    };

    private ArrayList<GalleryItem> mediaItems = new ArrayList<>();
    private GalleryFragment galleryFragment;
    /**
     * Passed to CameraFactory.open as the camera to use, and flipped between the back and front
     * constants by the swap button.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Toggled by the flash button and applied by applyFlashMode each time a camera is opened.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    /**
     * Set to "External" when the launching intent carries a MIME type; close, back and permission
     * denial then clear the selection and open MainActivity.
     */
    private String source = null;
    /**
     * Decides whether proceedToCreatePost starts CreatePostActivity or only finishes; forced true
     * for external launches.
     */
    private boolean firstTime;

    @Override
    public void onLoadFinished(Loader<List<GalleryItem>> loader, List<GalleryItem> data) {
        onMediaLoaded(loader, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content view is set, so this has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        super.onCreate(savedInstanceState);

        // Only an exact width of 360dp gets the default layout; any other width, such as 411dp or
        // 320dp, gets the 411dp layout.
        if(AppUtils.getScreenWidthDp(this) != 360.0f) {
            setContentView(R.layout.activity_select_gallery_camera_411dp);
        } else {
            setContentView(R.layout.activity_select_gallery_camera);
        }


        // Must follow setContentView so the ids resolve; the generated
        // SelectGalleryCamera_ViewBinding fills the @BindView fields.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Read before the type check, because an external launch overwrites it with true below.
        firstTime = intent.getBooleanExtra("first_time", false);

        if (getIntent() != null) {
            String action = intent.getAction();
            String type = intent.getType();

            // Any intent with a MIME type counts as external, whatever its action, so source and
            // firstTime change even if no image is added.
            if (type != null) {
                source = "External";
                firstTime = true;
                CreatePostState.launchedFromApp = false;


                if (Intent.ACTION_SEND.equals(action)) {
                    // Handle single image being sent
                    if (!"text/plain".equals(type) && type.startsWith("image/")) {
                        handleSingleImageIntent(intent);
                    }
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
                        && type.startsWith("image/")) {
                    // Handle multiple images being sent
                    handleMultipleImagesIntent(intent);
                }
            }
        }
        // Called on every create; nothing below this waits for the result, since setup continues
        // in onPermissionGranted.
        requestPermissions();
    }

    public void requestPermissions() {
        TedPermission permission = new TedPermission(this);
        // TedPermission reports back to this activity through onPermissionGranted or
        // onPermissionDenied.
        permission.setPermissionListener(this).setDeniedMessage(UserParser.permissionMessage)
                .setPermissions(android.Manifest.permission.CAMERA,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Takes back the camera that onPause let go, when the preview surface is still there;
        // otherwise onSurfaceTextureAvailable opens it.
        if (squareCameraPreview.isAvailable() && cameraController == null)
            openCamera(cameraFacing);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera whenever the screen leaves the foreground; onResume or
        // onSurfaceTextureAvailable opens it again.
        releaseCamera();
    }


    /**
     * Force a load of all the media (to update the grid)
     */
    private void forceLoadMedia() {
        galleryLoader.forceLoad();
    }


    /**
     * Called only from onPermissionGranted, so every view listener below exists only after the
     * permissions are granted.
     */
    private void setupViews() {
        confirmDialog = new ConfirmDialog(SelectGalleryCamera.this);
        confirmDialog.setTitle(null);

        squareCameraPreview.setSurfaceTextureListener(this);
        // The accept button starts visible only if a selection already exists, for example paths
        // added from a share intent.
        proceedButton.setVisibility(((CreatePostState.selectedImages.size()>0)?View.VISIBLE: View.GONE));

        discardButton.setOnClickListener(SelectGalleryCamera.this);
        proceedButton.setOnClickListener(SelectGalleryCamera.this);
        swapCameraBtn.setOnClickListener(SelectGalleryCamera.this);
        changeCameraFlashBtn.setOnClickListener(SelectGalleryCamera.this);

        // setupFragments appends to fragments and tabTitles, so it must run before the adapter is
        // built from those lists.
        setupFragments();
        CreatePostPagerAdapter adapter = new CreatePostPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        cameraGalleryViewPager.setAdapter(adapter);

        // Creates the tabs from the adapter's titles; the listener added next reacts to later tab
        // changes.
        tabLayout.setupWithViewPager(cameraGalleryViewPager);



        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int position = tab.getPosition();

                iconView.setImageDrawable(getResources().getDrawable(tabIcons[position]));
                iconView.setTag(tabIcons[position]);


                // Changing tab while images are selected asks for confirmation. Confirm empties
                // both the static selection and the gallery adapter's selectedPaths, while cancel
                // goes back to tab 0. show() does not wait for the answer, so the switch below
                // runs at once for the new position.
                if(CreatePostState.selectedImages != null && CreatePostState.selectedImages.size() != 0)
                {
                    confirmDialog.setPositiveText("Confirm");
                    confirmDialog.setNegativeText("Cancel");
                    confirmDialog.setCancelable(false);
                    confirmDialog.setMessage("Selected images will be discarded.");
                    confirmDialog.setListener(new ConfirmDialogListener()
                    {
                        @Override
                        public void onResult(boolean isPositiveBtnClicked)
                        {
                            if(isPositiveBtnClicked)
                            {
                                CreatePostState.selectedImages.clear();
                                galleryFragment.adapter.selectedPaths.clear();
                                cameraGalleryViewPager.setCurrentItem(position);
                                confirmDialog.dismiss();
                            }
                            else
                            {
                                // Selecting tab 0 fires onTabSelected again with position 0, which
                                // runs the gallery case of the switch.
                                tabLayout.getTabAt(0).select();
                                cameraGalleryViewPager.setCurrentItem(0);
                                tabLayout.setScrollPosition(0,0f,false);
                                confirmDialog.dismiss();
                            }
                        }
                    });
                    confirmDialog.show();
                }
                else
                {
                    cameraGalleryViewPager.setCurrentItem(position);
                }


                switch (position) {
                    case 0:
                        // Back on the gallery, the accept button reflects the current selection,
                        // and the camera controls are hidden.
                        proceedButton.setVisibility((CreatePostState.selectedImages.size() == 0)?View.GONE: View.VISIBLE);
                        iconView.setAlpha(1.0f);

                        if(mCameraParametersLayout != null && mCameraParametersLayout.getVisibility() == View.VISIBLE)
                            mCameraParametersLayout.setVisibility(View.GONE);

                        // Reloads the media so that a newly saved photo shows up in the grid.
                        forceLoadMedia();

                        break;
                    case 2:
                        proceedButton.setVisibility(View.GONE);
                        iconView.setAlpha(0.5f);
                        break;
                    default:
                        proceedButton.setVisibility(View.GONE);

                        // The camera controls appear 300 ms after the tab change; the check keeps
                        // a visible layout from being posted again.
                        if(mCameraParametersLayout != null && mCameraParametersLayout.getVisibility() == View.GONE)
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mCameraParametersLayout.setVisibility(View.VISIBLE);

                                }
                            }, 300);

                        iconView.setAlpha(1.0f);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Starts with the gallery icon as the tag, so a tap on iconView does not capture until the
        // photo tab has been selected.
        iconView.setTag(tabIcons[0]);
        iconView.setOnClickListener(SelectGalleryCamera.this);


    }

    @Override
    public void onClick(View v) {
        // iconView is the only view here given a tag, and setTag boxed an int, so the cast is an
        // Integer unboxing. A photo-icon tag means capture; every other click is routed by view
        // id.
        if(v.getTag() !=null && (int) v.getTag() == R.drawable.btn_photo_large){
            // No capture before the first preview has started.
            if (previewSession != null) {
                previewSession.takePicture(
                        CameraController.CaptureBuilder.create()
                                .withCallback(new CameraController.PictureCallback() {
                                    @Override
                                    public void onPictureTaken(byte[] photoData,
                                                              CameraController.CameraPreviewSession session) {
                                        // Writing and processing the JPEG happens off the UI
                                        // thread; the result comes back in onPhotoSaved.
                                        PhotoSaveTask photoSaveTask = new PhotoSaveTask();
                                        photoSaveTask.execute(photoData);
                                    }
                                }));
            }
        }else{
            switch (v.getId()){
                case R.id.select_gallery_camera_change_camera:
                    // getFrontCameraId falls back to the back camera when the device reports no
                    // front camera, so on such a device a tap reopens the back camera.
                    if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraFacing = getBackCameraId();
                    } else {
                        cameraFacing = getFrontCameraId();
                    }
                    switchCamera(cameraFacing);
                    break;
                case R.id.select_gallery_camera_flash_icon:
                    Camera.Parameters camParams;

                    // Only ON and OFF alternate; any other stored mode is left as it is.
                    if(flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON))
                    {
                        flashMode = Camera.Parameters.FLASH_MODE_OFF;
                        changeCameraFlashBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_flash));
                    }
                    else if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF))
                    {
                        flashMode = Camera.Parameters.FLASH_MODE_ON;
                        changeCameraFlashBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_flash_on));
                    }

                    // Without an open camera, the new mode is only stored, and applyFlashMode
                    // applies it on the next openCamera.
                    if (cameraController == null) break;
                    camParams = cameraController.getParameters();
                    camParams.setFlashMode(flashMode);
                    cameraController.setParameters(camParams);
                    break;
                case R.id.select_gallery_camera_close_button:
                    if (source != null && source.equals("External")) {
                        CreatePostState.selectedImages.clear();

                        Intent intent = new Intent(SelectGalleryCamera.this, MainActivity.class);
                        intent.putExtra("cameFrom", "External");
                        startActivity(intent);
                    }
                    finish();
                    break;
                case R.id.select_gallery_camera_accept_button:
                    proceedToCreatePost();
                    break;
            }
        }
    }


    private void setupFragments() {


        // The order sets tab positions: 0 is the gallery and 1 is the photo tab, matching the
        // first two tabIcons entries and the switch cases.
        galleryFragment = new GalleryFragment();
        fragments.add(galleryFragment);
        fragments.add(new PhotoFragment());

        tabTitles.add("GALLERY");
        tabTitles.add("PHOTO");
    }

    @Override
    public Loader<List<GalleryItem>> onCreateLoader(int i, Bundle bundle) {
        // Loader id 0 matches the initLoader call in onPermissionGranted.
        return new MediaLoader(this);
    }

    @Override
    public void onLoaderReset(Loader<List<GalleryItem>> loader) {

    }

    public void onMediaLoaded(Loader<List<GalleryItem>> loader, List<GalleryItem> data) {
        // The same mediaItems instance is refilled and handed to the fragment on every load.
        mediaItems.clear();
        for (GalleryItem item : data) {
            mediaItems.add(item);
        }

        // Skips handing over the items while the fragment is detached; mediaItems is still
        // refreshed.
        if(!galleryFragment.isDetached())
            galleryFragment.showGalleryItems(mediaItems);
    }

    @Override
    public void onBackPressed() {
        if (source != null && source.equals("External")) {
            CreatePostState.selectedImages.clear();

            Intent intent = new Intent(SelectGalleryCamera.this, MainActivity.class);
            intent.putExtra("cameFrom", "External");
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void proceedToCreatePost() {
        // Assigns the adapter's own selectedPaths list as the selection, so both refer to the same
        // object. An empty adapter selection leaves the existing list, such as shared or captured
        // paths, in place.
        if (!galleryFragment.isDetached() && galleryFragment.adapter != null && galleryFragment.adapter.selectedPaths.size() != 0)
            CreatePostState.selectedImages = galleryFragment.adapter.selectedPaths;

        // When firstTime is false the screen only finishes, and control returns to whatever screen
        // started it.
        if (firstTime) {
            Intent intent = new Intent(SelectGalleryCamera.this,
                    CreatePostActivity.class);
            intent.putExtra("cameFrom", source);
            intent.putExtra("first_time", firstTime);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                          int width, int height) {

        // Fires whenever the preview surface is created, including after
        // onSurfaceTextureDestroyed.
        openCamera(cameraFacing);

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                            int width, int height) {
        // no-op
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Releasing here pairs with reopening in onSurfaceTextureAvailable, so the camera is held
        // only while the preview surface exists (and, through onPause and onResume, only while
        // the screen is in front). Returning false tells TextureView not to release the
        // SurfaceTexture itself.
        releaseCamera();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // no-op
    }


    void handleSingleImageIntent(Intent intent) {
        // Only one EXTRA_STREAM Uri is read for ACTION_SEND.
        Uri imageUri = intent
                .getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            // Appends to whatever is already selected. getPathFromUri returns null when the
            // resolver has no row or no DATA column, and that null is added as well.
            CreatePostState.selectedImages.add(getPathFromUri(imageUri));
        }
    }

    void handleMultipleImagesIntent(Intent intent) {
        ArrayList<Uri> imageUris = intent
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);

        if (imageUris != null) {
            // Unlike the single-image path, this replaces the selection. For example, 12 shared
            // Uris keep the first 10 and show the toast.
            CreatePostState.selectedImages = new ArrayList<>();
            if(imageUris.size() <= 10) {
                for (Uri uri : imageUris) {
                    CreatePostState.selectedImages.add(getPathFromUri(uri));
                }
            } else {
                for(int index = 0; index < 10; ++index) {
                    CreatePostState.selectedImages.add(getPathFromUri(imageUris.get(index)));
                }

                Toast toast = Toast.makeText(this, "Can't select more than 10 pictures", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();

            }

        }
    }

    /**
     * Looks up the file path in the DATA column. Returns null when the query yields no cursor, no
     * rows or no DATA column; with several rows, the first by DATE_TAKEN descending wins.
     */
    public String getPathFromUri(Uri uri) {
        String result = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        // The path is read from MediaStore's DATA column for this Uri.
        Cursor cursor = getContentResolver().query(uri, proj, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if(cursor != null){
            if(cursor.moveToFirst()){
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index >= 0)
                    result = cursor.getString(column_index);
            }
            cursor.close();
        }

        return result;
    }

    @SuppressWarnings("deprecation")
    private void openCamera(int facing) {

        try {
            Camera.Parameters params;

            // If open throws, cameraController keeps its old value. A failure in a later step
            // leaves it set, so releaseCamera still frees it.
            cameraController = CameraFactory.open(facing);
            // Rotates the preview 90 degrees for a portrait screen.
            cameraController.setDisplayOrientation(90);
            params = cameraController.getParameters();

            if(params.get("orientation") != null) {
                params.set("orientation", "potrait");
            }

            // The rotation for saved JPEGs is 270 for the front camera and 90 otherwise.
            params.setRotation(facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
            // Each helper changes the same Parameters object, and the result is applied once by
            // setParameters below.
            params =  applyFlashMode(params);
            params = applyFocusMode(params);
            params = chooseBestPreviewSize(params);
            params = chooseBestPictureSize(params);

            cameraController.setParameters(params);

            previewSession = cameraController
                    .startPreview(squareCameraPreview.getSurfaceTexture());

        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the first supported preview size whose integer division gives width/4 == height/3, for
     * example 640x480 (160 == 160). 1280x720 (320 vs 240) is rejected. If none matches, the
     * camera's default preview size stays.
     */
    private Camera.Parameters chooseBestPreviewSize(Camera.Parameters param) {
        List<Camera.Size> sizes = param.getSupportedPreviewSizes();
        Iterator<Camera.Size> size = sizes.iterator();

        while (size.hasNext()) {
            Camera.Size temp = size.next();

            if(temp.width/4 == temp.height/3) {
                param.setPreviewSize(temp.width, temp.height);
                break;
            }
        }

        return param;
    }

    /**
     * Same 4:3 test plus a width of 1000 to 2000, for example 1600x1200 (400 == 400). 2048x1536 is
     * skipped for its width; list order decides among matches.
     */
    private Camera.Parameters chooseBestPictureSize(Camera.Parameters param) {
        List<Camera.Size> sizes = param.getSupportedPictureSizes();
        Iterator<Camera.Size> size = sizes.iterator();

        while (size.hasNext()) {
            Camera.Size temp = size.next();

            if(temp.width/4 == temp.height/3 && temp.width <= 2000 && temp.width >= 1000) {
                param.setPictureSize(temp.width, temp.height);
                break;
            }
        }

        return param;
    }

    private void releaseCamera() {
        if (cameraController != null) {
            // Stops the preview before releasing. Nulling the field lets onResume and the flash
            // button see that no camera is open.
            cameraController.stopPreview();
            cameraController.release();
         cameraController = null;

        }
    }

    public void switchCamera(int facing) {
        // The old camera is released first, because a camera already held cannot be opened again.
        releaseCamera();
        openCamera(facing);
    }

    /**
     * Will apply a flash mode to the camera parameters, if supported.
     *
     * @param params The parameters-object which to apply the flash mode
     * @return Amended parameters-object
     */
    private Camera.Parameters applyFlashMode(Camera.Parameters params) {
        // Check if flash mode is supported. If so, apply to camera.
        List<String> flashModes = params.getSupportedFlashModes();
        // More than one supported mode is required, so a device listing only one mode gets no
        // button. INVISIBLE hides the button but keeps its layout space.
        if (flashModes != null && flashModes.size() > 1 && flashModes.contains(flashMode)) {
            params.setFlashMode(flashMode);
            changeCameraFlashBtn.setVisibility(View.VISIBLE);
        } else {
            changeCameraFlashBtn.setVisibility(View.INVISIBLE);
        }

        return params;
    }

    /**
     * Will apply a focus mode to the camera parameters, if supported.
     *
     * @param params The parameters-object which to apply the focus mode
     * @return Amended parameters-object
     */
    private Camera.Parameters applyFocusMode(Camera.Parameters params) {
        // Check if continuous focus is supported. If so, apply to camera.
        List<String> focusModes = params.getSupportedFocusModes();
        // When continuous-picture focus is unsupported, the camera's default focus mode stays.
        if (focusModes != null &&
                focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        return params;
    }

    private int getFrontCameraId() {
        return ((getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FRONT)) ? Camera.CameraInfo.CAMERA_FACING_FRONT : getBackCameraId());
    }

    private int getBackCameraId() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread. As an inner
     * class, the task reaches the activity's state directly.
     */
    class PhotoSaveTask extends AsyncTask<byte[], String, String> {
        @Override
        protected String doInBackground(byte[]... jpeg) {
            return savePhoto(jpeg);
        }

        @Override
        protected void onPostExecute(String result) {
            onPhotoSaved(result);
        }

        protected String savePhoto(byte[]... jpeg) {
            // Photos go into a Pictora folder under the public Pictures directory, created if
            // missing.
            File photo = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString(), "Pictora");

            photo.mkdirs();
            // The name uses the current time in milliseconds, for example
            // Pictora_1234567890123.jpg.
            File photo2 = new File(photo, "Pictora_"
                    + (System.currentTimeMillis()) + ".jpg");

            try {

                photo2.createNewFile();

                // The raw JPEG is written first, then processImage gets the bytes and the written
                // file, and a second stream overwrites the file with its output.
                FileOutputStream fos = new FileOutputStream(photo2.getPath());

                fos.write(jpeg[0]);

                fos.flush();

                fos.close();

                FileOutputStream fos2 = new FileOutputStream(photo2.getPath());

                fos2.write(ImageUtils.processImage(SelectGalleryCamera.this, jpeg[0], photo2));

                fos2.flush();

                fos2.close();

            } catch (IOException | OutOfMemoryError | NullPointerException e) {
                Log.e("PictureDemo", "Exception in photoCallback", e);
            }
            // The path is returned even after a caught error, so the caller adds it either way.
            return (photo2.getPath());
        }

        protected void onPhotoSaved(String result) {
            // Appends the new photo to any existing selection and then proceeds, which finishes
            // this screen.
            CreatePostState.selectedImages.add(result);
            proceedToCreatePost();
        }
    }

    @Override
    public void onPermissionGranted()
    {
        // Finish setting up the views
        setupViews();

        // Initialise the loader
        galleryLoader = getLoaderManager().initLoader(0, null, SelectGalleryCamera.this);

        // Loads right away, so the gallery fills without waiting for a tab change.
        forceLoadMedia();

        // setupViews has only just set the surface listener, so a surface created earlier never
        // called onSurfaceTextureAvailable and is opened here.
        if (squareCameraPreview.isAvailable()) {
            openCamera(cameraFacing);
        }
    }

    @Override
    public void onPermissionDenied(ArrayList<String> deniedPermissions)
    {
        // Denial behaves like close: external launches return to MainActivity, and the screen
        // always finishes.
        if (source != null && source.equals("External")) {
            CreatePostState.selectedImages.clear();

            Intent intent = new Intent(SelectGalleryCamera.this, MainActivity.class);
            intent.putExtra("cameFrom", "External");
            startActivity(intent);
        }
        finish();
    }
}
