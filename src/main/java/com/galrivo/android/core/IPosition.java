/*
 * Describes a position by building and map UUID strings, latitude, longitude, an ILatlong pair, an
 * integer uncertainty and a place key. The two static native factories return IPosition instances.
 * The private CppProxy subclass keeps no position fields of its own: every abstract method passes
 * the stored native handle and its arguments to a matching native method, so all reads and writes
 * go through native code. A proxy releases its native object exactly once, either through an
 * explicit destroy call or when it is finalized.
 */
package com.galrivo.android.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IPosition {

    public abstract void setBuildingUuid(String buildingUuid);

    public abstract String getBuildingUuid();

    public abstract void setMapUuid(String mapUuid);

    public abstract String getMapUuid();

    public abstract double getLongitude();

    public abstract void setLongitude(double longitude);

    public abstract double getLatitude();

    public abstract void setLatitude(double latitude);

    public abstract void setLatLong(ILatlong latLong);

    public abstract ILatlong getLatLong();

    public abstract void setUncertainty(int uncertainty);

    public abstract int getUncertainty();

    public abstract String getPlaceKey();

    /**
     * Equality is decided natively, not by Java equals; the proxy hands over the other IPosition
     * object itself alongside its own handle.
     */
    public abstract boolean isEqual(IPosition p);

    public static native IPosition createPosition();

    /**
     * Builds a position from coordinates plus building and map UUIDs in one native call, instead
     * of creating an empty one and calling the setters.
     */
    public static native IPosition createPositionWithCoordsAndBuilding(double lat, double lng, String buildingUuid, String mapUuid);

    /**
     * Concrete implementation bound to one native object through nativeRef; the destroyed flag
     * records whether that object has already been released.
     */
    private static final class CppProxy extends IPosition
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting a zero handle means every proxy that exists holds a nonzero native
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet returns the previous value, so only the first caller, whether an explicit
            // destroy, a later destroy on another thread, or finalize, sees false and frees the
            // native object; every later call does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Calls destroy when the proxy is garbage-collected, so the native object is freed even
         * without an explicit destroy, and the flag prevents a second free after one.
         */
        protected void finalize() throws java.lang.Throwable {
            destroy();
            super.finalize();
        }

        private native void nativeDestroy(long _nativeRef);

        @Override
        public void setBuildingUuid(String building_uuid)
        {
            native_setBuildingUuid(this.nativeRef, building_uuid);
        }
        private native void native_setBuildingUuid(long _nativeRef, String building_uuid);

        @Override
        public String getBuildingUuid()
        {
            return native_getBuildingUuid(this.nativeRef);
        }
        private native String native_getBuildingUuid(long _nativeRef);

        @Override
        public void setMapUuid(String map_uuid)
        {
            native_setMapUuid(this.nativeRef, map_uuid);
        }
        private native void native_setMapUuid(long _nativeRef, String map_uuid);

        @Override
        public String getMapUuid()
        {
            return native_getMapUuid(this.nativeRef);
        }
        private native String native_getMapUuid(long _nativeRef);

        @Override
        public double getLongitude()
        {
            return native_getLongitude(this.nativeRef);
        }
        private native double native_getLongitude(long _nativeRef);

        @Override
        public void setLongitude(double longitude)
        {
            native_setLongitude(this.nativeRef, longitude);
        }
        private native void native_setLongitude(long _nativeRef, double longitude);

        @Override
        public double getLatitude()
        {
            return native_getLatitude(this.nativeRef);
        }
        private native double native_getLatitude(long _nativeRef);

        @Override
        public void setLatitude(double latitude)
        {
            native_setLatitude(this.nativeRef, latitude);
        }
        private native void native_setLatitude(long _nativeRef, double latitude);

        @Override
        public void setLatLong(ILatlong latLong)
        {
            native_setLatLong(this.nativeRef, latLong);
        }
        private native void native_setLatLong(long _nativeRef, ILatlong latLong);

        @Override
        public ILatlong getLatLong()
        {
            return native_getLatLong(this.nativeRef);
        }
        private native ILatlong native_getLatLong(long _nativeRef);

        @Override
        public void setUncertainty(int uncertainty)
        {
            native_setUncertainty(this.nativeRef, uncertainty);
        }
        private native void native_setUncertainty(long _nativeRef, int uncertainty);

        @Override
        public int getUncertainty()
        {
            return native_getUncertainty(this.nativeRef);
        }
        private native int native_getUncertainty(long _nativeRef);

        @Override
        public String getPlaceKey()
        {
            return native_getPlaceKey(this.nativeRef);
        }
        private native String native_getPlaceKey(long _nativeRef);

        @Override
        public boolean isEqual(IPosition p)
        {
            return native_isEqual(this.nativeRef, p);
        }
        private native boolean native_isEqual(long _nativeRef, IPosition p);
    }
}
