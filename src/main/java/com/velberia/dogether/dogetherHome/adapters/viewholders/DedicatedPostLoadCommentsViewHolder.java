/*
 * Shows the "load more comments" row of a post's detail list. When the row is tapped, it asks the
 * adapter to open the comments dialog after a fixed delay. setAdapter must be called before any
 * tap, because the delayed task calls the adapter directly.
 */
package com.velberia.dogether.dogetherHome.adapters.viewholders;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velberia.dogether.R;
import com.velberia.dogether.dogetherHome.adapters.DedicatedPostAdapter;
import com.velberia.dogether.utils.AppUtils;

public class DedicatedPostLoadCommentsViewHolder extends BaseViewHolder{
    @BindView(R.id.dedicated_load_more_comments)
    public TextView loadMoreCommentsText;

    private DedicatedPostAdapter adapter;

    public DedicatedPostLoadCommentsViewHolder(View view, Context context){ super(view, context);
        ButterKnife.bind(this, view);
    }

    public void setAdapter(DedicatedPostAdapter adapter) {
        this.adapter = adapter;
    }

    @OnClick(R.id.dedicated_load_more_comments)
    void onLoadMoreClicked(){
        // The wait is AppUtils.LOAD_MORE_DELAY milliseconds; the Handler attaches to the calling
        // thread's Looper, which is the UI thread for click callbacks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.showCommentsDialog();
            }
        }, AppUtils.LOAD_MORE_DELAY);
    }
}
