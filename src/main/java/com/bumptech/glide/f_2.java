package com.bumptech.glide;

import java.util.HashMap;

/** The app's number-to-name map. */
public final class f_2 extends HashMap<Object, Object> {
    public final int a;

    public f_2(int kind) {
        this.a = kind;
    }

    public void b(Object key, Object value) {
        put(key, value);
    }
}
