package app.pool;

import n3.PoolResetter;

import v4.ObjectPool;

public abstract class ObjectPools {
    /**
     * All pools created by createPool share this one instance.
     */
    public static final PoolResetter pool = new PoolResetter(14);

    public static ObjectPool createPool(int size, ObjectFactory factory) {
        return new ObjectPool(new androidx.core.util.e_2(size), factory, pool, 10);
    }
}
