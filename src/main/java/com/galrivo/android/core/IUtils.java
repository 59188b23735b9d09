/*
 * Groups static native helpers for coordinate offsets, distances between points and MD5, SHA-1 and
 * SHA-256 string hashes, all callable without an instance. The nested proxy holds a native handle
 * and releases it once through the same atomic-flag destroy and finalize scheme as other proxies.
 */
package com.galrivo.android.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IUtils {

    public static native ILatlong updateCoordinates(ILatlong latlng, double latMeters, double lngMeters);

    public static native double getDistance(double lat1, double lng1, double lat2, double lng2);

    public static native double getDistanceInMeters(ILatlong from, ILatlong to);

    public static native String calculateMD5(String message);

    public static native String calculateSHA1(String message);

    public static native String calculateSHA256(String message);

    private static final class CppProxy extends IUtils
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // Only the first call sees false from getAndSet, so nativeDestroy runs at most once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable {
            destroy();
            super.finalize();
        }

        private native void nativeDestroy(long _nativeRef);

    }
}
