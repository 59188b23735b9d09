/*
 * Gson reads the beacons component's id and name from the "component_id" and "component_name"
 * keys.
 */
package us.elrotro.conferenceapp2.module.beacons.model;

import com.google.gson.annotations.SerializedName;

/**
 * The beacons component of the configuration.
 */
public class ComponentBeacon {

    @SerializedName("component_id")
    private Integer componentId;
    @SerializedName("component_name")
    private String componentName;

    public Integer getComponentId() {
        return componentId;
    }

    public String getComponentName() {
        return componentName;
    }
}
