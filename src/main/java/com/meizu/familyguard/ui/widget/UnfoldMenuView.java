/*
 * A title-bar widget with a title and an arrow that, when clicked, opens a PopupMenu anchored to
 * the activity's action bar and turns the arrow 180 degrees. Picking an item only records it in
 * currentMenuItem. The outside listener is called when the collapse animation ends, and that
 * animation starts when the popup dismisses. So the listener gets whichever item was last
 * recorded, or last set through setCurrentMenuItem, even when the popup closed without a new pick.
 * release dismisses the popup and stops both animations before the view is dropped.
 */
package com.meizu.familyguard.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.PathInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.meizu.common.util.ReflectUtils;
import com.meizu.sceneinfo.R;

import java.lang.reflect.InvocationTargetException;

/**
 * Only a (Context, int) constructor exists, so this view is built in code rather than inflated
 * from XML.
 */
@SuppressLint("ViewConstructor")
public class UnfoldMenuView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private int menuResId;
    private ImageView arrowView;
    private TextView titleView;
    private PopupMenu popupMenu;
    /**
     * Set only in onClick and cleared only in the callback passed to setOnDismissListener(...), so
     * clicks made while it is true are ignored.
     */
    private boolean expanded;
    /**
     * Expand turns the arrow from 0 to 180 degrees; collapse continues from 180 to 360, which
     * looks the same as the starting pose.
     */
    private RotateAnimation expandAnimation, collapseAnimation;
    /**
     * Must be set before the popup first dismisses, because the collapse animation's end callback
     * calls it without a null check.
     */
    private UnfoldMenuItemListener menuItemClickListener;
    /**
     * Last item picked in the popup or set from outside; it is null until one of those happens.
     */
    private MenuItem currentMenuItem;

    public UnfoldMenuView(Context context, int menuResId) {
        super(context);
        init(context, menuResId);
    }

    private void init(Context context, int menuResId) {
        this.context = context;
        this.menuResId = menuResId;
        // Inflating with this as the root attaches the layout's children directly to this
        // RelativeLayout, so the arrow and title are found on it.
        View view = inflate(context, R.layout.us_actionbar_view_unfold, this);
        arrowView = view.findViewById(R.id.arrow);
        titleView = view.findViewById(R.id.title);
        initPopupMenu();
        initAnimations();
        setOnClickListener(this);
    }

    private void initAnimations() {
        expandAnimation = createRotateAnimation(true);
        collapseAnimation = createRotateAnimation(false);
        collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs after every collapse, including a dismissal with no selection, such as a
                // tap outside the popup.
                menuItemClickListener.onMenuItemClick(currentMenuItem);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initPopupMenu() {
        // The context must be a flyme.support.v7.app.AppCompatActivity holding an R.id.action_bar view, or this
        // cast throws ClassCastException.
        popupMenu = new PopupMenu(context, ((flyme.support.v7.app.AppCompatActivity) context).findViewById(R.id.action_bar), Gravity.END);
        // The same Menu object is returned by getMenu, so callers can edit the items after
        // construction.
        popupMenu.getMenuInflater().inflate(menuResId, popupMenu.getMenu());
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // Clearing the flag here, not in onClick, keeps further clicks ignored until the
                // popup is actually closed.
                expanded = false;
                arrowView.startAnimation(collapseAnimation);
            }
        });

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                currentMenuItem = item;
                // Returning true consumes the click; the outside listener is deferred until the
                // collapse animation ends.
                return true;
            }
        });
    }

    /**
     * Both rotations pivot on the view's centre (0.5 of its own width and height), last 330 ms,
     * and keep their end angle through fillAfter, so the arrow stays turned between clicks.
     */
    private RotateAnimation createRotateAnimation(boolean isExpand) {
        RotateAnimation animation;
        if (isExpand) {
            animation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            animation = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        animation.setDuration(330);
        animation.setFillAfter(true);
        animation.setInterpolator(new PathInterpolator(0.33f, 0f, 0.1f, 1f));
        return animation;
    }

    public Menu getMenu() {
        return popupMenu.getMenu();
    }

    /**
     * Call when the view is no longer needed; afterwards no popup is left open and no arrow
     * animation is left running.
     */
    public void release() {
        popupMenu.dismiss();
        expandAnimation.cancel();
        collapseAnimation.cancel();
        // 通过反射清空RelativeLayout内部的mGraph
        try {
            Object graph = ReflectUtils.forClass(RelativeLayout.class).field("mGraph").get(this);
            ReflectUtils.forClass(graph.getClass()).method("clear").invoke(graph);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            // A failed lookup is only printed; the earlier teardown steps have already run.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // The arrow animation and the popup start together; the flag is set after show so later
        // clicks do nothing while it is open.
        if(!expanded) {
            arrowView.startAnimation(expandAnimation);
            popupMenu.show();
            expanded = true;
        }
    }

    /**
     * Sets the item handed to the listener on the next collapse, unless the user picks another
     * item first.
     */
    public void setCurrentMenuItem(MenuItem currentMenuItem) {
        this.currentMenuItem = currentMenuItem;
    }

    public void setOnMenuItemClickListener(UnfoldMenuItemListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public interface UnfoldMenuItemListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
