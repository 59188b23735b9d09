/*
 * Gson reads each beacon of the configuration into these fields, and the setters let them be
 * changed after reading.
 */
package us.elrotro.conferenceapp2.module.beacons.model;

import com.google.gson.annotations.SerializedName;

/**
 * A beacon of the conference: its id, its name (the tag that the beacon cloud gives it) and its
 * device identifier (uuid).
 */
public class BeaconModel {

    /**
     * Uses Integer rather than int, so a missing "id" stays null instead of becoming 0.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("uuid")
    private String uuid;
    /**
     * The "component_id" of the beacons component that this beacon belongs to; it is null when the
     * key is absent.
     */
    @SerializedName("component_id")
    private Integer componentId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Integer getComponentId() {
        return componentId;
    }

    public void setComponentId(Integer componentId) {
        this.componentId = componentId;
    }
}
