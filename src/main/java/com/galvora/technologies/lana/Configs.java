/*
 * Holds the key names every screen uses to read or write Parse objects, plus three mutable static
 * filters that one screen sets and others read. Being static, the filters keep their values
 * between activities but not across a process restart.
 */
package com.galvora.technologies.lana;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

/**
 * Names of the Parse classes and fields the screens read and write, the filters shared between
 * screens, and the plain alert they show.
 */
public class Configs {

    public static final String ADS_CLASS_NAME = "Ads";
    public static final String ADS_SELLER_POINTER = "seller";
    public static final String ADS_STATUS = "status";
    public static final String ADS_LOCATION = "location";
    public static final String ADS_AGE_REAL = "realAge";

    /**
     * Users and ads use the same key names for status, location and realAge, so a value copied to
     * both objects is stored under matching keys.
     */
    public static final String USER_STATUS = "status";
    public static final String USER_LOCATION = "location";
    public static final String USER_LOCATION_CITY = "city";
    public static final String USER_LOCATION_COUNTRY = "country";
    public static final String USER_BIRTHDAY = "birthday";
    public static final String USER_AGE_REAL = "realAge";
    public static final String USER_ACTIVE = "active";

    public static final String GENDER_FEMALE = "female";
    public static final String GENDER_MALE = "male";

    /**
     * These are mutable and unsynchronized, and the tests assign them directly before opening a
     * screen.
     */
    public static String selectedCategory = "";
    public static String selectedGender = GENDER_FEMALE;
    public static int distanceInMiles = 50;

    /**
     * Shows the message in a dialog titled with the app name, with the logo and an OK button.
     */
    public static void simpleAlert(String mess, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // OK has no listener, so clicking it only dismisses the dialog.
        builder.setMessage(mess)
                .setTitle(R.string.app_name)
                .setPositiveButton(R.string.Ok, null)
                .setIcon(R.drawable.logo);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
