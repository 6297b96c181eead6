/*
 * Sets up Parse once per process, before any activity is created, using the app id and server URL
 * from string resources.
 */
package com.galvora.technologies.lana;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseUser;

/**
 * Connects Parse to the server named in the resources. The automatic user lets the screens take
 * a current user without a username as "not signed in".
 */
public class LanaApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
        // Makes getCurrentUser return an anonymous user instead of null.
        ParseUser.enableAutomaticUser();
    }
}
