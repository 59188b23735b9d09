/*
 * Gson fills each field from the JSON key named in its annotation, and the setters let callers
 * change a parsed value afterwards.
 */
package us.elrotro.conferenceapp2.module.galrivo.model;

import com.google.gson.annotations.SerializedName;

/**
 * The indoor map module of the configuration: its component, the partners component whose
 * exhibitors the map shows, and whether the QR location scanner is offered.
 */
public class GalriVoComponent {

    /**
     * There is no constructor or initializer, so when a key is missing the ints stay 0, the
     * boolean stays false and the String stays null.
     */
    @SerializedName("component_id")
    private int componentId;
    @SerializedName("component_name")
    private String componentName;
    @SerializedName("partners_component_id")
    private int partnersComponentId;
    /**
     * Read through getQrVisibility. When the configuration omits the key it is false, so the
     * scanner is not offered.
     */
    @SerializedName("qr_visibility")
    private boolean qrVisibility;

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public int getPartnersComponentId() {
        return partnersComponentId;
    }

    public void setPartnersComponentId(int partnersComponentId) {
        this.partnersComponentId = partnersComponentId;
    }

    public boolean getQrVisibility() {
        return qrVisibility;
    }

    public void setQrVisibility(boolean qrVisibility) {
        this.qrVisibility = qrVisibility;
    }
}
