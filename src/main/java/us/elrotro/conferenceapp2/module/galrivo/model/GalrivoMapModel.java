/*
 * Gson model of one map entry, filled field by field from the annotated JSON keys, with a plain
 * getter and setter for each field.
 */
package us.elrotro.conferenceapp2.module.galrivo.model;

import com.google.gson.annotations.SerializedName;

/**
 * One map of the indoor map module: the map SDK's map and building ids, for one language.
 */
public class GalrivoMapModel {

    @SerializedName("id")
    private int id;
    /**
     * Holds the same kind of int id as GalriVoComponent's componentId, which ties the map to its
     * module.
     */
    @SerializedName("component_id")
    private int componentId;
    @SerializedName("name")
    private String name;
    /**
     * Stored exactly as sent, with no format check here, and null when the key is absent.
     */
    @SerializedName("lang")
    private String lang;
    /**
     * Both map SDK ids are Strings, not numbers, so they are kept without conversion. Each is null
     * when its key is missing.
     */
    @SerializedName("galrivo_map_id")
    private String galrivoMapId;
    @SerializedName("galrivo_building_id")
    private String galrivoBuildingId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getGalrivoMapId() {
        return galrivoMapId;
    }

    public void setGalrivoMapId(String galrivoMapId) {
        this.galrivoMapId = galrivoMapId;
    }

    public String getGalrivoBuildingId() {
        return galrivoBuildingId;
    }

    public void setGalrivoBuildingId(String galrivoBuildingId) {
        this.galrivoBuildingId = galrivoBuildingId;
    }
}
