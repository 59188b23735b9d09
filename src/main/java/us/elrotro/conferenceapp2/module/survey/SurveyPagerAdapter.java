/*
 * Feeds a pager one SurveyQuestionFragment per question, in list order, and keeps a
 * position-indexed record of the fragments currently created. instantiateItem adds to that record
 * and destroyItem removes from it, so getFragment and getRegisteredFragment return null for any
 * page not currently held.
 */
package us.elrotro.conferenceapp2.module.survey;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

public class SurveyPagerAdapter extends FragmentStatePagerAdapter {


    private List<SurveyQuestionModel> surveyQuestions;

    SparseArray<SurveyQuestionFragment> registeredFragments = new SparseArray<>();

    public SurveyPagerAdapter(FragmentManager fm, List<SurveyQuestionModel> surveyQuestions) {
        super(fm);
        this.surveyQuestions = surveyQuestions;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets its position, question id, 1-based number and the total, e.g. position 2
        // of 5 questions passes 3 and 5.
        return SurveyQuestionFragment.newInstance(position, surveyQuestions.get(position).getId(), position+1, surveyQuestions.size());
    }

    @Override
    public int getCount() {
        return surveyQuestions.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast holds because getItem only ever creates SurveyQuestionFragment pages.
        SurveyQuestionFragment fragment= (SurveyQuestionFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    public Fragment getFragment(int position){
        return registeredFragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed here so the record keeps only pages that still exist.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
