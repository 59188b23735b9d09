/*
 * Describes one scanning-challenge component with its tutorial text and two flags, read from JSON
 * through the Gson field names and passed between Android components as a Parcelable. The parcel
 * constructor and writeToParcel must handle the fields in the same order, with the two flags
 * written as 1 or 0.
 */
package us.elrotro.conferenceapp2.module.gamifications.scanningchallenge.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * a challenge
 **/


data class ChallengeComponent(
        @field:SerializedName("component_id") val componentId: Int,
        @field:SerializedName("component_name") val componentName: String,
        @field:SerializedName("instructions") val instructions: String,
        @field:SerializedName("tutorial_logo_url") val tutorialLogoUrl: String,
        @field:SerializedName("tutorial_title") val tutorialTitle: String,
        @field:SerializedName("tutorial_instruction") val tutorialInstruction: String,
        @field:SerializedName("tutorial_challenges") val tutorialChallenges: Boolean,
        @field:SerializedName("instruction_challenges") val instructionChallenges: Boolean

) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them, so reordering either side
     * silently shifts every later field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() == 1,
            parcel.readInt() == 1
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(componentId)
            writeString(componentName)
            writeString(instructions)
            writeString(tutorialLogoUrl)
            writeString(tutorialTitle)
            writeString(tutorialInstruction)
            writeInt(if (tutorialChallenges) 1 else 0)
            writeInt(if (instructionChallenges) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR to rebuild instances, so that name and
     * the Parcelable.Creator type must stay.
     */
    companion object CREATOR : Parcelable.Creator<ChallengeComponent> {
        override fun createFromParcel(parcel: Parcel): ChallengeComponent {
            return ChallengeComponent(parcel)
        }

        override fun newArray(size: Int): Array<ChallengeComponent?> {
            return arrayOfNulls(size)
        }
    }
}
