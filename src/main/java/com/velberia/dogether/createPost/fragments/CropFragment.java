/*
 * Shows the image file held by the host PhotoFiltersActivity in a CropView and returns the cropped
 * bitmap to the host through OnCropListener. onAttach requires the host to implement
 * OnCropListener. onCreateView binds the views, reads the file from the activity and starts
 * loading with a loading dialog on screen. CropView reports the result to onImageDownloaded, which
 * hides the dialog and, on failure, shows a toast and pops the back stack. Crop and cancel clicks
 * take effect 300 ms later, and both end with popBackStack.
 */
package com.velberia.dogether.createPost.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.velberia.dogether.R;
import com.velberia.dogether.createPost.activities.PhotoFiltersActivity;
import com.velberia.dogether.createPost.listeners.ImageDownloadListener;
import com.velberia.dogether.customLibraries.cropView.CropView;
import com.velberia.dogether.customLibraries.loading.LoadingDialog;

import java.io.File;

public class CropFragment extends Fragment implements ImageDownloadListener {

    /**
     * Set by ButterKnife.bind in onCreateView; onDestroyView unbinds it, which sets cropView back
     * to null.
     */
    Unbinder unbinder;
    @BindView(R.id.crop_view) CropView cropView;

    /**
     * Read from the host in onCreateView; loadImage calls getPath on it, so the host must return a
     * non-null file.
     */
    private File imageFile;
    /**
     * Created before loadImage runs, so the first showProgress finds a dialog; the null checks in
     * show/hide only matter before onCreateView.
     */
    private LoadingDialog imageLoader;
    public CropFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments because the image comes from the host activity, not from a Bundle.
     */
    public static CropFragment newInstance() {
        return new CropFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, container, false);
        unbinder = ButterKnife.bind(this, view);
        // This cast requires the host to be a PhotoFiltersActivity as well as an OnCropListener.
        imageFile = ((PhotoFiltersActivity) getActivity()).getImageFile();
        imageLoader = new LoadingDialog(getContext());
        loadImage();
        return view;
    }

    /**
     * The listener is registered before the file path is set, so it is already in place when the
     * load starts.
     */
    private void loadImage() {
        showProgress();
        cropView.setOnImageDownloadListener(this);
        cropView.setImageFile(imageFile.getPath());
    }

    @OnClick({R.id.crop_button, R.id.cancel_button})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.cancel_button:
                // Both buttons act 300 ms after the click, on the looper of the thread that
                // handled the click, unless the fragment was removed meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isAdded guards against the fragment having been removed during the
                        // delay, when getActivity could be null.
                        if (isAdded()) ((PhotoFiltersActivity)getActivity()).popBackStack();
                    }
                },300);

                break;
            case R.id.crop_button:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) finishWithCrop();
                    }
                },300);
                break;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here, at attach time, means finishWithCrop can later call listener without a
        // null check.
        if (context instanceof OnCropListener) {
            listener = (OnCropListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * The bitmap goes to the listener before the fragment is popped, so the host receives it while
     * the crop view is still bound.
     */
    private void finishWithCrop() {
        listener.onImageCropped(cropView.getCroppedBitmap());
        ((PhotoFiltersActivity)getActivity()).popBackStack();
    }

    /**
     * A status of false means the load failed; the user sees a toast and the fragment closes
     * without calling the listener.
     */
    @Override
    public void onImageDownloaded(boolean status) {
        hideProgress();
        if(!status){
            Toast.makeText(getContext(), "Could not load the image", Toast.LENGTH_SHORT).show();
            ((PhotoFiltersActivity)getActivity()).popBackStack();
        }
    }

    private void showProgress(){
        if(imageLoader!=null) imageLoader.show();
    }

    private void hideProgress(){
        if(imageLoader!=null) imageLoader.dismiss();
    }

    /**
     * Assigned in onAttach and not cleared afterwards.
     */
    private OnCropListener listener;
    public interface OnCropListener {
        void onImageCropped(Bitmap croppedImage);
    }
}
