/*
 * Supplies the tutorial pager with one TutorialFragment per position, shifting zero-based
 * positions to page numbers. With a count of 5, positions 0 to 4 become pages 1 to 5; larger
 * counts produce pages for which TutorialFragment inflates no view.
 */
package com.fenvedex.saaspass.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 *
 * The TutorialFragmentAdapter pager adapter.
 */
public final class TutorialFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Set by the caller and fixed for the adapter's life; it decides how many pages the pager
     * shows.
     */
    private final int count;

    public TutorialFragmentAdapter(FragmentManager fragmentManager, int count) {
        super(fragmentManager);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        // Tutorial pages are numbered from 1
        return TutorialFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        return this.count;
    }
}
