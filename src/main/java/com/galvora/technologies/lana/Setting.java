/*
 * Settings screen where the signed-in user chooses which gender to browse and a search distance,
 * sees and stores their city and country from the device position, and can log out, open account
 * deletion or go back. onCreate binds the views through initialize, syncs the two switches with
 * the shared static values in Configs, attaches the listeners and then calls getCurrentLocation.
 * onStart runs after it and on each return; when the current user has a username it binds the
 * views again, sets the distance label and seek bar from Configs and reattaches the listeners.
 * getCurrentLocation and onLocationChanged share currentLocation, city and pais, and write the
 * geocoded place and geopoint to the Parse user and to that user's first ad. A pending update
 * request from getCurrentLocation is removed on the first fix or in onDestroy.
 */
package com.galvora.technologies.lana;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Implements LocationListener so getCurrentLocation can register this activity for position
 * updates; only onLocationChanged does any work, and the status and provider callbacks are empty.
 */
public class Setting extends AppCompatActivity implements LocationListener {

    /**
     * Request code that onRequestPermissionsResult checks before running getCurrentLocation again.
     */
    private static final int REQUEST_LOCATION = 1;
    SeekBar           seekBar;
    TextView          textViewKM;
    TextView          textViewRango;
    Switch            switchwoman;
    Switch            switchman;
    int               preMin = 18;
    int               preMax = 55;
    /**
     * Compared with Configs.selectedGender to decide whether the female switch starts checked.
     */
    String            selectgender  = Configs.GENDER_FEMALE;
    /**
     * Read once when the activity object is constructed; the log-out handler marks and saves this
     * instance instead of fetching the current user again.
     */
    ParseUser         currUser      = ParseUser.getCurrentUser();
    /**
     * City and country from the latest successful reverse geocode; they are written to the Parse
     * user and shown together in currentCountry.
     */
    String            city;
    String            pais;
    TextView          currentCountry;
    LocationManager   locationManager;
    /**
     * Set from the provider's last known fix or from onLocationChanged, and replaced with fixed
     * coordinates whenever no fix or no address is available.
     */
    Location          currentLocation;
    MarshMallowPermission mmp = new MarshMallowPermission(this);

