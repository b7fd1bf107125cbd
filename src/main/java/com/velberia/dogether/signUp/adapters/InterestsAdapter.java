/*
 * Feeds a grid of interest-category cells. The context-only constructor injects daoSession and
 * loads every stored category in ascending Order, and cells show a tick and a background colour
 * from SessionState.selectedInterestIds. The list constructor shows the given list with the
 * checkbox hidden. Cells are reused through convertView.
 */
package com.velberia.dogether.signUp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.session.SessionState;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.InterestCategory;
import com.velberia.dogether.hive.InterestCategoryDao;

import java.util.List;

import javax.inject.Inject;

/**
 * The grid of interest categories. Built with a context alone it shows every stored category, ticked
 * when its id is in SessionState.selectedInterestIds; built with a list it only shows that list.
 */
public class InterestsAdapter extends BaseAdapter {

    @Inject
    DaoSession daoSession;

    private final Context context;
    private final List<InterestCategory> categories;
    /**
     * Fixed for each adapter, so a recycled cell always goes back into the same mode.
     */
    private final boolean selectable;

    public InterestsAdapter(Context context) {
        this.context = context;
        ((DogetherApplication) context.getApplicationContext()).getAppComponent().inject(this);
        this.categories = daoSession.getInterestCategoryDao().queryBuilder()
                .orderAsc(InterestCategoryDao.Properties.Order).list();
        this.selectable = true;
    }

    /**
     * This mode skips injection, so daoSession stays unset and is not used.
     */
    public InterestsAdapter(List<InterestCategory> categories, Context context) {
        this.context = context;
        this.categories = categories;
        this.selectable = false;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid instead of an error.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public InterestCategory getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categories.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.interests_grid_item, parent, false);
        InterestCategory category = getItem(position);
        TextView name = (TextView) cell.findViewById(R.id.interests_category_item_name);
        ImageView checkbox = (ImageView) cell.findViewById(R.id.interest_category_checkbox);
        name.setText(category.getName());
        if (selectable) {
            // The selection is read again on each getView, so after the set changes, a
            // notifyDataSetChanged redraws the ticks.
            boolean selected = SessionState.selectedInterestIds.contains(category.getId());
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setImageResource(selected ? R.drawable.interest_selected : R.drawable.interest_unselected);
            // Both the tick image and the background are set in each case, so a recycled cell
            // never keeps the previous cell's state.
            name.setBackgroundColor(Color.parseColor(selected ? "#4DC12B39" : "#00000000"));
        } else {
            // Hidden with GONE, so in list mode the name takes the space the checkbox would use.
            checkbox.setVisibility(View.GONE);
        }
        return cell;
    }
}
