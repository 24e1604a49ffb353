package org.privevio.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.privevio.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's note, file and label tabs: pages the tab fragments as FilePagerAdapter does.
 */
public class HomePagerAdapter extends FilePagerAdapter {

    public HomePagerAdapter(FragmentManager fm, List<HomeFragment> listFragments, List<String> listTitles) {
        super(fm, new ArrayList<Fragment>(listFragments), listTitles);
    }
}
