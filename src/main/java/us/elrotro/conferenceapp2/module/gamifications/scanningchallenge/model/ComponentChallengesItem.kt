/*
 * Wraps one ChallengeComponent, read from JSON under the "component" key, and makes it Parcelable
 * by writing and reading that single nested Parcelable.
 */
package us.elrotro.conferenceapp2.module.gamifications.scanningchallenge.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ComponentChallengesItem(
    @SerializedName("component") val component: ChallengeComponent
) : Parcelable {
    /**
     * Reads the component with ChallengeComponent's class loader; the non-null assertion throws if
     * the parcel holds a null there.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(ChallengeComponent::class.java.classLoader)!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This single write must stay in step with the single read in the Parcel constructor.
        parcel.writeParcelable(component, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ComponentChallengesItem> {
        override fun createFromParcel(parcel: Parcel): ComponentChallengesItem {
            return ComponentChallengesItem(parcel)
        }

        override fun newArray(size: Int): Array<ComponentChallengesItem?> {
            return arrayOfNulls(size)
        }
    }
}
