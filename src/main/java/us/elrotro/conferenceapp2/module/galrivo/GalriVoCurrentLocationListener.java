/*
 * The map fragments report each new location and the chosen target tag through the update methods,
 * and read them back through the getters.
 */
package us.elrotro.conferenceapp2.module.galrivo;

import java.util.List;

import us.elrotro.conferenceapp2.module.galrivo.model.CurrentLocation;

/**
 * Implemented by the activity that hosts the indoor map screens. It keeps the user's known
 * locations and the place the user wants to reach, so that they outlive the map fragments.
 */
public interface GalriVoCurrentLocationListener {

    void updateCurrentLocation(CurrentLocation currentLocation);

    void updateDesiredLocation(String tag);

    String getDesiredLocationTag();

    List<CurrentLocation> getLocations();
}
