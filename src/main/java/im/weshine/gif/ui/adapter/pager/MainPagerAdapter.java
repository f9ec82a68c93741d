package im.weshine.gif.ui.adapter.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import im.weshine.gif.ui.fragment.home.ActivitiesFragment;
import im.weshine.gif.ui.fragment.home.HomeFragment;

/**
 * The main screen's pages, one per bottom tab: the video feeds, then the activities.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> pages = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        pages.add(new HomeFragment());
        pages.add(new ActivitiesFragment());
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
