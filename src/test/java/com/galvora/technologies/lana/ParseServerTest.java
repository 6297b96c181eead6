/*
 * Helpers shared by the Robolectric tests. They create users and ads directly on the Parse server
 * with blocking calls, read objects back from it, set up the shadow location service, and pump the
 * main looper while Parse finishes work posted back to it.
 */
package com.galvora.technologies.lana;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * What the tests share: users and ads on the local Parse server (server/start.sh), and waiting
 * for the callbacks that Parse posts to the main thread.
 */
abstract class ParseServerTest {

    /**
     * Every user made by signUp has this password, so tests can log in again with it.
     */
    static final String PASSWORD = "secreto";

    /** Signs a new user up on the server; it becomes the current user. */
    static ParseUser signUp() throws ParseException {
        // Ends any previous session before the new signup.
        ParseUser.logOut();
        ParseUser user = new ParseUser();
        // A random name keeps signups unique across tests and runs on the same server.
        user.setUsername("user-" + UUID.randomUUID());
        user.setPassword(PASSWORD);
        user.signUp();
        return user;
    }

    /** Saves an ad whose seller is the given user. */
    static ParseObject createAd(ParseUser seller) throws ParseException {
        ParseObject ad = new ParseObject(Configs.ADS_CLASS_NAME);
        ad.put(Configs.ADS_SELLER_POINTER, seller);
        ad.save();
        return ad;
    }

    /** What the server holds now for the object. */
    static ParseObject reload(ParseObject object) throws ParseException {
        // Queries by id, so it returns a new object with the server's current fields rather than
        // the local copy.
        return ParseQuery.getQuery(object.getClassName()).get(object.getObjectId());
    }

    /** The device's location manager, with fine location allowed and the GPS on. */
    static ShadowLocationManager locationAllowed() {
        // Grants the permission to the application and turns on GPS, so activities built
        // afterwards see both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locationManager;
    }

    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** The message of the last dialog shown. */
    static String lastAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown yet.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle runs the callbacks already posted to the main thread, and the sleep gives
            // background network calls time to post theirs.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // Fails the test once ten seconds pass, instead of hanging.
        throw new AssertionError("condition not met in 10 s");
    }
}
