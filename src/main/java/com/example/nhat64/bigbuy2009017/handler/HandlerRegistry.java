/*
 * Keeps one lazily created registry that gathers Android Handler objects, added one at a time
 * through the shared instance.
 */
package com.example.nhat64.bigbuy2009017.handler;

import android.os.Handler;

import java.util.List;
import java.util.Vector;

public class HandlerRegistry {
    private static HandlerRegistry instance;
    private List<Handler> handlers;

    private HandlerRegistry() {
        handlers = new Vector<>();
    }

    /**
     * Creates the registry on the first call and returns that same object on later calls.
     */
    public static HandlerRegistry getInstance() {
        if (instance == null)
            instance = new HandlerRegistry();
        return instance;
    }

    public synchronized void addHandler(Handler handler) {
        handlers.add(handler);
    }
}
