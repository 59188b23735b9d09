package com.galrivo.android.location;

import com.galrivo.android.common.model.position.Position;
import com.galrivo.android.common.reactive.Observable;
import com.galrivo.android.location.modules.broadcast.DataBus;
import com.galrivo.android.location.sdk.model.GalrivoLocationSdkError;
import com.galrivo.android.location.sdk.model.GalrivoLocationSdkState;

/**
 * Holds the location SDK's shared parts. Reached as {@code LocationFactory.instance} from Kotlin
 * and {@code LocationFactory.getInstance()} from either language. The positioning service puts
 * its state, errors, positions and headings on the buses; the map's views read them.
 */
public final class LocationFactory {

    public static final LocationFactory instance = new LocationFactory();

    private final DataBus<GalrivoLocationSdkState> stateBus = new DataBus<>();
    private final DataBus<GalrivoLocationSdkError> errorBus = new DataBus<>();
    private final DataBus<Position> positionBus = new DataBus<>();
    private final DataBus<Float> headingBus = new DataBus<>();

    private LocationFactory() {
    }

    public static LocationFactory getInstance() {
        return instance;
    }

    public DataBus<GalrivoLocationSdkState> getStateBus() {
        return stateBus;
    }

    public DataBus<GalrivoLocationSdkError> getErrorBus() {
        return errorBus;
    }

    public DataBus<Position> getPositionBus() {
        return positionBus;
    }

    public DataBus<Float> getHeadingBus() {
        return headingBus;
    }

    public Observable<GalrivoLocationSdkState> getStateChanges() {
        return stateBus.getEvents();
    }

    public Observable<Position> getPositionChanges() {
        return positionBus.getEvents();
    }

    public Observable<Float> getHeadingChanges() {
        return headingBus.getEvents();
    }
}
