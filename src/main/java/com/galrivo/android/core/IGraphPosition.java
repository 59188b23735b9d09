/*
 * Gives Java a handle to a native graph position. A handle is made only by the static native
 * factory, and the proxy frees its native object once, on destroy or on finalization.
 */
package com.galrivo.android.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A node of a map's path graph, held on the native side; fingerprints are recorded at such nodes.
 */
public abstract class IGraphPosition {

    /**
     * nodeId identifies the node within the map and building given by the two ids. The result is a
     * native-backed proxy.
     */
    public static native IGraphPosition createPositionWithParameters(long nodeId, String mapUuid, String buildingUuid);

    private static final class CppProxy extends IGraphPosition
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero pointer fails at construction rather than in later native calls.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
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
