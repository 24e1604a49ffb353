/*
 * Backs a pager with a caller-owned list of fragments, one per page, plus a parallel list of
 * titles. When a page comes into range the fragment the base class returns is shown; when it
 * leaves range the fragment at that index is only hidden, so it stays in the FragmentManager with
 * its state.
 */
package org.privevio.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 历史界面PageFragmentAdapter
 */
public class HistoryPagerAdapter extends FragmentPagerAdapter{

    private List<Fragment> listFragments;// 每个Fragment对应一个Page
    private List<String> listTitles;
    private FragmentManager fm;

    public HistoryPagerAdapter(FragmentManager fm, List<Fragment> listFragments, List<String> listTitles) {
        super(fm);
        this.fm = fm;
        this.listFragments = listFragments;
        this.listTitles = listTitles;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("tag",listTitles.get(position));
        listFragments.get(position).setArguments(bundle);
        return listFragments.get(position);
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // commitAllowingStateLoss lets the show or hide go through even after the host's state has
        // been saved, at the cost of that change not being restored.
        fm.beginTransaction().show(fragment).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = listFragments.get(position);
        fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps the index, e.g. position 3 with two titles gives title 1.
        return listTitles.get(position % listTitles.size());
    }

    @Override
    public int getCount() {
        return listFragments.size();
    }
}
