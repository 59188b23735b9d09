/*
 * Holds one answer choice of a survey question, which Gson fills from JSON through the serialized
 * names, and carries it between Android components as a Parcelable. isChecked is the only field
 * with no JSON name and the only var, so it can change after the item is built.
 */
package us.elrotro.conferenceapp2.module.quiz.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AnswersItem(
        @SerializedName("survey_id")
        val quizId: Int,
        @SerializedName("surveys_question_id")
        val questionId: Int,
        @SerializedName("correct")
        val correct: Boolean,
        @SerializedName("answer")
        val answer: String,
        @SerializedName("id")
        val id: Int,
        @SerializedName("sort")
        val sort: Int,
        var isChecked: Boolean = false
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Booleans travel as one
     * byte, with any nonzero value meaning true, so reordering either side would corrupt every
     * field after it.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(quizId)
        parcel.writeInt(questionId)
        parcel.writeByte(if (correct) 1 else 0)
        parcel.writeString(answer)
        parcel.writeInt(id)
        parcel.writeInt(sort)
        parcel.writeByte(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR to rebuild items and arrays of items from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AnswersItem> {
        override fun createFromParcel(parcel: Parcel): AnswersItem {
            return AnswersItem(parcel)
        }

        override fun newArray(size: Int): Array<AnswersItem?> {
            return arrayOfNulls(size)
        }
    }
}
