/*
 * Pager screen for the user's own data. It supplies three tab titles from string resources
 * (favorites, reservations and account info), while the fragment list it returns is empty and the
 * header hook does nothing.
 */
package cn.jalvetix.hotelfinder.activity;

import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.fragment.AbsViewPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class MyFinderInfoActivity extends BasePagerActivity {

    private static final String TAG = MyFinderInfoActivity.class.getSimpleName();

    @Override
    protected void initHeaderView() {

    }

    @Override
    protected List<AbsViewPagerFragment> getPagerViewFragmentList() {
        List<AbsViewPagerFragment> viewPagerFragments = new ArrayList<AbsViewPagerFragment>();

        return viewPagerFragments;
    }

    @Override
    protected List<String> getPagerViewTitles() {
        List<String> titles = new ArrayList<String>();
        String favor = getString(R.string.favor_title);
        String reservation = getString(R.string.reservation_title);
        String acountInfo = getString(R.string.title_account_info);
        titles.add(favor);
        titles.add(reservation);
        titles.add(acountInfo);
        return titles;
    }
}
