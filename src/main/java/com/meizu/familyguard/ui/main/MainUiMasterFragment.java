/*
 * Shows one page per relation user in a ViewPager fed by the activity-scoped
 * RelationPollViewModel. A header of two name and avatar-background slots cross-fades as the pages
 * scroll. onRelationsChanged creates the adapter on the first non-empty list, afterwards swaps in
 * each new list, and binds both header slots to the current page. onPageScrolled rebinds the slots
 * to the two pages being scrolled between and sets their alphas. Selecting a page reports its user
 * id to RelationPollViewModel, and a user chosen through FamilyGuardViewModel moves the pager to
 * that user.
 */
package com.meizu.familyguard.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.FamilyGuardViewModel;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.base.BaseFragment;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.relation.MasterAddSalveActivity;
import com.meizu.familyguard.ui.relation.RelationManagerActivity;
import com.meizu.flyme.guidepager.CirclePageIndicator;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.SystemBarUtils;
import com.meizu.flyme.policy.sdk.MainUiTracker;
import com.meizu.sceneinfo.R;

import java.util.List;

public class MainUiMasterFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Scoped to the activity, so it is shared with other fragments of the same activity and
     * outlives this fragment's view.
     */
    private RelationPollViewModel listViewModel;
    private ViewPager viewPager;
    private TextView nameText1;
    private TextView nameText2;
    private View avatarBackground1;
    private View avatarBackground2;
    /**
     * Holds a user chosen elsewhere to jump to. It is cleared as soon as it is read, so each
     * selection moves the pager once.
     */
    private LiveData<RelationUser> selectedUserLiveData;
    private FamilyGuardViewModel selectedUserViewModel;
    private CirclePageIndicator pageIndicator;
    private RelationPagerAdapter pagerAdapter;
    /**
     * Page whose pair is bound to the header slots; -1 forces a rebind on the next call to
     * onPageScrolled with a non-zero positionOffsetPixels.
     */
    private int currentPage = -1;
    /**
     * Null until onPrepareOptionsMenu runs, so onRelationsChanged checks for null before updating
     * it.
     */
    private MenuItem addMenuItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUiTracker.trackMasterPage();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        listViewModel = new ViewModelProvider(getActivity()).get(RelationPollViewModel.class);
        listViewModel.getRelationUsers().observe(getViewLifecycleOwner(), this::onRelationsChanged);

        selectedUserViewModel = new ViewModelProvider(getActivity()).get(FamilyGuardViewModel.class);
        selectedUserLiveData = selectedUserViewModel.getSelectedUser();
        selectedUserLiveData.observe(getViewLifecycleOwner(), this::onSelectedUserChanged);
    }

    private void onSelectedUserChanged(RelationUser u) {
        // Before the adapter exists the selection is left for onRelationsChanged, which reads it
        // when building the adapter.
        if (u == null || pagerAdapter == null) {
            return;
        }
        selectedUserViewModel.clearSelectedUser();
        int position = pagerAdapter.indexOfUser(u);
        // A user not in the list gives -1 and leaves the pager where it is.
        if (position != -1) {
            pageIndicator.setCurrentItem(position);
        }
    }

    /**
     * An empty list before the first page is ignored. Once the last child is removed, its page and
     * name go: the guardian stays signed in, so FamilyGuardViewModel keeps this home for the
     * account, empty as after signing in.
     */
    private void onRelationsChanged(List<RelationUser> relationUsers) {
        int userSize = relationUsers.size();
        if (userSize == 0) {
            // Without an adapter there is no page and no bound name to clear yet.
            if (pagerAdapter != null) {
                pagerAdapter.setUsers(relationUsers);
                nameText1.setText(null);
                nameText2.setText(null);
            }
            return;
        }
        // True only on the first non-empty list. Later lists reuse the adapter, and
        // getItemPosition decides which pages survive.
        boolean needInit = pagerAdapter == null;
        if (needInit) {
            pagerAdapter = new RelationPagerAdapter(getChildFragmentManager(), relationUsers);
            viewPager.setAdapter(pagerAdapter);
            //查看是否需要从选中头像跳转来
            int index = 0;
            if (selectedUserLiveData != null) {
                RelationUser selectUser = selectedUserLiveData.getValue();
                selectedUserViewModel.clearSelectedUser();
                if (selectUser != null) {
                    index = pagerAdapter.indexOfUser(selectUser);
                }
                // A selected user absent from the list falls back to page 0.
                if (index == -1) {
                    index = 0;
                }
            }
            pageIndicator.i(viewPager, index);
        } else {
            pagerAdapter.setUsers(relationUsers);
            // The indicator is relaid out so its dot count follows the new list size.
            pageIndicator.requestLayout();
        }

        final int index = viewPager.getCurrentItem();
        // For example, current item 3 after the list shrinks to 2 users moves the indicator to
        // page 1, and the header is not rebound in this branch.
        if (index >= userSize) {
            pageIndicator.setCurrentItem(userSize - 1);
        } else {
            // On first load, page 0 gets its selected relation id here from the first user's id.
            if (needInit) {
                if (index == 0) {
                    listViewModel.setSelectedRelationId(relationUsers.get(index).id);
                }
            }

            // Both slots get the same user, so the header shows the current user whichever slot is
            // opaque.
            final RelationUser relationUser = pagerAdapter.getUser(index);
            final RoleInfo roleInfo = pagerAdapter.getTheme(index);
            nameText1.setText(RelationUtils.getSlaveName(relationUser));
            avatarBackground1.setBackgroundResource(roleInfo.gradientRes);
            nameText2.setText(RelationUtils.getSlaveName(relationUser));
            avatarBackground2.setBackgroundResource(roleInfo.gradientRes);
        }

        // The indicator is hidden when there is a single page.
        pageIndicator.setVisibility(userSize > 1 ? View.VISIBLE : View.GONE);
        if (addMenuItem != null) {
            // For example, 6 users disable the add item and 5 keep it enabled.
            // onPrepareOptionsMenu applies the same limit.
            addMenuItem.setEnabled(userSize < 6);
        }
    }

    /**
     * With a non-zero positionOffsetPixels, slot 1 shows page position and slot 2 page position+1,
     * faded by positionOffset (0.3 gives alphas 0.7 and 0.3); both are rebound only when position
     * changes. With positionOffsetPixels zero, the more opaque
     * slot snaps to 1 and the other to 0.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffsetPixels != 0) {
            // Names and backgrounds are reset only once per drag between a pair of pages. Each
            // frame after that changes alpha alone.
            if (currentPage != position) {
                RelationUser theUser = pagerAdapter.getUser(position);
                RoleInfo theTheme = pagerAdapter.getTheme(position);

                RelationUser nextUser = pagerAdapter.getUser(position + 1);
                RoleInfo nextTheme = pagerAdapter.getTheme(position + 1);

                nameText1.setText(RelationUtils.getSlaveName(theUser));
                nameText2.setText(RelationUtils.getSlaveName(nextUser));
                avatarBackground1.setBackgroundResource(theTheme.gradientRes);
                avatarBackground2.setBackgroundResource(nextTheme.gradientRes);
                currentPage = position;
            }
            nameText1.setAlpha(1f - positionOffset);
            nameText2.setAlpha(positionOffset);
            avatarBackground1.setAlpha(1f - positionOffset);
            avatarBackground2.setAlpha(positionOffset);
        } else {
            if (currentPage == -1) {
                return;
            }
            // When scrolling settles, the slot that was more visible wins. For example, alphas 0.8
            // and 0.2 snap to 1 and 0.
            if (nameText1.getAlpha() > nameText2.getAlpha()) {
                nameText1.setAlpha(1f);
                nameText2.setAlpha(0f);
                avatarBackground1.setAlpha(1f);
                avatarBackground2.setAlpha(0f);
            } else {
                nameText1.setAlpha(0f);
                nameText2.setAlpha(1f);
                avatarBackground1.setAlpha(0f);
                avatarBackground2.setAlpha(1f);
            }
            // -1 makes the next drag rebind the slots.
            currentPage = -1;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // An idle pager also clears currentPage, so the next drag starts a fresh rebind even
            // without a zero-offset callback.
            currentPage = -1;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // getItemId(position) returns the user id of page position.
        listViewModel.setSelectedRelationId(pagerAdapter.getItemId(position));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main_ui_master, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The item is kept so that later list changes can enable or disable it without rebuilding
        // the menu.
        addMenuItem = menu.findItem(R.id.menu_add);
        List<RelationUser> listUsers = listViewModel.getRelationUsers().getValue();
        // A list that has not arrived yet counts as 0 users, which leaves the add item enabled.
        int nSize = listUsers == null ? 0 : listUsers.size();
        if (null != addMenuItem) {
            addMenuItem.setEnabled(nSize < 6);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_ui_master, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        // Keeps six pages on each side of the current one attached instead of destroying them.
        viewPager.setOffscreenPageLimit(6);
        final View header = view.findViewById(R.id.text1_container);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
        // Places the header below the status bar and gives it the action bar's height.
        int st = SystemBarUtils.getStatusBarHeight(getActivity());
        params.topMargin = st;
        params.height = SystemBarUtils.getActionBarHeight(getActivity());
        pageIndicator = view.findViewById(R.id.circle_page_indicator);
        nameText1 = view.findViewById(R.id.text1);
        nameText2 = view.findViewById(R.id.text2);
        avatarBackground1 = view.findViewById(R.id.avatar_background1);
        avatarBackground2 = view.findViewById(R.id.avatar_background2);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the fragment is paused and resumes in onResume.
        listViewModel.stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        listViewModel.startTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_add) {
            // Uses type 2, whereas the initial page opens the same activity with type 1.
            final Intent intent = MasterAddSalveActivity.createIntent(
                    AppContextHolder.getContext(), null, 2);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_manager) {
            final Intent intent = new Intent(AppContextHolder.getContext(), RelationManagerActivity.class);
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Wraps a page's fragment with the position and user it was created for, so getItemPosition
     * can tell whether that page still matches the list.
     */
    private static final class PagerEntry {
        final int position;
        final RelationUser user;

        Fragment fragment;

        PagerEntry(int p, RelationUser u) {
            position = p;
            user = u;
        }
    }

    /**
     * Hands the pager PagerEntry objects and unwraps them to fragments before each call into
     * FragmentPagerAdapter.
     */
    private static final class RelationPagerAdapter extends FragmentPagerAdapter {

        private List<RelationUser> users;

        RelationPagerAdapter(FragmentManager fm, List<RelationUser> us) {
            super(fm);
            users = us;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            PagerEntry entry = (PagerEntry) object;
            super.setPrimaryItem(container, position, entry.fragment);
        }

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        public int getItemPosition(Object object) {
            PagerEntry entry = (PagerEntry) object;
            // For example, an entry created at position 1 for user id 7 becomes POSITION_NONE when
            // position 1 now holds id 9 or the list has shrunk to one user, and the pager then
            // destroys and recreates that page.
            if (users != null && users.size() > entry.position
                    && users.get(entry.position).id == entry.user.id) {
                return POSITION_UNCHANGED;
            }
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelationUser u = users.get(position);
            PagerEntry entry = new PagerEntry(position, u);
            // FragmentPagerAdapter looks up a fragment tagged with getItemId(position) and reuses
            // it when found, calling getItem only otherwise.
            entry.fragment = (Fragment) super.instantiateItem(container, position);
            return entry;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return super.isViewFromObject(view, ((PagerEntry) object).fragment);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            PagerEntry entry = (PagerEntry) object;
            // A null entry passes a null fragment through to the superclass.
            super.destroyItem(container, position, entry == null ? null : entry.fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return MasterEntryFragment.newInstance(users.get(position));
        }

        /**
         * The user id, rather than the position, names each fragment's tag, so a user's fragment
         * is found again after the list reorders.
         */
        @Override
        public long getItemId(int position) {
            return users.get(position).id;
        }

        RelationUser getUser(int position) {
            return users.get(position);
        }

        int indexOfUser(RelationUser user) {
            // Matches by id, not by object identity, and returns -1 when no user matches.
            for (int i = 0; i < getCount(); i++) {
                if (users.get(i).id == user.id) {
                    return i;
                }
            }
            return -1;
        }

        RoleInfo getTheme(int position) {
            // The theme follows the user's roleType, so users with the same role share a gradient.
            return RoleInfo.forType(getUser(position).roleType);
        }

        void setUsers(List<RelationUser> us) {
            // Keeps the given list and notifies the pager, which then calls getItemPosition for
            // each page it holds.
            users = us;
            super.notifyDataSetChanged();
        }
    }

}
