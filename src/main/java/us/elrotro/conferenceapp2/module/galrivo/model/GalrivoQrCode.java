/*
 * Gson model of one location QR code entry, with a getter and a setter over each annotated JSON
 * key.
 */
package us.elrotro.conferenceapp2.module.galrivo.model;

import com.google.gson.annotations.SerializedName;

/**
 * A location QR code of the indoor map module: scanning it places the user at the map SDK's
 * place.
 */
public class GalrivoQrCode {

    @SerializedName("id")
    private int id;
    /**
     * Unlike componentId in GalriVoComponent and GalrivoMapModel, this is a String, so comparing
     * it with those int ids needs a conversion.
     */
    @SerializedName("component_id")
    private String componentId;
    @SerializedName("name")
    private String name;
    /**
     * Null when the JSON lacks the key, since no default is set.
     */
    @SerializedName("galrivo_place_id")
    private String galrivoPlaceId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGalrivoPlaceId() {
        return galrivoPlaceId;
    }

    public void setGalrivoPlaceId(String galrivoPlaceId) {
        this.galrivoPlaceId = galrivoPlaceId;
    }
}
