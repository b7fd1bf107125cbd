package com.velberia.dogether.customLibraries.headerGridView;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.velberia.dogether.hive.InterestCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header rows above its items. Each header spans the full width and takes one
 * row, that is numColumns positions: the header at the first, invisible fillers at the rest.
 * Headers are added before setAdapter. getAdapter() returns the HeaderItemAdapter that wraps the
 * given adapter; item clicks report positions that count the header positions.
 */
public class HeaderGridView extends GridView {

    private final List<View> headerViews = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds a full-width row above the items. Call it before setAdapter. */
    public void addHeaderView(View view) {
        FullWidthLayout container = new FullWidthLayout(getContext());
        container.addView(view);
        headerViews.add(container);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderItemAdapter) {
            ((HeaderItemAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        HeaderItemAdapter wrapper = new HeaderItemAdapter(headerViews, adapter);
        int columns = getNumColumns();
        if (columns > 0) wrapper.setNumColumns(columns);
        super.setAdapter(wrapper);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto-fit columns the count is known only after measuring.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderItemAdapter && getNumColumns() > 0) {
            ((HeaderItemAdapter) adapter).setNumColumns(getNumColumns());
        }
    }

    /** Holds a header and measures it across the whole grid, not one column. */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0),
                    MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
        }
    }

    /**
     * Puts the header rows in front of the wrapped adapter's items.
     */
    public static class HeaderItemAdapter implements WrapperListAdapter {

        private final List<View> headers;
        private final ListAdapter adapter;
        private final DataSetObservable observable = new DataSetObservable();
        private int numColumns = 1;

        public HeaderItemAdapter(List<View> headers, ListAdapter adapter) {
            this.headers = headers;
            this.adapter = adapter;
        }

        void setNumColumns(int numColumns) {
            if (numColumns >= 1 && this.numColumns != numColumns) {
                this.numColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        /** The positions that the header rows take. */
        private int getHeaderPositions() {
            return headers.size() * numColumns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return getHeaderPositions() + (adapter != null ? adapter.getCount() : 0);
        }

        @Override
        public Object getItem(int position) {
            int itemPosition = position - getHeaderPositions();
            if (itemPosition < 0 || adapter == null) return null;
            return adapter.getItem(itemPosition);
        }

        /** The interest category at a grid position, counting the header positions. */
        public InterestCategory getCategory(int position) {
            return (InterestCategory) getItem(position);
        }

        @Override
        public long getItemId(int position) {
            int itemPosition = position - getHeaderPositions();
            if (itemPosition < 0 || adapter == null) return -1;
            return adapter.getItemId(itemPosition);
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerPositions = getHeaderPositions();
            if (position >= headerPositions) {
                return adapter.getView(position - headerPositions, convertView, parent);
            }
            View header = headers.get(position / numColumns);
            if (position % numColumns == 0) {
                return header;
            }
            // The rest of a header row: invisible fillers as tall as the header.
            View filler = convertView != null ? convertView : new View(parent.getContext());
            filler.setVisibility(View.INVISIBLE);
            filler.setMinimumHeight(header.getHeight());
            return filler;
        }

        @Override
        public int getItemViewType(int position) {
            int itemPosition = position - getHeaderPositions();
            if (itemPosition < 0 || adapter == null) return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            return adapter.getItemViewType(itemPosition);
        }

        @Override
        public int getViewTypeCount() {
            return adapter != null ? adapter.getViewTypeCount() : 1;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return headers.isEmpty() && (adapter == null || adapter.areAllItemsEnabled());
        }

        @Override
        public boolean isEnabled(int position) {
            int headerPositions = getHeaderPositions();
            if (position < headerPositions) {
                // The header itself can be tapped, its fillers not.
                return position % numColumns == 0;
            }
            return adapter.isEnabled(position - headerPositions);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
            if (adapter != null) adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
            if (adapter != null) adapter.unregisterDataSetObserver(observer);
        }
    }
}
