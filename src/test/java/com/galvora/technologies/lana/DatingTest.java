/*
 * Drives the Dating screen against the Parse server and checks what it saves and opens. Each
 * status button writes its label to the user and to the user's ad before AdList opens. Opening the
 * screen stores age and location, and a missing ad, permission or location service leads to an
 * alert. Every test signs up a fresh user first, since the screen looks up the current user's ad
 * as soon as it opens.
 */
package com.galvora.technologies.lana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * GeocoderStandIn replaces Geocoder for every test here, so addresses come from its answer method.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class DatingTest extends ParseServerTest {

    /**
     * Tests compare only the start of the alert text with this, so any text after it does not
     * matter.
     */
    static final String NO_LOCATION = "No podemos obtener su localizacion.";

    @Test
    public void eachStatusButtonSavesItsLabelOnUserAndAdThenOpensAdList() throws Exception {
        final ParseUser user = signUp();
        final ParseObject ad = createAd(user);
        final Dating dating = Robolectric.buildActivity(Dating.class).setup().get();
        // The two arrays pair by index: button i must save labels[i].
        int[] buttons = {R.id.buttonCitas, R.id.buttonRelacionAb, R.id.buttonSoloSexo, R.id.buttonADerecho,
                R.id.buttonBAmor, R.id.buttonSAmigos, R.id.buttonEViendo};
        String[] labels = {"CITAS", "RELACIÓN ABIERTA", "SOLO SEXO", "AMIGOS CON DERECHOS",
                "BUSCANDO AMOR", "SOLO AMIGOS", "ESTOY VIENDO"};
        for (int i = 0; i < buttons.length; i++) {
            final String label = labels[i];
            // The one-slot array lets the lambda store the intent it finds.
            final Intent[] next = new Intent[1];
            dating.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop turn waits for
            // the activity started by its own click.
            waitFor(() -> (next[0] = shadowOf(dating).getNextStartedActivity()) != null);
            assertEquals(AdList.class.getName(), next[0].getComponent().getClassName());
            // The ad is read without waiting because the test expects AdList to open only after
            // the ad save; the user save is awaited separately.
            assertEquals(label, reload(ad).getString(Configs.ADS_STATUS));
            waitFor(() -> label.equals(reload(user).getString(Configs.USER_STATUS)));
        }
    }

    @Test
    public void withNoAdTheAlertShowsAndOnlyTheUserStatusIsSaved() throws Exception {
        final ParseUser user = signUp();
        Dating dating = Robolectric.buildActivity(Dating.class).setup().get();
        // With no ad, opening the screen alone shows one alert with the server's no-results text.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        assertEquals("no results found for query", lastAlert());

        dating.findViewById(R.id.buttonSoloSexo).performClick();
        // The button still shows the same alert and saves the status on the user, but opens
        // nothing.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertEquals("no results found for query", lastAlert());
        waitFor(() -> "SOLO SEXO".equals(reload(user).getString(Configs.USER_STATUS)));
        assertNull(shadowOf(dating).getNextStartedActivity());
    }

    @Test
    public void openingSavesTheAgeFromTheBirthdayOnAdAndUser() throws Exception {
        final ParseUser user = signUp();
        Calendar birthday = Calendar.getInstance();
        // The birthday is exactly 30 years before now, so the stored age must come out as 30.
        birthday.add(Calendar.YEAR, -30);
        // The birthday is stored as text in this pattern, not as a Date.
        user.put(Configs.USER_BIRTHDAY, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(birthday.getTime()));
        user.save();
        final ParseObject ad = createAd(user);
        Robolectric.buildActivity(Dating.class).setup();
        waitFor(() -> reload(ad).getInt(Configs.ADS_AGE_REAL) == 30 && reload(user).getInt(Configs.USER_AGE_REAL) == 30);
    }

    @Test
    public void openingWithAFixSavesCityCountryAndPointOnUserAndAd() throws Exception {
        ParseUser user = signUp();
        final ParseObject ad = createAd(user);
        // A last known GPS fix at these coordinates plus a geocoder answer lets the screen save
        // everything at start.
        locationAllowed().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(40.4168, -3.7038));
        GeocoderStandIn.answer("Madrid", "España");
        Robolectric.buildActivity(Dating.class).setup();
        // The test waits for the ad point first, then reads the user's fields in one fetch.
        waitFor(() -> reload(ad).getParseGeoPoint(Configs.ADS_LOCATION) != null);
        assertEquals(40.4168, reload(ad).getParseGeoPoint(Configs.ADS_LOCATION).getLatitude(), 1e-6);
        ParseObject saved = reload(user);
        assertEquals("Madrid", saved.getString(Configs.USER_LOCATION_CITY));
        assertEquals("España", saved.getString(Configs.USER_LOCATION_COUNTRY));
        assertEquals(-3.7038, saved.getParseGeoPoint(Configs.USER_LOCATION).getLongitude(), 1e-6);
    }

    @Test
    public void withNoAddressTheAlertShowsAndTheLiveFixIsSaved() throws Exception {
        final ParseUser user = signUp();
        final ParseObject ad = createAd(user);
        ShadowLocationManager locationManager = locationAllowed();
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(40.4168, -3.7038));
        // There is no address for the first fix, so the alert shows, but a live update listener
        // stays registered.
        GeocoderStandIn.answer(null, null);
        Robolectric.buildActivity(Dating.class).setup();
        assertTrue(lastAlert().startsWith(NO_LOCATION));

        GeocoderStandIn.answer("Lima", "Perú");
        // The new fix reaches that listener, and this time the address resolves, so Lima and its
        // coordinates are saved.
        locationManager.simulateLocation(fix(-12.0464, -77.0428));
        waitFor(() -> reload(ad).getParseGeoPoint(Configs.ADS_LOCATION) != null);
        ParseObject saved = reload(user);
        assertEquals("Lima", saved.getString(Configs.USER_LOCATION_CITY));
        assertEquals(-12.0464, saved.getParseGeoPoint(Configs.USER_LOCATION).getLatitude(), 1e-6);
    }

    @Test
    public void withoutPermissionNothingHappensUntilTheReplyWithCodeOne() throws Exception {
        createAd(signUp());
        Dating dating = Robolectric.buildActivity(Dating.class).setup().get();
        // Without the permission, the screen starts no location updates and shows no alert.
        ShadowLocationManager locationManager = shadowOf(dating.getSystemService(LocationManager.class));
        assertNull(lastAlert());
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());

        locationAllowed();
        // Request code 1 comes with empty arrays, so the test expects the screen to check the
        // permission again rather than read the grant results.
        dating.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(lastAlert().startsWith(NO_LOCATION));
        assertEquals(1, locationManager.getLocationUpdateListeners().size());
    }

    @Test
    public void withLocationOffTheAlertShows() throws Exception {
        createAd(signUp());
        // Permission is granted but location services are off.
        locationAllowed().setLocationEnabled(false);
        Robolectric.buildActivity(Dating.class).setup();
        assertTrue(lastAlert().startsWith(NO_LOCATION));
    }

    @Test
    public void backFinishes() {
        Dating dating = Robolectric.buildActivity(Dating.class).setup().get();
        dating.findViewById(R.id.adBackButt).performClick();
        assertTrue(dating.isFinishing());
    }

    @Test
    public void adOptionsOpenMyAdRequestWhenSignedInAndLoginWhenAnonymous() throws Exception {
        signUp();
        Dating dating = Robolectric.buildActivity(Dating.class).setup().get();
        dating.findViewById(R.id.adOptionsButt).performClick();
        Intent next = shadowOf(dating).getNextStartedActivity();
        assertEquals(MyAdRequest.class.getName(), next.getComponent().getClassName());

        // After logout the current user is anonymous, so the same button opens Login.
        ParseUser.logOut();
        dating.findViewById(R.id.adOptionsButt).performClick();
        next = shadowOf(dating).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }
}
