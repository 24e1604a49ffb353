/*
 * Supplies ViewPager2 pages from a list of fragments, one page per entry. The page count and each
 * page's fragment both read that same list, and each page returns the stored instance at its
 * index.
 */
package cn.cytara.word.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class DocPagerAdapter extends FragmentStateAdapter {
    public List<Fragment> fragments;

    public DocPagerAdapter(FragmentActivity fragmentActivity,List<Fragment> lists) {
        super(fragmentActivity);
        this.fragments =lists;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
