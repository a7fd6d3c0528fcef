/*
 * Builds thread-safe Glide factory pools of a given size whose resetter does nothing to released
 * objects.
 */
package app.pool;

import androidx.core.util.Pools;

import com.bumptech.glide.util.pool.FactoryPools;

public abstract class ObjectPools {
    public static final FactoryPools.Resetter resetter = object -> { };

    public static Pools.Pool createPool(int size, FactoryPools.Factory factory) {
        return FactoryPools.threadSafe(size, factory, resetter);
    }
}
