/*
 * Tests the Setting screen against the Parse server. The screen shows and updates the shared
 * gender and distance in Configs, saves the resolved location, and handles logout and account
 * deletion. Several tests change Configs before opening or restarting the screen, so what it shows
 * must come from Configs each time it resumes, not only when it is created.
 */
package com.galvora.technologies.lana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * GeocoderStandIn answers the address lookups in the location tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class SettingTest extends ParseServerTest {

    @Test
    public void switchesKeepExactlyOneOnAndRecordTheGender() throws Exception {
        signUp();
        // This is set before launch, so the switches must start from Configs rather than from a
        // layout default.
        Configs.selectedGender = Configs.GENDER_MALE;
        ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
        Switch woman = controller.get().findViewById(R.id.switchWoman);
        Switch man = controller.get().findViewById(R.id.switchMan);
        assertTrue(man.isChecked() && !woman.isChecked());

        // Turning woman on turns man off and sets female.
        woman.performClick();
        assertTrue(woman.isChecked() && !man.isChecked());
        assertEquals(Configs.GENDER_FEMALE, Configs.selectedGender);
        // Clicking the checked switch again turns it off and the other one on, so exactly one
        // stays on.
        woman.performClick();
        assertTrue(man.isChecked() && !woman.isChecked());
        assertEquals(Configs.GENDER_MALE, Configs.selectedGender);

        Configs.selectedGender = Configs.GENDER_FEMALE;
        // After Configs changes, a restart makes the switches follow the new value.
        controller.pause().stop().restart().start().resume();
        assertTrue(woman.isChecked() && !man.isChecked());
    }

    @Test
    public void seekBarSetsTheDistanceAndReturnShowsIt() throws Exception {
        signUp();
        // At 10, the label shows the number followed by Km, with this fixed spacing.
        Configs.distanceInMiles = 10;
        ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
        SeekBar seekBar = controller.get().findViewById(R.id.seekBar);
        TextView label = controller.get().findViewById(R.id.textViewKM);
        assertEquals("Distancia                     10 Km", label.getText().toString());

        // Setting progress to 30 writes 30 to Configs and updates the label at once, without
        // leaving the screen.
        seekBar.setProgress(30);
        assertEquals(30, Configs.distanceInMiles);
        assertEquals("Distancia                     30 Km", label.getText().toString());

        Configs.distanceInMiles = 70;
        // A value set while the screen is stopped shows in both the bar and the label on return.
        controller.pause().stop().restart().start().resume();
        assertEquals(70, seekBar.getProgress());
        assertEquals("Distancia                     70 Km", label.getText().toString());
    }

    @Test
    public void locationIsSavedAndShownAsCityCountry() throws Exception {
        ParseUser user = signUp();
        final ParseObject ad = createAd(user);
        // With a last known fix and a geocoder answer, the label shows "City, Country" right after
        // setup, and the saves to user and ad follow.
        locationAllowed().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-34.9011, -56.1645));
        GeocoderStandIn.answer("Montevideo", "Uruguay");
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        assertEquals("Montevideo, Uruguay", ((TextView) setting.findViewById(R.id.textViewCITY)).getText().toString());
        waitFor(() -> reload(ad).getParseGeoPoint(Configs.ADS_LOCATION) != null);
        ParseObject saved = reload(user);
        assertEquals("Montevideo", saved.getString(Configs.USER_LOCATION_CITY));
        assertEquals("Uruguay", saved.getString(Configs.USER_LOCATION_COUNTRY));
        assertEquals(-34.9011, saved.getParseGeoPoint(Configs.USER_LOCATION).getLatitude(), 1e-6);
    }

    @Test
    public void withNoFixTheAlertShowsLeavingStopsTheUpdatesAndLocationOffShowsIt() throws Exception {
        signUp();
        ShadowLocationManager locationManager = locationAllowed();
        ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
        // With no last known fix, an alert appears and one update listener is left waiting.
        assertTrue(lastAlert().startsWith(DatingTest.NO_LOCATION));
        assertEquals(1, locationManager.getLocationUpdateListeners().size());
        // Destroying the screen must remove that listener.
        controller.pause().stop().destroy();
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());

        // With location off, a fresh screen adds a second dialog.
        locationManager.setLocationEnabled(false);
        Robolectric.buildActivity(Setting.class).setup();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void logoutSavesTheUserInactiveLogsOutAndOpensLogin() throws Exception {
        final ParseUser user = signUp();
        // The user is marked active first, so the logout must clear it.
        user.put(Configs.USER_ACTIVE, true);
        user.save();
        final Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // Logout asks for confirmation first, and the test confirms with the positive button.
        setting.findViewById(R.id.buttonDesconectar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final Intent[] next = new Intent[1];
        // The save and the logout run in the background, so the test waits for Login to start.
        waitFor(() -> (next[0] = shadowOf(setting).getNextStartedActivity()) != null);
        assertEquals(Login.class.getName(), next[0].getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser().getUsername());
        // Logging back in fetches the stored value, which must be false.
        assertFalse(ParseUser.logIn(user.getUsername(), PASSWORD).getBoolean(Configs.USER_ACTIVE));
    }

    @Test
    public void cancelDoesNothingAndAFailedSaveKeepsTheSession() throws Exception {
        ParseUser user = signUp();
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.buttonDesconectar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The sleep and then idle give any background work time to finish before the test checks
        // that nothing happened.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(setting).getNextStartedActivity());
        // active was never set, so null shows that no save took place.
        assertNull(reload(user).get(Configs.USER_ACTIVE));

        // Deleting the user on the server makes the next save fail.
        user.delete();
        setting.findViewById(R.id.buttonDesconectar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three dialogs are expected: two confirmations and the error.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 3);
        // The general error string is shown instead of the server message.
        assertEquals(setting.getString(R.string.error_general), lastAlert());
        // The same object is still current, so no logout happened.
        assertSame(user, ParseUser.getCurrentUser());
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void deleteAccountDeletesTheUserLogsOutAndOpensLogin() throws Exception {
        ParseUser user = signUp();
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.buttonBorrarCuenta).performClick();
        // The delete button opens BorrarCuenta at once, without a dialog.
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(BorrarCuenta.class.getName(), next.getComponent().getClassName());

        // BorrarCuenta is built with the intent Setting sent.
        final BorrarCuenta borrar = Robolectric.buildActivity(BorrarCuenta.class, next).setup().get();
        borrar.findViewById(R.id.buttonConfirmar).performClick();
        final Intent[] login = new Intent[1];
        waitFor(() -> (login[0] = shadowOf(borrar).getNextStartedActivity()) != null);
        assertEquals(Login.class.getName(), login[0].getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser().getUsername());
        try {
            // The sign-in must fail with OBJECT_NOT_FOUND, which shows the account is gone.
            ParseUser.logIn(user.getUsername(), PASSWORD);
            fail("the user can still sign in");
        } catch (ParseException e) {
            assertEquals(ParseException.OBJECT_NOT_FOUND, e.getCode());
        }
    }

    @Test
    public void backFinishes() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.chBackButt).performClick();
        assertTrue(setting.isFinishing());
    }
}
