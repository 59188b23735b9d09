/*
 * Provides one TutorialPageFragment per slide from two parallel arrays. The page count is
 * images.length, so texts must be at least that long. A SparseArray tracks the fragments currently
 * instantiated: instantiateItem adds them and destroyItem removes them. getFragment and
 * getRegisteredFragment read it and return null for a position that is not held.
 */
package us.elrotro.conferenceapp2.module.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public class TutorialViewPagerAdapter extends FragmentPagerAdapter{

    private Integer[] images;
    private String[] texts;


    /**
     * Keyed by page position; it holds only pages the pager currently has instantiated.
     */
    SparseArray<TutorialPageFragment> registeredFragments = new SparseArray<>();

    public TutorialViewPagerAdapter(FragmentManager fm ,Integer[] imagesData,String[] textsData) {
        super(fm);
        images = imagesData;
        texts = textsData;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its fragment manager has no fragment for the
        // position yet, so slide data is read once per fragment.
        return TutorialPageFragment.newInstance(images[position],texts[position]);
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns either an existing fragment or one built by getItem, so the cast holds for
        // every page and each one gets registered.
        final TutorialPageFragment fragment = (TutorialPageFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    public Fragment getFragment(final int position) {
        return registeredFragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
