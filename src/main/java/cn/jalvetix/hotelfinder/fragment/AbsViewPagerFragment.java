/*
 * Contract for view-pager page fragments: a page index and hooks to add and remove touch views.
 */
package cn.jalvetix.hotelfinder.fragment;

import android.support.v4.app.Fragment;

public abstract class AbsViewPagerFragment extends Fragment {

    public abstract int getIndex();
    
    public abstract void addTouchViews();
    
    public abstract void removeTouchViews();
}