    /**
     * Binds the views and reapplies the saved distance and gender only when the current user has a
     * username, so the widgets match the current Configs values each time the screen is shown.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        if (ParseUser.getCurrentUser().getUsername() != null) {

            initialize();

            // Label and seek bar start from the shared distance; for example 25 shows as
            // "Distancia ... 25 Km" with the thumb at 25.
            textViewKM.setText("Distancia                     " + Configs.distanceInMiles + " Km");
            seekBar.setProgress(Configs.distanceInMiles);

            // Female is the default: when the stored gender equals GENDER_FEMALE only the woman
            // switch is checked; GENDER_MALE checks only the man switch; any other value leaves
            // both switches as the layout set them.
            if (Configs.selectedGender.equals(selectgender)) {

                Configs.selectedGender = Configs.GENDER_FEMALE;
                switchwoman.setChecked(true);
                switchman.setChecked(false);
            } else {
                if (Configs.selectedGender.equals(Configs.GENDER_MALE)) {
                    switchwoman.setChecked(false);
                    switchman.setChecked(true);
                    Configs.selectedGender = Configs.GENDER_MALE;
                }
            }

            // The switches work as a pair: checking one unchecks the other and records its gender,
            // and unchecking one rechecks the other, whose own listener then records that gender.
            // setChecked fires the listener only when the state really changes, so the two
            // listeners stop calling each other after one round.
            switchman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        switchwoman.setChecked(false);
                        Configs.selectedGender = Configs.GENDER_MALE;
                    }else{
                        switchwoman.setChecked(true);
                    }
                }
            });

            switchwoman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        switchman.setChecked(false);
                        Configs.selectedGender = Configs.GENDER_FEMALE;
                    }else{
                        switchman.setChecked(true);
                    }
                }
            });
            // progress holds the last value reported by onProgressChanged and starts at 0; the
            // touch start and stop callbacks write that same value to the label and to
            // Configs.distanceInMiles.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                int progress = 0;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                    progress = progresValue;
                    textViewKM.setText("Distancia                     " + progress + " Km");
                    Configs.distanceInMiles = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    textViewKM.setText("Distancia                     " + progress + " Km");
                    Configs.distanceInMiles = progress;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    textViewKM.setText("Distancia                     " + progress + " Km");
                    Configs.distanceInMiles = progress;
                }
            });
        }
    }

    /**
     * Unlike onStart, this does not set the distance label or the seek bar position; those come
     * from onStart, which runs next.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initialize();

        // Same gender sync as in onStart; the two copies must be changed together to keep the rule
        // the same.
        if (Configs.selectedGender.equals(selectgender)) {
            Configs.selectedGender = Configs.GENDER_FEMALE;
            switchwoman.setChecked(true);
            switchman.setChecked(false);
        } else {
            if (Configs.selectedGender.equals(Configs.GENDER_MALE)) {
                switchwoman.setChecked(false);
                switchman.setChecked(true);
                Configs.selectedGender = Configs.GENDER_MALE;
            }
        }

        // Same paired-switch listeners as in onStart; onStart replaces them with new instances
        // that behave the same way.
        switchman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    switchwoman.setChecked(false);
                    Configs.selectedGender = Configs.GENDER_MALE;
                }else{
                    switchwoman.setChecked(true);
                }
            }
        });

        switchwoman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    switchman.setChecked(false);
                    Configs.selectedGender = Configs.GENDER_FEMALE;
                }else{
                    switchman.setChecked(true);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;
                textViewKM.setText("Distancia                     "+progress+ " Km");
                Configs.distanceInMiles = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textViewKM.setText("Distancia                     "+progress+ " Km");
                Configs.distanceInMiles = progress;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                textViewKM.setText("Distancia                     "+progress+ " Km");
                Configs.distanceInMiles = progress;
            }
        });

        // Needs the views bound first, because a successful geocode writes the place into
        // currentCountry.
        getCurrentLocation();

        Button buttonDesconectar = findViewById(R.id.buttonDesconectar);
        buttonDesconectar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first; Cancel closes the dialog and changes nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);

                builder.setMessage(R.string.logoutmsg)
                        .setTitle(R.string.app_name)
                        .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The user is marked inactive and saved before logging out, so the
                                // flag is written while the session still exists.
                                currUser.put(Configs.USER_ACTIVE, false);
                                currUser.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        // Logging out runs only after the save succeeds; a failed
                                        // save shows a general error and the user stays logged in.
                                        if (e == null) {
                                            ParseUser.logOutInBackground(new LogOutCallback() {

                                                @Override
                                                public void done(ParseException e) {
                                                    // Login opens whether or not the log-out callback
                                                    // reports an error, since its exception is not
                                                    // checked.
                                                    Intent i = new Intent(Setting.this, Login.class);
                                                    startActivity(i);
                                                }
                                            });
                                        } else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);

                                            builder.setMessage(R.string.error_general)
                                                    .setTitle(R.string.app_name)
                                                    .setPositiveButton(R.string.Ok, null);

                                            AlertDialog dialog = builder.create();
                                            dialog.setIcon(R.drawable.logo);
                                            dialog.show();
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .setIcon(R.drawable.logo);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        Button buttonBorrarCuenta = findViewById(R.id.buttonBorrarCuenta);
        buttonBorrarCuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the BorrarCuenta activity on top of this one; nothing is changed here.
                Intent i = new Intent(Setting.this, BorrarCuenta.class);
                startActivity(i);
            }
        });

        Button buttonBack = findViewById(R.id.chBackButt);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing needs no save step, because the gender and distance choices were already
                // written to Configs as they changed.
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any answer to this request, granted or denied, reruns getCurrentLocation, which returns
        // at once if neither location permission is held.
        if (requestCode == REQUEST_LOCATION) {
            getCurrentLocation();
        }
    }

    /**
     * Reads the last known position from the best enabled provider matching fine accuracy and low
     * power. On a hit it reverse geocodes and stores the result. On a miss, or with no enabled
     * provider, it shows an alert and sets fixed coordinates on currentLocation; with a provider it
     * also asks for updates every 1000 ms with no minimum distance, which land in onLocationChanged.
     */
    protected void getCurrentLocation() {

        final Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Passing true limits the choice to enabled providers, so provider is null when none is
        // turned on.
        final String provider = locationManager.getBestProvider(criteria, true);

        // Either fine or coarse permission is enough to go on; with neither, the method returns
        // with currentLocation unchanged and no alert shown.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // A null provider skips the lookup and goes straight to the fallback branch below.
        currentLocation = provider == null ? null : locationManager.getLastKnownLocation(provider);

        if (currentLocation != null) {
            Log.i("log-", "TOMAS LOCATION FOUND! " + currentLocation.getLatitude() );

            // Built before geocoding so the ad callback, which runs later, reuses the same point
            // that is saved on the user.
            final ParseGeoPoint currentUserLocation = new ParseGeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
            final ParseUser user = ParseUser.getCurrentUser();
            // With no signed-in user the login screen opens instead and nothing is saved.
            if (user != null) {

                try {
                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                    List<Address> addresses;

                    // Asks for at most one address; an IOException from the lookup is only logged
                    // and skips every save below.
                    addresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(),1);

                    // When no geocoder is present nothing is stored, not even the geopoint, and
                    // only a log line is written.
                    if (Geocoder.isPresent()) {
                        if(addresses != null && addresses.size() >= 1){
                            Address returnAddress = addresses.get(0);
                            city = returnAddress.getLocality();
                            pais = returnAddress.getCountryName();

                            // City, country and geopoint are saved together and only when an
                            // address was found.
                            user.put(Configs.USER_LOCATION_CITY, city);
                            user.put(Configs.USER_LOCATION_COUNTRY, pais);
                            user.put(Configs.USER_LOCATION, currentUserLocation);
                            user.saveInBackground();

                            Log.i("log-", "Geoc" + city + pais);
                            currentCountry.setText(city + ", " + pais);

                            //si hay anuncio actualizo la ubicacion
                            ParseQuery<ParseObject> query = ParseQuery.getQuery(Configs.ADS_CLASS_NAME);
                            query.whereEqualTo(Configs.ADS_SELLER_POINTER, user);
                            // The user's first ad, if the query returns one, gets the same
                            // geopoint. No matching ad is left alone; any other query error is
                            // shown as an alert.
                            query.getFirstInBackground(new GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject ad, ParseException e) {
                                    if (e == null) {
                                        ad.put(Configs.ADS_LOCATION, currentUserLocation);
                                        ad.saveInBackground();
                                    } else if (e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                                        Configs.simpleAlert(e.getMessage(),Setting.this);
                                    }
                                }
                            });

                        }else{
                            // An empty address list falls back as if there were no fix. provider
                            // is non-null here because the fix was read from it, so updates are
                            // requested and onLocationChanged can try the geocode again.
                            Configs.simpleAlert("No podemos obtener su localizacion. Accede a Configuración, busque LANA y habilite el servicio de Ubicación, para que pueda ver las personas que están cerca de usted.",Setting.this);
                            currentLocation = new Location("dummyprovider"); // stamp location with a dummy provider
                            currentLocation.setLatitude(-34.6037389); //buenos aires
                            currentLocation.setLongitude(-58.3815704); //buenos aires
                            locationManager.requestLocationUpdates(provider, 1000, 0, this);
                        }
                    } else {
                        Log.i("log-", "Geocoder not present");
                    }

                } catch (IOException e) {
                    Log.i("log-", e.getMessage());
                }
            } else {
                Intent i = new Intent(this, Login.class);
                startActivity(i);
            }
        } else {
            // No provider or no cached fix: an alert, fixed coordinates kept only in memory and
            // never saved to Parse, and an update request only when a provider exists.
            Configs.simpleAlert("No podemos obtener su localizacion. Accede a Configuración, busque LANA y habilite el servicio de Ubicación, para que pueda ver las personas que están cerca de usted.",Setting.this);
            currentLocation = new Location("dummyprovider"); // stamp location with a dummy provider
            currentLocation.setLatitude(-34.6037389); //buenos aires
            currentLocation.setLongitude(-58.3815704); //buenos aires
            if (provider != null) {
                locationManager.requestLocationUpdates(provider, 1000, 0, this);
            }
        }
    }

    @Override
    public void onLocationChanged(final Location loc) {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates are removed before geocoding, so a single fix ends the request even when the
        // lookup then fails.
        locationManager.removeUpdates(this);
        currentLocation = loc;
        if (currentLocation != null) {
            Log.i("log-", "BERNAL LOCATION FOUND! " + currentLocation.getLatitude());
            final ParseGeoPoint currentUserLocation = new ParseGeoPoint(loc.getLatitude(), loc.getLongitude());
            final ParseUser user = ParseUser.getCurrentUser();
            if (user != null) {
                try {
                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                    List<Address> addresses;

                    addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(),1);

                    if (Geocoder.isPresent()) {
                        if(addresses != null && addresses.size() >= 1){
                            Address returnAddress = addresses.get(0);
                            city = returnAddress.getLocality();
                            pais = returnAddress.getCountryName();

                            user.put(Configs.USER_LOCATION_CITY, city);
                            user.put(Configs.USER_LOCATION_COUNTRY, pais);
                            user.put(Configs.USER_LOCATION, currentUserLocation);
                            user.saveInBackground();

                            Log.i("log-", "Geoc" + city + pais);
                            currentCountry.setText(city + ", " + pais);
                            //si hay anuncio actualizo la ubicacion
                            ParseQuery<ParseObject> query = ParseQuery.getQuery(Configs.ADS_CLASS_NAME);
                            query.whereEqualTo(Configs.ADS_SELLER_POINTER, user);
                            // The user's first matching ad gets the new geopoint; no matching ad
                            // is ignored and any other query error is shown as an alert.
                            query.getFirstInBackground(new GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject ad, ParseException e) {
                                    if (e == null) {
                                        ad.put(Configs.ADS_LOCATION, currentUserLocation);
                                        ad.saveInBackground();
                                    } else if (e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                                        Configs.simpleAlert(e.getMessage(),Setting.this);
                                    }
                                }
                            });

                        }else{
                            // Uses the framework AlertDialog directly, with a literal OK button,
                            // instead of Configs.simpleAlert as in the other fallbacks.
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

                            builder.setMessage("No podemos obtener su localizacion. Accede a Configuración, busque LANA y habilite el servicio de Ubicación, para que pueda ver las personas que están cerca de usted.")
                                    .setTitle(R.string.app_name)
                                    .setPositiveButton("OK", null)
                                    .setIcon(R.drawable.logo);
                            android.app.AlertDialog dialog = builder.create();
                            dialog.show();

                            currentLocation = new Location("dummyprovider"); // stamp location with a dummy provider
                            currentLocation.setLatitude(-34.6037389); //buenos aires
                            currentLocation.setLongitude(-58.3815704); //buenos aires
                        }
                    } else {
                        Log.i("log-", "Geocoder not present");
                    }

                } catch (IOException e) {
                    Log.i("log-", e.getMessage());
                }
            }else{
                Intent i = new Intent(this, Login.class);
                startActivity(i);
            }
        }else{
            Configs.simpleAlert("No podemos obtener su localizacion. Accede a Configuración, busque LANA y habilite el servicio de Ubicación, para que pueda ver las personas que están cerca de usted.",Setting.this);
            // Same fallback coordinates as getCurrentLocation, held only in currentLocation and
            // not saved.
            currentLocation = new Location("dummyprovider"); // stamp location with a dummy provider
            currentLocation.setLatitude(-34.6037389); //buenos aires
            currentLocation.setLongitude(-58.3815704); //buenos aires
        }
    }

    /**
     * Required by LocationListener; status and provider changes are ignored, so a provider turned
     * off while waiting leaves the request pending until a fix or onDestroy.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Stops the update request if no fix arrived while the screen was open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationManager is set here because onCreate always calls getCurrentLocation, which
        // assigns it before the permission check; removing a listener that has no pending request
        // does nothing.
        locationManager.removeUpdates(this);
    }

    /**
     * Looks up the views this screen uses and must run after setContentView; onStart calls it
     * again on the same layout.
     */
    public void initialize(){
        currentCountry = findViewById(R.id.textViewCITY);
        seekBar = findViewById(R.id.seekBar);
        textViewKM = findViewById(R.id.textViewKM);
        textViewRango = findViewById(R.id.textViewRangoEdad);
        switchwoman = findViewById(R.id.switchWoman);
        switchman = findViewById(R.id.switchMan);
    }
}
