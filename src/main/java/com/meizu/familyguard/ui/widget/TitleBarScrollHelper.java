/*
 * Switches an ActionBar's background between a plain drawable and one with a bottom divider as a
 * RecyclerView scrolls, by keeping a running sum of vertical scroll deltas in scrollOffset.
 * attachListeners registers an attach-state listener that zeroes that sum whenever the view is
 * attached or detached. For a RecyclerView target it also registers a scroll listener that
 * compares the sum with 20 on every scroll event. For any other view type only the attach-state
 * listener is added.
 */
package com.meizu.familyguard.ui.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.sceneinfo.R;

import flyme.support.v7.app.ActionBar;

public class TitleBarScrollHelper<T extends View> {
    private T targetView;
    private ActionBar actionBar;
    /**
     * Net vertical distance reported by onScrolled since the last attach or detach; it is not read
     * from the view, so it only tracks scrolls seen by this helper.
     */
    private int scrollOffset = 0;

    public TitleBarScrollHelper(T targetView, ActionBar actionBar) {
        this.targetView = targetView;
        this.actionBar = actionBar;
    }

    public void resetOffsetOnAttach(){
        scrollOffset = 0;
    }
    public void resetOffsetOnDetach(){
        scrollOffset = 0;
    }

    /**
     * Each call registers a new pair of listeners rather than replacing earlier ones, so call it
     * once per helper.
     */
    public void attachListeners(){
        targetView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

                resetOffsetOnAttach();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                resetOffsetOnDetach();
            }
        });
        if(targetView instanceof RecyclerView){
            ((RecyclerView) targetView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The drawable is loaded through the application context from
                    // AppContextHolder, not the target view's own context.
                    Context c = AppContextHolder.getContext();
                    // Example: deltas of 12 then 10 make 22, which is at least 20, so the divider
                    // background is set; scrolling back up by 5 makes 17 and the plain background
                    // returns. The background is set again on every scroll event, not just when
                    // the threshold is crossed.
                    scrollOffset += dy;
                    if(scrollOffset >= 20){
                        actionBar.setBackgroundDrawable(c.getDrawable(R.drawable.mz_titlebar_background_bottom_divide_white));
                    }else {
                        actionBar.setBackgroundDrawable(c.getDrawable(R.drawable.mz_titlebar_background_bottom_white));
                    }
                }
            });
        }else if(targetView instanceof RecyclerView){
            ((RecyclerView) targetView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    Context c = AppContextHolder.getContext();
                    scrollOffset += dy;
                    if(scrollOffset >= 20){
                        actionBar.setBackgroundDrawable(c.getDrawable(R.drawable.mz_titlebar_background_bottom_divide_white));
                    }else {
                        actionBar.setBackgroundDrawable(c.getDrawable(R.drawable.mz_titlebar_background_bottom_white));
                    }
                }
            });
        }
    }
}
