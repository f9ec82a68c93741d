package android.support.v4.util;

/**
 * Stand-in for the support library's object pools, which is not served: the served image
 * pipeline (Fresco 1.13) still calls it by this name. It hands on to androidx's pools.
 */
public final class Pools {
    private Pools() {
    }

    public static class SynchronizedPool<T> extends androidx.core.util.Pools.SynchronizedPool<T> {
        public SynchronizedPool(int maxPoolSize) {
            super(maxPoolSize);
        }
    }
}
