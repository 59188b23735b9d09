/*
 * Gives Java a handle to a native fingerprint builder. Every method of the private proxy forwards
 * to a native method, passing the stored pointer as the first argument, so all builder state lives
 * on the native side. Set a graph position and add measurements first, then read the result with
 * buildBinary or build. The handle frees its native object once, on destroy or on finalization.
 */
package com.galrivo.android.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Collects measurements, optionally at a graph position, into a fingerprint or its binary form.
 */
public abstract class IFingerprintBuilder {

    public abstract void setGraphPosition(IGraphPosition graphPosition);

    public abstract IGraphPosition getGraphPosition();

    public abstract void addMeasurement(IMeasurement measurement);

    public abstract String buildBinary();

    public abstract IFingerprint build();

    /**
     * Returns a builder made by native code. The proxy's constructor is private and no Java code
     * calls it, so proxies come only from native code.
     */
    public static native IFingerprintBuilder create();

    private static final class CppProxy extends IFingerprintBuilder
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero pointer fails here, when the proxy is created, instead of later inside a
            // native call.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet makes destroy idempotent, so a finalize after an explicit destroy frees
            // nothing twice.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable {
            destroy();
            super.finalize();
        }

        private native void nativeDestroy(long _nativeRef);

        @Override
        public void setGraphPosition(IGraphPosition graphPosition)
        {
            // The position object is passed through unchanged. The native side decides what it
            // keeps from it, so read it back with getGraphPosition rather than caching it in Java.
            native_setGraphPosition(this.nativeRef, graphPosition);
        }
        private native void native_setGraphPosition(long _nativeRef, IGraphPosition graphPosition);

        @Override
        public IGraphPosition getGraphPosition()
        {
            return native_getGraphPosition(this.nativeRef);
        }
        private native IGraphPosition native_getGraphPosition(long _nativeRef);

        @Override
        public void addMeasurement(IMeasurement measurement)
        {
            native_addMeasurement(this.nativeRef, measurement);
        }
        private native void native_addMeasurement(long _nativeRef, IMeasurement measurement);

        @Override
        public String buildBinary()
        {
            return native_buildBinary(this.nativeRef);
        }
        private native String native_buildBinary(long _nativeRef);

        @Override
        public IFingerprint build()
        {
            return native_build(this.nativeRef);
        }
        private native IFingerprint native_build(long _nativeRef);
    }
}
