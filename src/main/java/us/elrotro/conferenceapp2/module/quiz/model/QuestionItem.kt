/*
 * Describes one quiz question and moves it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the eight values in the same order, because
 * a Parcel carries no field names and any mismatch shifts every later value. CREATOR is what the
 * platform calls to rebuild single items and arrays.
 */
package us.elrotro.conferenceapp2.module.quiz.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Gson fills quizId from the "survey_id" key; the answer state is kept locally.
 */
data class QuestionItem(
        @SerializedName("survey_id")
        val quizId: Int,
        @SerializedName("component_id")
        val componentId: Int,
        @SerializedName("question")
        val question: String,
        @SerializedName("input_type")
        val inputType: String,
        @SerializedName("id")
        val id: Int,
        @SerializedName("sort")
        val sort: Int,
        var isAnswerCorrectly: Boolean = false,
        var answerSelected: Boolean = false
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes; each boolean travels as one byte, so any nonzero
     * byte reads back as true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(quizId)
        parcel.writeInt(componentId)
        parcel.writeString(question)
        parcel.writeString(inputType)
        parcel.writeInt(id)
        parcel.writeInt(sort)
        // Writes 1 for true and 0 for false, matching the != 0 test on the reading side.
        parcel.writeByte(if (isAnswerCorrectly) 1 else 0)
        parcel.writeByte(if (answerSelected) 1 else 0)
    }

    /**
     * 0 because nothing special, such as a file descriptor, is written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuestionItem> {
        override fun createFromParcel(parcel: Parcel): QuestionItem {
            return QuestionItem(parcel)
        }

        override fun newArray(size: Int): Array<QuestionItem?> {
            return arrayOfNulls(size)
        }
    }
}
