/*
 * Java face of a native attitude filter: the abstract methods feed in accelerometer and gyroscope
 * samples and read back yaw, pitch and roll. The nested CppProxy implements each method by passing
 * its stored native handle to a matching native method. CppProxy's constructor is private, so Java
 * code outside this class cannot build one, and createAttitudeFilter serves as the native factory.
 */
package com.galrivo.android.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks the device's attitude from accelerometer and gyroscope readings, starting from gravity
 * and an initial yaw; angles are in radians.
 */
public abstract class IAttitudeFilter {

    public abstract void updateAccelometer(float x, float y, float z, long timestamp);

    public abstract void updateGyroscope(float x, float y, float z, long timestamp);

    public abstract double getYaw();

    public abstract double getPitch();

    public abstract double getRoll();

    /**
     * Takes the starting accelerometer reading and the initial yaw; the filter object is returned
     * by native code.
     */
    public static native IAttitudeFilter createAttitudeFilter(float ax, float ay, float az, float initialYaw);

    private static final class CppProxy extends IAttitudeFilter
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected, so every native call below receives a nonzero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet makes the native release run at most once, even if destroy and finalize
            // race.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Acts as a fallback release when the proxy is garbage collected without destroy having
         * been called.
         */
        protected void finalize() throws java.lang.Throwable {
            destroy();
            super.finalize();
        }

        private native void nativeDestroy(long _nativeRef);

        @Override
        public void updateAccelometer(float x, float y, float z, long timestamp)
        {
            native_updateAccelometer(this.nativeRef, x, y, z, timestamp);
        }
        private native void native_updateAccelometer(long _nativeRef, float x, float y, float z, long timestamp);

        @Override
        public void updateGyroscope(float x, float y, float z, long timestamp)
        {
            native_updateGyroscope(this.nativeRef, x, y, z, timestamp);
        }
        private native void native_updateGyroscope(long _nativeRef, float x, float y, float z, long timestamp);

        @Override
        public double getYaw()
        {
            return native_getYaw(this.nativeRef);
        }
        private native double native_getYaw(long _nativeRef);

        @Override
        public double getPitch()
        {
            return native_getPitch(this.nativeRef);
        }
        private native double native_getPitch(long _nativeRef);

        @Override
        public double getRoll()
        {
            return native_getRoll(this.nativeRef);
        }
        private native double native_getRoll(long _nativeRef);
    }
}
