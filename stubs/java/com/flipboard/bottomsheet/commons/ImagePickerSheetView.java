/*
 * Stand-in for Flipboard's bottomsheet-commons ImagePickerSheetView, which the registry does not
 * serve. A sheet view with a title over a grid of tiles: a camera tile, a picker (gallery) tile,
 * then the device's most recent images from MediaStore, whose thumbnails the caller's
 * ImageProvider loads. Tapping a tile tells the OnTileSelectedListener.
 */
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerSheetView extends LinearLayout {

    public interface ImageProvider {
        void onProvideImage(ImageView imageView, Uri imageUri, int size);
    }

    public interface OnTileSelectedListener {
        void onTileSelected(ImagePickerTile selectedTile);
    }

    public static class ImagePickerTile {
        static final int IMAGE = 1;
        static final int CAMERA = 2;
        static final int PICKER = 3;

        private final int kind;
        private final Uri imageUri;

        ImagePickerTile(int kind, Uri imageUri) {
            this.kind = kind;
            this.imageUri = imageUri;
        }

        public boolean isImageTile() {
            return kind == IMAGE;
        }

        public boolean isCameraTile() {
            return kind == CAMERA;
        }

        public boolean isPickerTile() {
            return kind == PICKER;
        }

        public Uri getImageUri() {
            return imageUri;
        }
    }

    public static class Builder {
        private final Context context;
        private int maxItems = 25;
        private boolean showCamera;
        private boolean showPicker;
        private ImageProvider imageProvider;
        private OnTileSelectedListener listener;
        private String title;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMaxItems(int maxItems) {
            this.maxItems = maxItems;
            return this;
        }

        public Builder setShowCameraOption(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public Builder setShowPickerOption(boolean showPicker) {
            this.showPicker = showPicker;
            return this;
        }

        public Builder setImageProvider(ImageProvider imageProvider) {
            this.imageProvider = imageProvider;
            return this;
        }

        public Builder setOnTileSelectedListener(OnTileSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ImagePickerSheetView create() {
            return new ImagePickerSheetView(this);
        }
    }

    private final List<ImagePickerTile> tiles = new ArrayList<>();

    ImagePickerSheetView(final Builder builder) {
        super(builder.context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96,
                getResources().getDisplayMetrics());
        int padding = size / 6;

        TextView titleView = new TextView(builder.context);
        titleView.setText(builder.title);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView);

        if (builder.showCamera) tiles.add(new ImagePickerTile(ImagePickerTile.CAMERA, null));
        if (builder.showPicker) tiles.add(new ImagePickerTile(ImagePickerTile.PICKER, null));
        for (Uri uri : recentImages(builder.context, builder.maxItems)) {
            tiles.add(new ImagePickerTile(ImagePickerTile.IMAGE, uri));
        }

        GridView grid = new GridView(builder.context);
        grid.setColumnWidth(size);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return tiles.size();
            }

            @Override
            public Object getItem(int position) {
                return tiles.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImagePickerTile tile = tiles.get(position);
                if (tile.isImageTile()) {
                    ImageView imageView = new ImageView(parent.getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(new GridView.LayoutParams(LayoutParams.MATCH_PARENT, size));
                    if (builder.imageProvider != null) {
                        builder.imageProvider.onProvideImage(imageView, tile.getImageUri(), size);
                    }
                    return imageView;
                }
                TextView label = new TextView(parent.getContext());
                label.setText(tile.isCameraTile() ? "Camera" : "Gallery");
                label.setGravity(Gravity.CENTER);
                label.setTextColor(Color.WHITE);
                label.setBackgroundColor(tile.isCameraTile() ? Color.rgb(0x37, 0x47, 0x4f) : Color.rgb(0x45, 0x5a, 0x64));
                label.setLayoutParams(new GridView.LayoutParams(LayoutParams.MATCH_PARENT, size));
                return label;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (builder.listener != null) {
                    builder.listener.onTileSelected(tiles.get(position));
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, size * 3));
    }

    /** File URIs of the newest images on the device, at most max of them. */
    private static List<Uri> recentImages(Context context, int max) {
        List<Uri> uris = new ArrayList<>();
        Cursor cursor = null;
        // A query that fails, for example without storage permission, yields no image tiles here,
        // whereas the library's create() throws when READ_EXTERNAL_STORAGE has not been granted.
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext() && uris.size() < max) {
                String path = cursor.getString(0);
                if (path != null) {
                    uris.add(Uri.fromFile(new File(path)));
                }
            }
        } catch (RuntimeException e) {
            // no readable media store: only the camera and picker tiles are offered
        } finally {
            if (cursor != null) cursor.close();
        }
        return uris;
    }
}
