package com.velberia.dogether.customLibraries.gpuFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders a bitmap through a GPUFilter, turned by a Rotation, and saves the result as a JPEG in
 * the public Pictures directory.
 */
public class FilterRenderer {

    private final Context context;
    private Bitmap image;
    private GPUFilter filter = new GPUFilter();
    private Rotation rotation = Rotation.NORMAL;
    private ImageView target;

    public FilterRenderer(Context context) {
        this.context = context;
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    public void setFilter(GPUFilter filter) {
        this.filter = filter;
    }

    void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    /**
     * The view that requestRender draws into.
     */
    void setTarget(ImageView target) {
        this.target = target;
    }

    /**
     * Returns a new bitmap of the image through the filter, turned by the rotation, or null when
     * no image is set.
     */
    public Bitmap render() {
        if (image == null) {
            return null;
        }
        Bitmap filtered = filter.apply(image);
        if (rotation == Rotation.NORMAL) {
            return filtered;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation.degrees);
        return Bitmap.createBitmap(filtered, 0, 0, filtered.getWidth(), filtered.getHeight(), matrix, true);
    }

    /**
     * Shows a fresh render in the target view, if there is one.
     */
    public void requestRender() {
        if (target != null) {
            target.setImageBitmap(render());
        }
    }

    /**
     * Renders and writes Pictures/folder/fileName off the UI thread, has the media scanner add it
     * to the gallery, then calls back on the UI thread with the file's Uri. A failed write is only
     * logged and does not call back.
     */
    public void saveImage(String folder, String fileName, SaveCallback callback) {
        new SaveTask(folder, fileName, callback).execute();
    }

    public interface SaveCallback {
        void onSaved(Uri uri);
    }

    private class SaveTask extends AsyncTask<Void, Void, File> {
        private final String folder;
        private final String fileName;
        private final SaveCallback callback;

        SaveTask(String folder, String fileName, SaveCallback callback) {
            this.folder = folder;
            this.fileName = fileName;
            this.callback = callback;
        }

        @Override
        protected File doInBackground(Void... params) {
            File directory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), folder);
            directory.mkdirs();
            File file = new File(directory, fileName);
            Bitmap result = render();
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    result.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
                return file;
            } catch (IOException | NullPointerException e) {
                Log.e("FilterRenderer", "Could not save " + file, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                return;
            }
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            if (callback != null) {
                callback.onSaved(Uri.fromFile(file));
            }
        }
    }
}
