/*
 * Supplies the pages of the sign-in pager: one AccountImageFragment per onboarding image followed
 * by one login fragment, or only the login fragment when onboarding is hidden. The constructor
 * creates the login fragment once, with the notify flag, the skippable flag and the action in its
 * arguments. Fragments the pager has instantiated are tracked by position so callers can reach the
 * live instance.
 */
package us.elrotro.conferenceapp2.module.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import us.elrotro.conferenceapp2.Constant;

public class AccountViewPagerAdapter extends FragmentStatePagerAdapter {


    private boolean isFirstTime;
    private boolean isSkippable;
    private boolean notify;
    /**
     * Filled in instantiateItem and emptied in destroyItem, so it holds only the pages the pager
     * currently keeps. Lookups for any other position return null.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    private AccountLoginFragment loginFragment;

    public AccountViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public AccountViewPagerAdapter(FragmentManager fragmentManager, boolean isSkippable, boolean notify, Context context, String action) {
        super(fragmentManager);
        this.isSkippable = isSkippable;
        this.notify = notify;
        // This single instance is returned every time the last page is requested.
        loginFragment = new AccountLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(AccountActivity.EXTRA_NOTIFY, notify);
        bundle.putBoolean(AccountActivity.EXTRA_IS_SKIPPABLE, this.isSkippable);
        bundle.putString("action", action);
        loginFragment.setArguments(bundle);
    }

    @Override
    public Fragment getItem(int position) {
        if(AccountActivity.mHideBoardingAndSocial)
            return loginFragment;
        if (position < Constant.ACCOUNT_IMAGES_RES_IDS.length) {
            return AccountImageFragment.newInstance(position);
        }
        return loginFragment;
    }

    @Override
    public int getCount() {
        if (AccountActivity.mHideBoardingAndSocial)
            return 1;
        // Image pages plus the login page. For example, three images give a count of 4: positions
        // 0 to 2 are images and 3 is login.
        return Constant.ACCOUNT_IMAGES_RES_IDS.length + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    public Fragment getFragment(int position) {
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
