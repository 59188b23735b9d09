/*
 * Describes one quiz and moves it between Android components as a Parcelable. Write and read both
 * follow the nine-value order componentId, name, id, published, sort, appId, showResults, lang,
 * isFinished. A new field must go into both at the same place, or every value after it shifts.
 * CREATOR rebuilds single items and arrays.
 */
package us.elrotro.conferenceapp2.module.quiz.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Gson fills the quiz from the "quizes" list of the configuration; isFinished is kept locally.
 */
data class QuizesItem(
        @SerializedName("component_id")
        val componentId: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("id")
        val id: Int,
        @SerializedName("published")
        val published: Boolean,
        @SerializedName("sort")
        val sort: Int,
        @SerializedName("app_id")
        val appId: Int,
        @SerializedName("show_results")
        val showResults: Boolean,
        @SerializedName("lang")
        val lang: String,
        var isFinished: Boolean = false
) : Parcelable {
    /**
     * Booleans come back from single bytes, where any nonzero value reads as true; strings and
     * ints use the matching Parcel readers.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(componentId)
        parcel.writeString(name)
        parcel.writeInt(id)
        parcel.writeByte(if (published) 1 else 0)
        parcel.writeInt(sort)
        parcel.writeInt(appId)
        parcel.writeByte(if (showResults) 1 else 0)
        parcel.writeString(lang)
        // isFinished is written last, so a quiz marked finished locally keeps that mark when
        // passed on in a Parcel.
        parcel.writeByte(if (isFinished) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuizesItem> {
        override fun createFromParcel(parcel: Parcel): QuizesItem {
            return QuizesItem(parcel)
        }

        override fun newArray(size: Int): Array<QuizesItem?> {
            return arrayOfNulls(size)
        }
    }
}
