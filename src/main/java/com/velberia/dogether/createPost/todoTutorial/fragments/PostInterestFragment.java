package com.velberia.dogether.createPost.todoTutorial.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.velberia.dogether.R;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.createPost.todoTutorial.TodoTutorialActivity;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.InterestCategory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PostInterestFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {

    @BindView(R.id.todo_tutorial_text_field)
    TextView texField;

    @Inject
    DaoSession component;

    private Unbinder unbinder;
    private List<InterestCategory> interests = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_todo_tutorial_interest, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        ((DogetherApplication) getActivity().getApplication()).getAppComponent().inject(this);
        // This first load is replaced by the reload in selectInterests, so the menu reflects the
        // rows as they are at tap time.
        interests = component.getInterestCategoryDao().loadAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private TodoTutorialActivity getTutorialActivity() {
        return (TodoTutorialActivity) getActivity();
    }

    @OnClick(R.id.todo_tutorial_text_field)
    void selectInterests() {
        PopupMenu popup = new PopupMenu(getContext(), texField);
        interests = component.getInterestCategoryDao().loadAll();
        popup.setGravity(Gravity.BOTTOM);
        Menu menu = popup.getMenu();
        for (InterestCategory def : interests) {
            // Each category becomes an item in group 1, with the category id as its item id and
            // the category's order value as its position. Both values are narrowed to int.
            // onMenuItemClick reads the id back as categoryId.
            menu.add(1, def.getId().intValue(), def.getOrder().intValue(), def.getName());
        }
        popup.show();
        popup.setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        texField.setText(item.getTitle());
        // getItemId returns the category id given to menu.add when the menu was built.
        CreatePostState.categoryId = item.getItemId();
        CreatePostState.categoryName = item.getTitle().toString();

        getTutorialActivity().nextButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        getTutorialActivity().pageCompletion.put(this.getClass(), true);

        return true;
    }

}
