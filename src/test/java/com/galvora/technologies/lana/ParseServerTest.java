package com.galvora.technologies.lana;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * What the tests share: users and ads on the local Parse server (server/start.sh), and waiting
 * for the callbacks that Parse posts to the main thread.
 */
abstract class ParseServerTest {

    static final String PASSWORD = "secreto";

    /** Signs a new user up on the server; it becomes the current user. */
    static ParseUser signUp() throws ParseException {
        ParseUser user = new ParseUser();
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

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in 10 s");
    }
}
