/*
 * Read-only holder with no setters, so its three fields are set only through Gson's reflection
 * when the section is parsed.
 */
package us.elrotro.conferenceapp2.module.galrivo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of the configuration's indoor map section: the module with its maps and its location
 * QR codes, which JSONParser stores through GalriVoDbHelper.
 */
public class GalrivoComponents {
    @SerializedName("component")
    private GalriVoComponent component;
    /**
     * Null rather than empty when the JSON has no maps key; the same holds for qrCodes and
     * qr_codes.
     */
    @SerializedName("maps")
    private List<GalrivoMapModel> maps;
    @SerializedName("qr_codes")
    private List<GalrivoQrCode> qrCodes;

    public GalriVoComponent getComponent() {
        return component;
    }

    public List<GalrivoMapModel> getMaps() {
        return maps;
    }

    public List<GalrivoQrCode> getQrCodes() {
        return qrCodes;
    }
}
