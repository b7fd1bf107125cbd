/*
 * Runs a full-screen, six-step tutorial for a first post, with each step a fragment in a
 * NonSwipeableViewpager. currentPage tracks the shown step. The next button advances only when
 * pageCompletion marks the current fragment's class as true, and on the last step it finishes. The
 * close button and the back key go back one step; on the first step they return to MainActivity
 * and reset the tutorial flags. onPageSelected updates the title, icons and next-button colour,
 * and hides the keyboard from the third step on.
 */
package com.velberia.dogether.createPost.todoTutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velberia.dogether.R;
import com.velberia.dogether.createPost.data.CreatePostState;
import com.velberia.dogether.createPost.todoTutorial.fragments.PostDateFragment;
import com.velberia.dogether.createPost.todoTutorial.fragments.PostDetailsFragment;
import com.velberia.dogether.createPost.todoTutorial.fragments.PostInterestFragment;
import com.velberia.dogether.createPost.todoTutorial.fragments.PostLocationFragment;
import com.velberia.dogether.createPost.todoTutorial.fragments.PostPrivacyFragment;
import com.velberia.dogether.createPost.todoTutorial.fragments.PostTitleFragment;
import com.velberia.dogether.customLibraries.customViewPager.NonSwipeableViewpager;
import com.velberia.dogether.dogetherHome.activities.BaseActivity;
import com.velberia.dogether.dogetherHome.activities.MainActivity;
import com.velberia.dogether.dogetherHome.adapters.CreatePostPagerAdapter;
import com.velberia.dogether.utils.AppUtils;
import com.velberia.dogether.utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

public class TodoTutorialActivity extends BaseActivity{

    /**
     * The pages change only through setCurrentItem calls in this class.
     */
    @BindView(R.id.todo_tutorial_viewpager)  NonSwipeableViewpager viewPager;

    CreatePostPagerAdapter pagerAdapter;

    @BindView(R.id.todo_tutorial_next_button) public ImageView nextButton;
    @BindView(R.id.todo_tutorial_toolbar_title) TextView titleTextView;
    @BindView(R.id.todo_tutorial_close_button) public ImageView closeButton;


    /**
     * The order here is the page index; it must line up with titles and with the position checks
     * in onPageSelected.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Indexed by page position in onPageSelected, so it needs one entry per fragment, six in all.
     */
    private String[] titles = new String[]{"#MyFirstTodo","Description", "Location", "Date", "Todo Category", "Privacy"};


    /**
     * Changed only by goToNextPage and goToPreviousPage, before setCurrentItem is called;
     * closeTutorial and moveToNextScreen decide what to do from it.
     */
    private int currentPage = 0;

    /**
     * Keyed by fragment class; nothing in this class adds entries, and a missing key counts as
     * incomplete.
     */
    public HashMap<Class,Boolean> pageCompletion = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate and setContentView, because it
        // cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_tutorial);
        ButterKnife.bind(this);
        setupViewPager();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        closeTutorial();
    }

    private void setupViewPager(){
        fragments.add(new PostTitleFragment());
        fragments.add(new PostDetailsFragment());
        fragments.add(new PostLocationFragment());
        fragments.add(new PostDateFragment());
        fragments.add(new PostInterestFragment());
        fragments.add(new PostPrivacyFragment());

        pagerAdapter = new CreatePostPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);

        // A limit of 7 is above the six pages, so all fragments stay alive and keep their input
        // while the user moves between steps.
        viewPager.setOffscreenPageLimit(7);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                titleTextView.setText(titles[position]);
                switch (position){
                    case 0:
                        // Page 0 shows the hide icon because close exits the tutorial there; every
                        // other page shows a back arrow because close goes back one step.
                        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.hide_white));
                        break;
                    default:
                        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.backarrow_white));
                        break;
                }

                // Only page 5 shows an upright tick; pages 0 to 4 reuse the back arrow turned 180
                // degrees to point forward.
                switch (position){
                    case 5:
                        nextButton.setImageDrawable(getResources().getDrawable(R.drawable.tick_large));
                        nextButton.setRotation(0);
                        break;
                    default:
                        nextButton.setImageDrawable(getResources().getDrawable(R.drawable.backarrow_white));
                        if(nextButton.getRotation()!=180)
                            nextButton.setRotation(180);
                        break;
                }





                // containsKey is checked first because get returns null for a missing class, and
                // unboxing that null would throw.
                if(pageCompletion.containsKey(fragments.get(position).getClass()) &&
                        pageCompletion.get(fragments.get(position).getClass())){
                    nextButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                }else{
                    nextButton.setBackgroundColor(getResources().getColor(R.color.grayDark));
                }

                // Positions 0 and 1 leave the keyboard as it is; from position 2 on, any open
                // keyboard is closed.
                if(position>1){
                    hideKeyboard();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            AppUtils.hideKeyboard(this,view);
        }
    }

    /**
     * Also reached from onBackPressed, so the back key and the close button behave the same way.
     */
    @OnClick(R.id.todo_tutorial_close_button) void closeTutorial(){

        if(currentPage==0){
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("cameFrom", "External");
            // With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task comes to the front
            // and receives the intent instead of a new instance being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            if (CreatePostState.pendingTutorial)
                CreatePostState.pendingTutorial = false;

            // All three session flags are reset to false when the tutorial is left from its first
            // page.
            SessionManager.getInstance(this).setTutorialCompleted(false);
            SessionManager.getInstance(this).setTutorialSkipped(false);
            SessionManager.getInstance(this).setPostTutorialPending(false);

            finish();
        }else{
            goToPreviousPage();
        }
    }

    private void goToPreviousPage(){
        try{
            // The pre-decrement updates currentPage before the pager moves; closeTutorial only
            // calls this when currentPage is above 0.
            viewPager.setCurrentItem(--currentPage);
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    @OnClick(R.id.todo_tutorial_next_button) public void moveToNextScreen(){
        // With six fragments, currentPage 5 finishes without checking pageCompletion.
        if(currentPage==fragments.size()-1){
            finish();
        }else {
            if(pageCompletion.containsKey(fragments.get(currentPage).getClass()) &&
                    pageCompletion.get(fragments.get(currentPage).getClass()))
            {
                goToNextPage();
            }
        }
    }

    /**
     * Unlike moveToNextScreen, this does not check pageCompletion, so callers can advance without
     * marking the page complete.
     */
    public void goToNextPage(){
        viewPager.setCurrentItem(++currentPage);
    }
}
