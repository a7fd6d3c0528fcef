package com.bumptech.glide;

import java.util.HashMap;

/** The app's number-to-name map. */
public final class ContactNameMap extends HashMap<Object, Object> {
    public final int a;

    public ContactNameMap(int kind) {
        this.a = kind;
    }

    /** The same contacts by name: name -> its numbers (ProviderSyncThread sends them so). */
    public final java.util.Map<Object, java.util.List<Object>> providers = new HashMap<>();

    public void b(Object key, Object value) {
        put(key, value);
        providers.computeIfAbsent(value, k -> new java.util.ArrayList<>()).add(key);
    }
}
