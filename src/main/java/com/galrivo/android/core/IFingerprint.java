/*
 * Gives Java a handle to a native fingerprint. The private proxy holds the native pointer and
 * frees it once, either when destroy is called or when the garbage collector finalizes the handle.
 */
package com.galrivo.android.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A set of measurements taken together, held on the native side; built by IFingerprintBuilder.
 */
public abstract class IFingerprint {

    private static final class CppProxy extends IFingerprint
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // getAndSet lets only the first of destroy and finalize free the native object, even
            // when they race on different threads.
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
