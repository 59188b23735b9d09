/*
 * Fills in missing coordinates on a CurrentLocation by matching a tag built from its partner or QR
 * value against the tags of the objects in a GalrivoMap. adjustLocationData builds the tag with
 * getLocationTag. getObjectFromTag then scans the map for the first object that carries that tag.
 * getCenterCoordinates reduces that object's coordinate list to the center of its bounding box.
 */
package us.elrotro.conferenceapp2.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.galrivo.android.common.sdk.model.Coordinates;
import com.galrivo.android.common.sdk.model.GalrivoMap;
import com.galrivo.android.common.sdk.model.GalrivoObjectParameters;

import java.util.List;
import java.util.Set;

import us.elrotro.conferenceapp2.module.galrivo.model.CurrentLocation;

public class GalriVoUtils {

    /**
     * Partner wins over QR when both are set. When neither is set this returns null, and a null
     * tag matches no map object later.
     */
    public static String getLocationTag(CurrentLocation data){
        if(data.getPartner() != null){
            return "partner:" + data.getPartner();
        } else if(data.getQr() != null){
            return "qrcode:" + data.getQr();
        }
        return null;
    }

    public static String getIdFromUrl(String url){
        // With no slash, lastIndexOf gives -1 and the whole string comes back. A trailing slash
        // yields an empty string.
        int slashPos = url.lastIndexOf("/");
        return url.substring(slashPos + 1);
    }

    public static CurrentLocation adjustLocationData(GalrivoMap map, CurrentLocation data) {
        // Existing coordinates are kept as they are. Otherwise the same object is updated in place
        // and returned.
        if(data.getCoordinates() != null) return data;
        if(map != null) setCoordinatesFromMapWithTag(map, data, getLocationTag(data));
        return data;
    }

    public static String getIdFromTag(GalrivoMap map, String tag){
        GalrivoObjectParameters objectParameters = getObjectFromTag(map, tag);
        if(objectParameters != null){
            return objectParameters.getId();
        }
        return null;
    }

    private static void setCoordinatesFromMapWithTag(GalrivoMap map, CurrentLocation data, String tag) {
        GalrivoObjectParameters objectParameters = getObjectFromTag(map, tag);
        if(objectParameters != null) {
            List<Coordinates> coordinates = objectParameters.getCoordinates();
            // Guards the bounds builder, which throws on build when no point has been included.
            if (coordinates.size() > 0) {
                data.setCoordinates(getCenterCoordinates(coordinates));
            }
        }

    }

    /**
     * Returns the first object, in map order, with an exactly equal tag, or null. A null tag
     * matches nothing.
     */
    private static GalrivoObjectParameters getObjectFromTag(GalrivoMap map, String tag){
        List<GalrivoObjectParameters> objects = map.getObjects();
        for(GalrivoObjectParameters o: objects){
            Set<String> tags = o.getTags();
            for(String del: tags){
                if(del.equals(tag)){
                    return o;
                }
            }
        }
        return null;

    }

    private static Coordinates getCenterCoordinates(List<Coordinates> coordinates){
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for(Coordinates point: coordinates){
            LatLng coordinate = new LatLng(point.getLatitude(), point.getLongitude());
            builder.include(coordinate);
        }
        // Takes the center of the bounding box, e.g. points (0,0) and (10,20) give (5,10).
        LatLng center = builder.build().getCenter();
        return new Coordinates(center.latitude, center.longitude);
    }

}
