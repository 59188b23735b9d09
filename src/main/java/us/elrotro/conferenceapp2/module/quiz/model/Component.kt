/*
 * Names one component by id and name. Gson reads it from JSON, and it passes between Android
 * components as a Parcelable.
 */
package us.elrotro.conferenceapp2.module.quiz.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Component(
        @SerializedName("component_id")
        val componentId: Int,
        @SerializedName("component_name")
        val componentName: String
) : Parcelable {
    /**
     * Reads the id and then the name, mirroring writeToParcel. The two methods must change
     * together, or the name is read from the wrong bytes.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(componentId)
        parcel.writeString(componentName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Component> {
        override fun createFromParcel(parcel: Parcel): Component {
            return Component(parcel)
        }

        override fun newArray(size: Int): Array<Component?> {
            return arrayOfNulls(size)
        }
    }
}
