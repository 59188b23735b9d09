/*
 * Java face of the native positioning core. The abstract methods take direction, yaw,
 * accelerometer, magnetometer and gyroscope readings, signal measurements and fingerprints, and
 * some of them return IPosition results. The nested CppProxy implements each method by calling a
 * native method with its stored handle. createCoreService is the native factory, given a list of
 * radio maps as byte arrays, and CppProxy's private constructor keeps Java code outside this class
 * from building one. destroy releases the native object at most once, with finalize as a fallback.
 */
package com.galrivo.android.core;

import java.util.ArrayList;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The positioning core over a building's radio maps: positions from signal measurements, steps
 * from the accelerometer, and their fusion along the current direction.
 */
public abstract class ICoreService {

    public abstract void updateDirection(float direction);

    public abstract void updateYaw(float yaw);

    public abstract void reset();

    /**
     * Returns the boolean that the native side gives for one accelerometer sample; no position
     * comes back from this call.
     */
    public abstract boolean wasStepMade(float x, float y, float z, long timestamp);

    public abstract void onMagnetometerUpdate(float x, float y, float z, long timestamp);

    public abstract void onGyroUpdate(float x, float y, float z, long timestamp);

    /**
     * updateStep, getAbsolutePosition and the two methods below each return the IPosition object
     * produced by their native method, passed back unchanged.
     */
    public abstract IPosition updateStep();

    public abstract IPosition getAbsolutePosition();

    public abstract IPosition getFingerprintBasedPosition(IFingerprint fingerprint);

    public abstract IPosition updateMeasurement(IMeasurement measurement);

    /**
     * Java does nothing to the list before the native call; the byte arrays reach native code
     * exactly as given.
     */
    public static native ICoreService createCoreService(ArrayList<byte[]> radioMaps);

    private static final class CppProxy extends ICoreService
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
            // getAndSet lets only the first caller reach nativeDestroy, so a second destroy call
            // or a later finalize does nothing.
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
        public void updateDirection(float direction)
        {
            native_updateDirection(this.nativeRef, direction);
        }
        private native void native_updateDirection(long _nativeRef, float direction);

        @Override
        public void updateYaw(float yaw)
        {
            native_updateYaw(this.nativeRef, yaw);
        }
        private native void native_updateYaw(long _nativeRef, float yaw);

        @Override
        public void reset()
        {
            native_reset(this.nativeRef);
        }
        private native void native_reset(long _nativeRef);

        @Override
        public boolean wasStepMade(float x, float y, float z, long timestamp)
        {
            // The result comes straight from the native method.
            return native_wasStepMade(this.nativeRef, x, y, z, timestamp);
        }
        private native boolean native_wasStepMade(long _nativeRef, float x, float y, float z, long timestamp);

        @Override
        public void onMagnetometerUpdate(float x, float y, float z, long timestamp)
        {
            native_onMagnetometerUpdate(this.nativeRef, x, y, z, timestamp);
        }
        private native void native_onMagnetometerUpdate(long _nativeRef, float x, float y, float z, long timestamp);

        @Override
        public void onGyroUpdate(float x, float y, float z, long timestamp)
        {
            native_onGyroUpdate(this.nativeRef, x, y, z, timestamp);
        }
        private native void native_onGyroUpdate(long _nativeRef, float x, float y, float z, long timestamp);

        @Override
        public IPosition updateStep()
        {
            return native_updateStep(this.nativeRef);
        }
        private native IPosition native_updateStep(long _nativeRef);

        @Override
        public IPosition getAbsolutePosition()
        {
            return native_getAbsolutePosition(this.nativeRef);
        }
        private native IPosition native_getAbsolutePosition(long _nativeRef);

        @Override
        public IPosition getFingerprintBasedPosition(IFingerprint fingerprint)
        {
            // The fingerprint object is handed to native code as is, together with the handle.
            return native_getFingerprintBasedPosition(this.nativeRef, fingerprint);
        }
        private native IPosition native_getFingerprintBasedPosition(long _nativeRef, IFingerprint fingerprint);

        @Override
        public IPosition updateMeasurement(IMeasurement measurement)
        {
            // The measurement object is handed to native code as is, and the position it returns
            // is passed back unchanged.
            return native_updateMeasurement(this.nativeRef, measurement);
        }
        private native IPosition native_updateMeasurement(long _nativeRef, IMeasurement measurement);
    }
}
