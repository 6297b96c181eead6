/*
 * Opens TermsOfUse and checks its setup: portrait orientation, the action bar title with an up
 * arrow, and the bundled HTML loaded into the WebView. Pressing up finishes the screen.
 */
package com.galvora.technologies.lana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsOfUseTest {

    @Test
    public void showsTheBundledTermsInPortraitAndUpFinishes() throws Exception {
        TermsOfUse terms = Robolectric.buildActivity(TermsOfUse.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, terms.getRequestedOrientation());
        ActionBar actionBar = terms.getSupportActionBar();
        assertEquals("Terminos y Condiciones", actionBar.getTitle().toString());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        WebView webView = terms.findViewById(R.id.webView);
        // Robolectric records the URL instead of rendering the page.
        assertEquals("file:///android_asset/tou.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the asset throws if tou.html is missing from the assets, so the URL check cannot
        // pass with an absent file.
        terms.getAssets().open("tou.html").close();

        // Clicking android.R.id.home is how the up arrow reaches the activity.
        shadowOf(terms).clickMenuItem(android.R.id.home);
        assertTrue(terms.isFinishing());
    }
}
