/*
 * Keeps the activity passed to its constructor in a package-visible field, and does nothing else.
 */
package com.galvora.technologies.lana;

import android.app.Activity;

/**
 * Holds the activity whose runtime permissions it is made for.
 */
public class MarshMallowPermission {

    Activity activity;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }
}
