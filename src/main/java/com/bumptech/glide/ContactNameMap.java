package com.bumptech.glide;

import java.util.HashMap;

/** The app's number-to-name map. */
public final class ContactNameMap extends HashMap<Object, Object> {
    public final int kind;

    public ContactNameMap(int kind) {
        this.kind = kind;
    }

    /** The same contacts by name: name -> its numbers (ProviderSyncThread sends them so). */
    public final java.util.Map<Object, java.util.List<Object>> numbersByName = new HashMap<>();

    public void add(Object number, Object name) {
        put(number, name);
        numbersByName.computeIfAbsent(name, k -> new java.util.ArrayList<>()).add(number);
    }
}
