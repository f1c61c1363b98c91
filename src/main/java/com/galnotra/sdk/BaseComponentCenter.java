package com.galnotra.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates each member by id on first request and keeps it. An id the factory can't make stays
 * null.
 */
public abstract class BaseComponentCenter<T> {

    private final Map<Integer, T> components = new HashMap<>();

    public synchronized T getComponent(int id) {
        if (!components.containsKey(id)) {
            components.put(id, createComponent(id));
        }
        return components.get(id);
    }

    public abstract T createComponent(int id);
}
