package com.velberia.dogether.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Loads images from files at the size they are shown, and prepares camera pictures and notification
 * icons.
 */
public final class ImageUtils {

    private static final int LARGE_ICON_SIZE = 192;

    private ImageUtils() {
    }

    /** The image at path, scaled down to about the screen's width. */
    public static Bitmap loadBitmap(Context context, String path) {
        return decode(path, context.getResources().getDisplayMetrics().widthPixels);
    }

    /** A square thumbnail of the image at path. */
    public static Bitmap loadThumbnail(Context context, String path, int size) {
        Bitmap bitmap = decode(path, size);
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, size, size);
    }

    /** A camera picture turned upright and compressed again, ready to be written to file. */
    public static byte[] processImage(Context context, byte[] jpeg, File file) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return jpeg;
        }
        int degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A notification's large icon cut square from image; null stays null. */
    public static Bitmap getLargeIcon(Bitmap image) {
        return image == null ? null : ThumbnailUtils.extractThumbnail(image, LARGE_ICON_SIZE, LARGE_ICON_SIZE);
    }

    private static Bitmap decode(String path, int targetWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (targetWidth > 0 && options.outWidth / (sampleSize * 2) >= targetWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
