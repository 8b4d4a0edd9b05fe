/*
 * Shows the entry screen for one relation: a collapsing app bar with a role avatar above a scroll
 * view clipped to rounded corners, and a child fragment chosen from the relation's status.
 * onCreate builds two view models: one scoped to this fragment from the relation in the arguments,
 * and one scoped to the activity that reports the selected relation id. onViewCreated sets up the
 * layout and then observes both. Each current-user value rebinds the avatar and replaces the child
 * fragment. Each selected-id value either cancels or schedules a delayed re-expansion of the app
 * bar through AutoCollapser. The current relation is saved with the instance state so that, on API
 * 33 and later, the avatar can be restored before LiveData delivers.
 */
package com.meizu.familyguard.ui.main;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.base.BaseFragment;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.common.RelationViewModelFactory;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.utils.FragmentOperationQueue;
import com.meizu.flyme.policy.sdk.AppLog;
import io.reactivex.Completable;
import java.util.Optional;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.SystemBarUtils;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.meizu.sceneinfo.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class MasterEntryFragment extends BaseFragment {
    private static final String RELATION_KEY = "relation_key";
    private static final String FG_MEC_FT_TAG = "MECF";
    private static final String MASTER_UN_CONFIRM_FT_TAG = "MasterEntryUnConfirmFragment";

    private CurrentUserViewModel relationViewModel;
    private RelationPollViewModel mainViewModel;
    private AutoCollapser autoCollapser;
    private AppBarLayout appBarLayout;
    private NestedScrollView scrollView;
    private ImageView avatarView;

    public MasterEntryFragment() {}

    /**
     * Fades the avatar out over the first four fifths of the app bar's collapse. Example: scroll
     * range 500 gives threshold 400, so offset -200 gives alpha 0.5 and offset -400 gives 0.
     * Offsets past -400 give negative values, which are clamped to 0; the log shows the unclamped
     * value.
     */
    private void updateAvatarAlpha(AppBarLayout layout, int verticalOffset) {
        float threshold = (float) layout.getTotalScrollRange() * 4.0f / 5.0F;
        float alpha = (threshold + (float) verticalOffset) / threshold;
        avatarView.setAlpha(Math.max(alpha, 0.0f));
        AppLog.log("MasterEntryFragment", "avatarView alpha = " + alpha);
    }

    public static MasterEntryFragment newInstance(RelationUser relation) {
        MasterEntryFragment fragment = new MasterEntryFragment();
        fragment.setArguments(RelationUtils.putRelation(new Bundle(), relation));
        return fragment;
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_master_entry, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        //save the relation so the avatar can be restored when the fragment is recreated
        LiveData<RelationUser> relationData = relationViewModel != null ? relationViewModel.getCurrentUser() : null;
        if (relationData == null) return;
        RelationUser relationUser = relationData.getValue();
        outState.putParcelable(RELATION_KEY, relationUser);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int rightSpaceHeight = SystemBarUtils.getStatusBarHeight(getActivity());
        int titleBarHeight = SystemBarUtils.getActionBarHeight(getActivity());
        View collapsingToolBarLayout = view.findViewById(R.id.collapsing_tool_bar_layout);
        // The collapsed bar stops at status bar height plus action bar height, so the title area
        // stays clear of the status bar.
        int minHeight = rightSpaceHeight + titleBarHeight;
        collapsingToolBarLayout.setMinimumHeight(minHeight);
        // avatar image layout top margin equals the collapsingToolBarLayout minimum height
        avatarView = view.findViewById(R.id.avatar);
        ((ViewGroup.MarginLayoutParams) avatarView.getLayoutParams()).topMargin = minHeight;

        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        // The listener's parameter shadows the appBarLayout field; both refer to the same view.
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> { updateAvatarAlpha(appBarLayout, verticalOffset); });

        ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Context context = view.getContext();
                final int radius = context.getResources().getDimensionPixelOffset(R.dimen.fg_main_content_corner);
                int outLineLPadding = context.getResources().getDimensionPixelOffset(R.dimen.mz_list_item_content_padding_left);
                int outLineRPadding = context.getResources().getDimensionPixelOffset(R.dimen.mz_list_item_content_padding_right);
                // Insets the clip rectangle by the list item paddings but keeps the full height.
                // Example: width 1080 with paddings of 48 each gives a rounded rect from x 48 to
                // 1032.
                outline.setRoundRect(outLineLPadding, 0, view.getWidth() - outLineRPadding, view.getHeight(), radius);
            }
        };
        scrollView = view.findViewById(R.id.scroll_view);
        scrollView.setOutlineProvider(outlineProvider);
        // Without clipToOutline the outline only shapes the shadow, and the content would not get
        // rounded corners.
        scrollView.setClipToOutline(true);

        // Must be built after appBarLayout and scrollView are assigned, because the selected-id
        // observer below may call updateAutoCollapse as soon as it is registered.
        autoCollapser = new AutoCollapser(appBarLayout, scrollView);

        relationViewModel.getCurrentUser().observe(getViewLifecycleOwner(), this::bindRelationUser);
        mainViewModel.getSelectedRelationId().observe(getViewLifecycleOwner(), (Long it) -> updateAutoCollapse(it));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        //restore the avatar of the saved relation type after the fragment is recreated,
        // so that the avatar can display immediately
        if (savedInstanceState != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            RelationUser relationUser = savedInstanceState.getParcelable(RELATION_KEY, RelationUser.class);
            if (relationUser == null) return;
            RoleInfo roleInfo = RoleInfo.forType(relationUser.type);
            if (roleInfo.drawableRes != 0) {
                avatarView.setImageResource(roleInfo.drawableRes);
            } else {
                avatarView.setImageDrawable(null);
            }
        }
    }

    /**
     * Null values are ignored. The avatar is set first, then one child fragment goes into
     * R.id.container: MasterEntryContentFragment when relationUser.status is 1, and
     * MasterEntryUnConfirmFragment otherwise.
     */
    private void bindRelationUser(RelationUser relationUser) {
        if (relationUser == null) {
            return;
        }

        RoleInfo roleInfo = RoleInfo.forType(relationUser.type);

        AppLog.log("MasterEntryFragment", "relationUser.type = " + relationUser.type + " roleResource.drawable = " + roleInfo.drawableRes);

        if (roleInfo.drawableRes != 0) {
            avatarView.setImageResource(roleInfo.drawableRes);
        } else {
            avatarView.setImageDrawable(null);
        }

        // The child fragment is chosen again on every emission, so a status change swaps the
        // content in place.
        if (relationUser.status == 1) {
            FragmentOperationQueue.builder(getChildFragmentManager())
                    .replace(FG_MEC_FT_TAG, R.id.container, () -> MasterEntryContentFragment.newInstance(relationUser))
                    .build().commit();
        } else {
            FragmentOperationQueue.builder(getChildFragmentManager())
                    .replace(MASTER_UN_CONFIRM_FT_TAG, R.id.container, () -> MasterEntryUnConfirmFragment.newInstance(relationUser))
                    .build().commit();
        }
    }

    private void updateAutoCollapse(long relationId) {
        // If the selected relation is this fragment's own, any pending expand is cancelled so the
        // page the user is viewing is not reset.
        long currentId = relationViewModel.getRelationUser().id;
        if(currentId == relationId) {
            autoCollapser.cancel();
        } else {
            // When the bar is fully expanded its bottom equals its height, so a non-zero offset
            // means it is partly collapsed. Example: height 600 and bottom 400 give offset 200,
            // which schedules an expand.
            int offset = appBarLayout.getHeight() - appBarLayout.getBottom();
            if (offset != 0 || scrollView.getScrollY() != 0) {
                autoCollapser.schedule();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelationUser relationUser = RelationUtils.getRelationFromBundle(getArguments());
        relationViewModel = new ViewModelProvider(this, new RelationViewModelFactory(relationUser)).get(CurrentUserViewModel.class);

        // Scoped to the activity, so the selected relation id is shared with other fragments of
        // the same activity.
        mainViewModel = new ViewModelProvider(getActivity()).get(RelationPollViewModel.class);
    }

    /**
     * Holds the views only through weak references, so a pending timer does not keep them
     * reachable. expandAppBar skips any view that has already been collected.
     */
    private static class AutoCollapser {
        private final WeakReference<AppBarLayout> layoutRef;
        private final WeakReference<NestedScrollView> scrollViewRef;
        /**
         * Empty until the first schedule; later it keeps the last timer's Disposable even after
         * disposal.
         */
        private Optional<Disposable> disposable = Optional.empty();

        AutoCollapser(AppBarLayout layout, NestedScrollView scrollView) {
            layoutRef = new WeakReference<>(layout);
            scrollViewRef = new WeakReference<>(scrollView);
        }

        /**
         * Expands the app bar and scrolls the content back to the top.
         */
        private void expandAppBar() throws Exception {
            AppBarLayout layout = layoutRef.get();
            NestedScrollView scrollView = scrollViewRef.get();
            if (layout != null) {
                layout.setExpanded(true);
            }
            if (scrollView != null) {
                scrollView.scrollTo(0, 0);
            }
        }

        /**
         * Runs expandAppBar after a 300 ms delay.
         */
        void schedule() {
            // Disposes any earlier timer first, so rapid calls restart the 300 ms wait and leave
            // only one expand pending.
            cancel();
            // Completable.timer runs on RxJava's computation scheduler; observeOn moves the
            // callback to the main thread because it touches views.
            disposable = Optional.of(Completable.timer(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> expandAppBar(), ErrorConsumer.defaultHandler())
            );
        }

        void cancel() {
            // Disposing an RxJava Disposable that has already finished or been disposed has no
            // effect, so repeated calls are harmless.
            disposable.ifPresent(Disposable::dispose);
        }
    }
}
