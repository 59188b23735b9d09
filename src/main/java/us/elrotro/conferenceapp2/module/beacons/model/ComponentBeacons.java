/*
 * Gson reads each configuration entry into the component, its beacon events and its beacons. Each
 * of these stays null when its key is absent.
 */
package us.elrotro.conferenceapp2.module.beacons.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of the configuration's "_beacons" list: the component, its beacons and the actions
 * that they start.
 */
public class ComponentBeacons {

    @SerializedName("component")
    private ComponentBeacon componentBeacon;
    /**
     * The actions are read from the "events" key, so the field name differs from the JSON key.
     */
    @SerializedName("events")
    private List<BeaconEvent> beaconEvents;
    @SerializedName("beacons")
    private List<BeaconModel> beaconList;

    public ComponentBeacon getComponentBeacon() {
        return componentBeacon;
    }

    public List<BeaconEvent> getBeaconEvents() {
        return beaconEvents;
    }

    public List<BeaconModel> getBeaconList() {
        return beaconList;
    }
}
