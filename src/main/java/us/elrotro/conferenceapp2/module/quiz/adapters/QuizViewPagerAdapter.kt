/*
 * Gives a pager one question fragment per list entry, built on demand, with each question and its
 * number passed in the fragment's argument bundle.
 */
package us.elrotro.conferenceapp2.module.quiz.adapters

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import us.elrotro.conferenceapp2.module.quiz.QuizQuestionFragment
import us.elrotro.conferenceapp2.module.quiz.model.QuestionItem

class QuizViewPagerAdapter(fragmentManager: FragmentManager, val data: List<QuestionItem>) :
        FragmentStatePagerAdapter(fragmentManager)
{
    override fun getItem(position: Int): Fragment {
        val fragment = QuizQuestionFragment()
        val bundle = Bundle()
        bundle.putParcelable("question", data[position])
        // Numbers start at one, so position 0 is shown as question 1.
        bundle.putInt("question_number", position + 1)
        fragment.arguments = bundle

        return fragment
    }

    override fun getCount() = data.size
}
