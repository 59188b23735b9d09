/*
 * Groups one component with its quizzes, questions and answers as Gson reads them from JSON. As a
 * Parcelable it writes only the nested Component, which rebuilds itself through its own CREATOR,
 * so a copy sent through a Parcel carries no quiz content.
 */
package us.elrotro.conferenceapp2.module.quiz.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ComponentsQuizesItem(
        @SerializedName("component")
        val component: Component,
        @SerializedName("quizes")
        val quizes: List<QuizesItem>,
        @SerializedName("questions")
        val questions: List<QuestionItem>,
        @SerializedName("answers")
        val answers: List<AnswersItem>
) : Parcelable {
    // Only the component is parcelled; the lists are restored empty.
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(Component::class.java.classLoader),
            listOf(),
            listOf(),
            listOf()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Pairs with readParcelable in the Parcel constructor, which uses Component's class loader
        // to find its CREATOR.
        parcel.writeParcelable(component, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ComponentsQuizesItem> {
        override fun createFromParcel(parcel: Parcel): ComponentsQuizesItem {
            return ComponentsQuizesItem(parcel)
        }

        override fun newArray(size: Int): Array<ComponentsQuizesItem?> {
            return arrayOfNulls(size)
        }
    }
}
