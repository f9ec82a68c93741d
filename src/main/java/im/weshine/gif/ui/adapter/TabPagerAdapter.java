package im.weshine.gif.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import im.weshine.gif.bean.TabItem;
import im.weshine.gif.ui.fragment.WebFragment;

/**
 * Tabs of web pages, one per {@link TabItem}.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<TabItem> items = new ArrayList<>();
    private WebFragment currentFragment;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<TabItem> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return WebFragment.newInstance(items.get(position).path);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).name;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (WebFragment) object;
    }

    public WebFragment getCurrentFragment() {
        return currentFragment;
    }
}
