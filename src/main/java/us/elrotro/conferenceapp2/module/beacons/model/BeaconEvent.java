/*
 * Holds one action tied to a beacon, as parsed from JSON by Gson and passed between Android
 * components as a Parcelable. The SerializedName annotations map snake_case JSON keys onto fields.
 * The action type is kept as a raw string, and the nested Type enum lists the names it is compared
 * against. writeToParcel and the Parcel constructor write and read the ten fields in the same
 * order, and CREATOR is what Android uses to rebuild an instance, for example when
 * BeaconDialogFragment reads its arguments.
 */
package us.elrotro.conferenceapp2.module.beacons.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BeaconEvent implements Parcelable {

    /**
     * The constant names are matched against actionType: exactly by getActionTypeObject, and
     * ignoring case by BeaconDialogFragment for standard.
     */
    public enum Type {
        standard,
        component,
        event,
        survey,
        partners
    }

    /**
     * The id fields are boxed Integers, so an id missing from the JSON stays null rather than
     * becoming 0.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("beacon_id")
    private Integer beaconId;
    @SerializedName("action_type")
    private String actionType;
    @SerializedName("target_component_id")
    private Integer targetComponentId;
    @SerializedName("target_event_id")
    private Integer targetEventId;
    @SerializedName("target_survey_id")
    private Integer targetSurveyId;
    @SerializedName("target_exhibitor_id")
    private Integer targetExhibitorId;
    @SerializedName("action_menu")
    private String actionMenu;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return The beaconId
     */
    public Integer getBeaconId() {
        return beaconId;
    }

    /**
     * @param beaconId The beacon_id
     */
    public void setBeaconId(Integer beaconId) {
        this.beaconId = beaconId;
    }

    /**
     * @return The actionType
     */
    public String getActionType() {
        return actionType;
    }

    /**
     * Enum.valueOf is exact and case-sensitive: "survey" gives Type.survey, while "Survey" or any
     * name not in the enum throws IllegalArgumentException, and a null action type throws
     * NullPointerException.
     */
    public Type getActionTypeObject() {
        return Type.valueOf(actionType);
    }

    /**
     * @param actionType The action_type
     */
    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    /**
     * @return The targetComponentId
     */
    public Integer getTargetComponentId() {
        return targetComponentId;
    }

    /**
     * @param targetComponentId The target_component_id
     */
    public void setTargetComponentId(Integer targetComponentId) {
        this.targetComponentId = targetComponentId;
    }

    /**
     * @return The targetEventId
     */
    public Integer getTargetEventId() {
        return targetEventId;
    }

    /**
     * @param targetEventId The target_event_id
     */
    public void setTargetEventId(Integer targetEventId) {
        this.targetEventId = targetEventId;
    }

    /**
     * @return The targetSurveyId
     */
    public Integer getTargetSurveyId() {
        return targetSurveyId;
    }

    /**
     * @param targetSurveyId The target_survey_id
     */
    public void setTargetSurveyId(Integer targetSurveyId) {
        this.targetSurveyId = targetSurveyId;
    }

    /**
     * @return The targetExhibitorId
     */
    public Integer getTargetExhibitorId() {
        return targetExhibitorId;
    }

    /**
     * @param targetExhibitorId The target_exhibitor_id
     */
    public void setTargetExhibitorId(Integer targetExhibitorId) {
        this.targetExhibitorId = targetExhibitorId;
    }

    /**
     * @return The actionMenu
     */
    public String getActionMenu() {
        return actionMenu;
    }

    /**
     * @param actionMenu The action_menu
     */
    public void setActionMenu(String actionMenu) {
        this.actionMenu = actionMenu;
    }

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the parcel layout. A field added or moved here must be mirrored
     * in BeaconEvent(Parcel), or every later field is read into the wrong slot. writeValue tags
     * each Integer so that a null id survives the round trip, and writeString also accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.beaconId);
        dest.writeString(this.actionType);
        dest.writeValue(this.targetComponentId);
        dest.writeValue(this.targetEventId);
        dest.writeValue(this.targetSurveyId);
        dest.writeValue(this.targetExhibitorId);
        dest.writeString(this.actionMenu);
        dest.writeString(this.title);
        dest.writeString(this.description);
    }

    /**
     * No-argument constructor, used by Gson when it parses the JSON and by code that fills the
     * fields through the setters.
     */
    public BeaconEvent() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. readValue returns null
     * for a null written with writeValue, and the cast to Integer matches the boxed type that was
     * written.
     */
    protected BeaconEvent(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.beaconId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.actionType = in.readString();
        this.targetComponentId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.targetEventId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.targetSurveyId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.targetExhibitorId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.actionMenu = in.readString();
        this.title = in.readString();
        this.description = in.readString();
    }

    /**
     * Required by the Parcelable contract: Android looks up this static field by name to recreate
     * events from a Parcel and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<BeaconEvent> CREATOR = new Parcelable.Creator<BeaconEvent>() {
        @Override
        public BeaconEvent createFromParcel(Parcel source) {
            return new BeaconEvent(source);
        }

        @Override
        public BeaconEvent[] newArray(int size) {
            return new BeaconEvent[size];
        }
    };
}
