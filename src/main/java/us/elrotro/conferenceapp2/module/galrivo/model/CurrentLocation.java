/*
 * Holds a location record (a component id, coordinates, a partner string and a qr string) as a
 * mutable bean that Android can pass between components through a Parcel. writeToParcel and the
 * Parcel constructor must handle the four fields in the same order, and the platform calls CREATOR
 * to rebuild an instance from a parcel.
 */
package us.elrotro.conferenceapp2.module.galrivo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galrivo.android.common.sdk.model.Coordinates;

public class CurrentLocation implements Parcelable {
    private String componentId;
    private Coordinates coordinates;
    private String partner;
    private String qr;

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.componentId);
        // Coordinates travels through Java serialization rather than as a Parcelable, so its class
        // must be Serializable and must read back the same on the receiving side.
        dest.writeSerializable(this.coordinates);
        dest.writeString(this.partner);
        dest.writeString(this.qr);
    }

    public CurrentLocation() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Reordering either side
     * shifts every value into the wrong field.
     */
    protected CurrentLocation(Parcel in) {
        this.componentId = in.readString();
        this.coordinates = (Coordinates) in.readSerializable();
        this.partner = in.readString();
        this.qr = in.readString();
    }

    public static final Parcelable.Creator<CurrentLocation> CREATOR = new Parcelable.Creator<CurrentLocation>() {
        @Override
        public CurrentLocation createFromParcel(Parcel source) {
            return new CurrentLocation(source);
        }

        @Override
        public CurrentLocation[] newArray(int size) {
            return new CurrentLocation[size];
        }
    };
}
