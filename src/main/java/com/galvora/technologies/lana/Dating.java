/*
 * Lets the signed-in user pick one of seven status labels. The chosen label is saved on their
 * Parse user and on their ad, and AdList opens afterwards. On creation it also works out the
 * user's age from the stored birthday and saves it to both, and looks up the device location. The
 * geo point goes to both the user and the ad, while the geocoded city and country go to the user
 * only. The last known fix is tried first; if it or its geocode is missing, a fixed fallback point
 * is kept locally and one live fix is requested, which onLocationChanged handles before
 * unregistering. The chosen label travels through the static Configs.selectedCategory, which each
 * button writes and each Parse callback reads later, and every ad write finds the ad by matching
 * its seller pointer to the current user.
 */
package com.galvora.technologies.lana;

import android.content.Intent;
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

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own LocationListener, so this same instance is passed to
 * requestLocationUpdates and later to removeUpdates.
 */
public class Dating extends AppCompatActivity implements LocationListener {

    /**
     * Read once when the activity object is constructed; getRealAge declares a local with the same
     * name and works with that instead.
     */
    ParseUser currUser = ParseUser.getCurrentUser();
    /**
     * Locality and country name from the most recent geocode that returned an address; either can
     * be null when the address lacks that part.
     */
    String city, pais;
    /**
     * Assigned in getCurrentLocation and reused by onLocationChanged and onDestroy to unregister
     * this listener.
     */
    LocationManager locationManager;

    /**
     * The fix being processed, or the fixed fallback point when no usable fix or address was
     * found.
     */
    Location currentLocation;
    /**
     * Request code matched in onRequestPermissionsResult to retry the location lookup.
     */
    private static final int REQUEST_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dating);

        // Both start background Parse work and return at once, so their saves may finish before or
        // after a button is tapped.
        getRealAge();
        getCurrentLocation();


        // Closes the screen without saving anything.
        Button backButt = findViewById(R.id.adBackButt);
        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button buttonCitas = findViewById(R.id.buttonCitas);
        buttonCitas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callbacks below read this shared static when they run, not when the button
                // is tapped, so tapping another button before the ad query returns changes what
                // this earlier callback saves.
                Configs.selectedCategory = "CITAS";
                // The label was set just above to a non-empty value, so the update branch runs for
                // this button.
                if (Configs.selectedCategory.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Dating.this);
                    builder.setMessage(R.string.updateStatus)
                            .setTitle(R.string.app_name)
                            .setPositiveButton(R.string.Ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.setIcon(R.drawable.logo);
                    dialog.show();

                } else {

                    //ACTUALIZAR ESTATUS DEL USUARIO
                    final ParseUser currentUser = ParseUser.getCurrentUser();
                    currentUser.put(Configs.USER_STATUS, Configs.selectedCategory);
                    // The user save is started and not awaited; the ad update below runs alongside
                    // it.
                    currentUser.saveInBackground();

                    //ACTUALIZAR TAMBIEN EL ESTATUS EN LA PUBLICACION DEL USUARIO
                    ParseQuery<ParseObject> query = ParseQuery.getQuery(Configs.ADS_CLASS_NAME);
                    // Matches the ad whose seller pointer is this user; only the first match is
                    // updated.
                    query.whereEqualTo(Configs.ADS_SELLER_POINTER, currentUser);
                    query.getFirstInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if (e == null) {
                                // Reads Configs.selectedCategory at callback time, which may
                                // differ from the value set at the tap.
                                object.put(Configs.ADS_STATUS, Configs.selectedCategory);
                                object.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        // AdList opens once the ad save completes, whether or not
                                        // that save reported an error.
                                        Intent intToGoBack = new Intent(Dating.this, AdList.class);
                                        startActivity(intToGoBack);
                                    }
                                });

                            } else {
                                // Any failed ad lookup, including a user with no ad, shows the
                                // Parse message and keeps the user here; the user's own status
                                // save has already been started.
                                Configs.simpleAlert(e.getMessage(), Dating.this);
                            }
                        }
                    });


                }

            }
        });

        Button buttonRelacionAb = findViewById(R.id.buttonRelacionAb);
        buttonRelacionAb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the CITAS button, storing RELACIÓN ABIERTA instead.
                Configs.selectedCategory = "RELACIÓN ABIERTA";
                if (Configs.selectedCategory.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Dating.this);
                    builder.setMessage(R.string.updateStatus)
                            .setTitle(R.string.app_name)
                            .setPositiveButton(R.string.Ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.setIcon(R.drawable.logo);
                    dialog.show();

                } else {

                    //ACTUALIZAR ESTATUS DEL USUARIO
                    final ParseUser currentUser = ParseUser.getCurrentUser();
                    currentUser.put(Configs.USER_STATUS, Configs.selectedCategory);
                    currentUser.saveInBackground();

                    //ACTUALIZAR TAMBIEN EL ESTATUS EN LA PUBLICACION DEL USUARIO
                    ParseQuery<ParseObject> query = ParseQuery.getQuery(Configs.ADS_CLASS_NAME);
                    query.whereEqualTo(Configs.ADS_SELLER_POINTER, currentUser);
                    query.getFirstInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if (e == null) {
                                object.put(Configs.ADS_STATUS, Configs.selectedCategory);
                                object.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        Intent intToGoBack = new Intent(Dating.this, AdList.class);
                                        startActivity(intToGoBack);
                                    }
                                });

                            } else {
                                Configs.simpleAlert(e.getMessage(), Dating.this);
                            }
                        }
                    });


                }
            }
        });

        Button buttonSoloSexo = findViewById(R.id.buttonSoloSexo);
        buttonSoloSexo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the CITAS button, storing SOLO SEXO instead.
                Configs.selectedCategory = "SOLO SEXO";
                if (Configs.selectedCategory.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Dating.this);
                    builder.setMessage(R.string.updateStatus)
                            .setTitle(R.string.app_name)
                            .setPositiveButton(R.string.Ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.setIcon(R.drawable.logo);
                    dialog.show();

                } else {

                    //ACTUALIZAR ESTATUS DEL USUARIO
                    final ParseUser currentUser = ParseUser.getCurrentUser();
                    currentUser.put(Configs.USER_STATUS, Configs.selectedCategory);
                    currentUser.saveInBackground();

                    //ACTUALIZAR TAMBIEN EL ESTATUS EN LA PUBLICACION DEL USUARIO
                    ParseQuery<ParseObject> query = ParseQuery.getQuery(Configs.ADS_CLASS_NAME);
                    query.whereEqualTo(Configs.ADS_SELLER_POINTER, currentUser);
                    query.getFirstInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if (e == null) {
                                object.put(Configs.ADS_STATUS, Configs.selectedCategory);
                                object.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        Intent intToGoBack = new Intent(Dating.this, AdList.class);
                                        startActivity(intToGoBack);
                                    }
                                });

                            } else {
                                Configs.simpleAlert(e.getMessage(), Dating.this);
                            }
                        }
                    });


                }
            }
        });

        Button buttonADerecho = findViewById(R.id.buttonADerecho);
        buttonADerecho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the CITAS button, storing AMIGOS CON DERECHOS instead.
                Configs.selectedCategory = "AMIGOS CON DERECHOS";
                if (Configs.selectedCategory.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Dating.this);
                    builder.setMessage(R.string.updateStatus)
                            .setTitle(R.string.app_name)
                            .setPositiveButton(R.string.Ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.setIcon(R.drawable.logo);
                    dialog.show();

                } else {

                    //ACTUALIZAR ESTATUS DEL USUARIO
                    final ParseUser currentUser = ParseUser.getCurrentUser();
                    currentUser.put(Configs.USER_STATUS, Configs.selectedCategory);
                    currentUser.saveInBackground();

                    //ACTUALIZAR TAMBIEN EL ESTATUS EN LA PUBLICACION DEL USUARIO
                    ParseQuery<ParseObject> query = ParseQuery.getQuery(Configs.ADS_CLASS_NAME);
                    query.whereEqualTo(Configs.ADS_SELLER_POINTER, currentUser);
                    query.getFirstInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if (e == null) {
                                object.put(Configs.ADS_STATUS, Configs.selectedCategory);
                                object.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        Intent intToGoBack = new Intent(Dating.this, AdList.class);
                                        startActivity(intToGoBack);
                                    }
                                });

                            } else {
                                Configs.simpleAlert(e.getMessage(), Dating.this);
                            }
                        }
                    });


                }
            }
        });

        Button buttonBAmor = findViewById(R.id.buttonBAmor);
        buttonBAmor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the CITAS button, storing BUSCANDO AMOR instead.
                Configs.selectedCategory = "BUSCANDO AMOR";
                if (Configs.selectedCategory.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Dating.this);
                    builder.setMessage(R.string.updateStatus)
                            .setTitle(R.string.app_name)
                            .setPositiveButton(R.string.Ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.setIcon(R.drawable.logo);
                    dialog.show();

                } else {

                    //ACTUALIZAR ESTATUS DEL USUARIO
                    final ParseUser currentUser = ParseUser.getCurrentUser();
                    currentUser.put(Configs.USER_STATUS, Configs.selectedCategory);
                    currentUser.saveInBackground();

                    //ACTUALIZAR TAMBIEN EL ESTATUS EN LA PUBLICACION DEL USUARIO
                    ParseQuery<ParseObject> query = ParseQuery.getQuery(Configs.ADS_CLASS_NAME);
                    query.whereEqualTo(Configs.ADS_SELLER_POINTER, currentUser);
                    query.getFirstInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if (e == null) {
                                object.put(Configs.ADS_STATUS, Configs.selectedCategory);
                                object.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        Intent intToGoBack = new Intent(Dating.this, AdList.class);
                                        startActivity(intToGoBack);
                                    }
                                });

                            } else {
                                Configs.simpleAlert(e.getMessage(), Dating.this);
                            }
                        }
                    });


                }
            }
        });

        Button buttonSAmigos = findViewById(R.id.buttonSAmigos);
        buttonSAmigos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the CITAS button, storing SOLO AMIGOS instead.
                Configs.selectedCategory = "SOLO AMIGOS";
                if (Configs.selectedCategory.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Dating.this);
                    builder.setMessage(R.string.updateStatus)
                            .setTitle(R.string.app_name)
                            .setPositiveButton(R.string.Ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.setIcon(R.drawable.logo);
                    dialog.show();

                } else {

                    //ACTUALIZAR ESTATUS DEL USUARIO
                    final ParseUser currentUser = ParseUser.getCurrentUser();
                    currentUser.put(Configs.USER_STATUS, Configs.selectedCategory);
                    currentUser.saveInBackground();

                    //ACTUALIZAR TAMBIEN EL ESTATUS EN LA PUBLICACION DEL USUARIO
                    ParseQuery<ParseObject> query = ParseQuery.getQuery(Configs.ADS_CLASS_NAME);
                    query.whereEqualTo(Configs.ADS_SELLER_POINTER, currentUser);
                    query.getFirstInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if (e == null) {
                                object.put(Configs.ADS_STATUS, Configs.selectedCategory);
                                object.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        Intent intToGoBack = new Intent(Dating.this, AdList.class);
                                        startActivity(intToGoBack);
                                    }
                                });

                            } else {
                                Configs.simpleAlert(e.getMessage(), Dating.this);
                            }
                        }
                    });


                }
            }
        });

        Button buttonEViendo = findViewById(R.id.buttonEViendo);
        buttonEViendo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the CITAS button, storing ESTOY VIENDO instead.
                Configs.selectedCategory = "ESTOY VIENDO";
                if (Configs.selectedCategory.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Dating.this);
                    builder.setMessage(R.string.updateStatus)
                            .setTitle(R.string.app_name)
                            .setPositiveButton(R.string.Ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.setIcon(R.drawable.logo);
                    dialog.show();

                } else {

                    //ACTUALIZAR ESTATUS DEL USUARIO
                    final ParseUser currentUser = ParseUser.getCurrentUser();
                    currentUser.put(Configs.USER_STATUS, Configs.selectedCategory);
                    currentUser.saveInBackground();

                    //ACTUALIZAR TAMBIEN EL ESTATUS EN LA PUBLICACION DEL USUARIO
                    ParseQuery<ParseObject> query = ParseQuery.getQuery(Configs.ADS_CLASS_NAME);
                    query.whereEqualTo(Configs.ADS_SELLER_POINTER, currentUser);
                    query.getFirstInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            if (e == null) {
                                object.put(Configs.ADS_STATUS, Configs.selectedCategory);
                                object.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        Intent intToGoBack = new Intent(Dating.this, AdList.class);
                                        startActivity(intToGoBack);
                                    }
                                });

                            } else {
                                Configs.simpleAlert(e.getMessage(), Dating.this);
                            }
                        }
                    });


                }
            }
        });


        // Sends the user to the ad options screen or to login, depending on whether the current
        // Parse user has a username.
        Button btnAdOptions = findViewById(R.id.adOptionsButt);
        btnAdOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Verifica si el usuario ha iniciado sesión
                ParseUser currentUser = ParseUser.getCurrentUser();
                // A non-null username opens MyAdRequest; a null one opens Login instead.
                if (currentUser.getUsername() != null){
                    //El anunciante ya ha iniciado sesión, entonces procede a ver las opciones de solicitud
                    Intent intToOpen = new Intent(Dating.this, MyAdRequest.class);
                    startActivity(intToOpen);
                }else{
                    //todavia no ha iniciado sesión, entonces le presentamos la ventana de login
                    Intent intToOpen = new Intent(Dating.this, Login.class);
                    startActivity(intToOpen);
                }

            }
        });


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result with REQUEST_LOCATION retries the lookup whatever was granted; if permission is
        // still missing, getCurrentLocation stops at its own check.
        switch (requestCode) {
            case REQUEST_LOCATION:
                getCurrentLocation();
                break;
        }
    }


    /**
     * Gets the last known fix and geocodes it to city and country. It saves both with the geo
     * point on the user, and the point alone on the user's ad. With no fix, or no geocode result,
     * it falls back to a fixed local location and, when a provider is enabled, waits for a live fix
     * through onLocationChanged.
     */
    protected void getCurrentLocation() {

        // Only latitude and longitude are used, so altitude and bearing are not required; fine
        // accuracy at low power is requested.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);

        // Assigned before the permission check, so it is set whenever onCreate has reached this
        // call, which onDestroy relies on.
        locationManager = (LocationManager)  getSystemService(LOCATION_SERVICE);
        // Passing true limits the choice to enabled providers, so this is null when none is
        // enabled.
        String bestProvider = locationManager.getBestProvider(criteria,true);

        // Either fine or coarse permission is enough to go on; with neither, nothing is saved, no
        // fallback is set and no update is requested.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Null when the provider has no cached fix or no provider is enabled. Both cases take the
        // fallback branch at the end.
        currentLocation = bestProvider == null ? null : locationManager.getLastKnownLocation(bestProvider);
        // A cached fix here means bestProvider was non-null, which the live-fix request in the
        // empty-geocode branch depends on.
        if (currentLocation != null) {
            Log.i("log-", "DATING 1 LOCATION FOUND! "+currentLocation.getLatitude());
            // Built once and captured by the ad callback, so the user and the ad receive the same
            // point.
            final ParseGeoPoint currentUserLocation = new ParseGeoPoint(currentLocation.getLatitude(),currentLocation.getLongitude());

            //Obtener CIUDAD y PAIS sabiendo las coordenadas


            ParseUser currentUser = ParseUser.getCurrentUser();
            // With no current Parse user, Login opens and nothing is saved.
            if (currentUser != null){

                try {
                    List<Address> addresses;
                    Geocoder geocoder;
                    // Uses the device's default locale, so the stored city and country names come
                    // back in that language.
                    geocoder = new Geocoder(this, Locale.getDefault());
                    addresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1); // Here 1 represent max location result to returned, by documents it recommended 1 to 5

                    // The lookup above has already run; when no geocoder is present, only a log
                    // line results and neither the user nor the ad is updated.
                    if (Geocoder.isPresent()){

                        if (addresses != null && addresses.size() >= 1){
                            // Only the first address is read, since at most one was asked for.
                            Address returnAddress = addresses.get(0);
                            city = returnAddress.getLocality();
                            pais = returnAddress.getCountryName();

                            currentUser.put(Configs.USER_LOCATION_CITY, city);
                            currentUser.put(Configs.USER_LOCATION_COUNTRY, pais);
                            currentUser.put(Configs.USER_LOCATION, currentUserLocation);
                            // City, country and point go onto the user together in one background
                            // save that is not awaited.
                            currentUser.saveInBackground();

                            //ACTUALIZAR TAMBIEN LA UBICACION EN LA PUBLICACION
                            ParseQuery<ParseObject> adQuery = ParseQuery.getQuery(Configs.ADS_CLASS_NAME);
                            adQuery.whereEqualTo(Configs.ADS_SELLER_POINTER, currentUser);
                            adQuery.getFirstInBackground(new GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject object, ParseException e) {
                                    if (e == null){
                                        // The ad receives only the point, not the city or country.
                                        object.put(Configs.ADS_LOCATION, currentUserLocation);
                                        object.saveInBackground();

                                    }else{
                                        // The ad lookup failed, but the user save above was
                                        // already started and is not undone.
                                        Configs.simpleAlert(e.getMessage(), Dating.this);
                                    }
                                }
                            });

                        }else{
                            Configs.simpleAlert("No podemos obtener su localizacion. Accede a Configuración, busque LANA y habilite el servicio de Ubicación, para que pueda ver las personas que están cerca de usted.", Dating.this);
                            //PONER UNA LOCALIZACION POR DEFECTO
                            currentLocation = new Location("dummyprovider");
                            currentLocation.setLatitude(-34.6037389);
                            currentLocation.setLongitude(-58.3815704);
                            // Asks for fixes at most about once every 1000 ms with no distance
                            // threshold; the first fix reaches onLocationChanged, which
                            // unregisters this listener.
                            locationManager.requestLocationUpdates(bestProvider, 1000, 0, this);

                        }
                    }else{
                        Log.i("log-","Geocoder not present");

                    }

                } catch (IOException e) {
                    // An IOException from the geocoder is only logged; nothing is saved and no
                    // fallback point or live-fix request follows.
                    Log.i("log-",e.getMessage());
                }


            }else{
                // No signed-in user, so Login opens instead of saving.
                Intent intToGoBack = new Intent(Dating.this, Login.class);
                startActivity(intToGoBack);
            }

        }else{
            // No cached fix at all. Same fallback as the empty-geocode branch, and the same
            // live-fix request when a provider is enabled.
            Configs.simpleAlert("No podemos obtener su localizacion. Accede a Configuración, busque LANA y habilite el servicio de Ubicación, para que pueda ver las personas que están cerca de usted.", Dating.this);
            //PONER UNA LOCALIZACION POR DEFECTO
            currentLocation = new Location("dummyprovider");
            currentLocation.setLatitude(-34.6037389);
            currentLocation.setLongitude(-58.3815704);
            // With no enabled provider no live fix is requested, so only the fallback point
            // remains.
            if (bestProvider != null) {
                locationManager.requestLocationUpdates(bestProvider, 1000, 0, this);
            }
        }
    }



    /**
     * Handles the live fix requested by getCurrentLocation. It repeats the same geocode-and-save
     * steps but never requests another update.
     */
    @Override
    public void onLocationChanged(Location location) {

        // Same permission gate as getCurrentLocation; when it returns early the update is ignored
        // and the listener stays registered.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Unregistering before any processing makes this a one-shot handler: no further fixes
        // arrive, even if the geocode or saves below fail.
        locationManager.removeUpdates(this);
        currentLocation = location;
        if (currentLocation != null) {
            Log.i("log-", "CURRENT LOCATION FOUND! "+currentLocation.getLatitude());
            final ParseGeoPoint currentUserLocation = new ParseGeoPoint(currentLocation.getLatitude(),currentLocation.getLongitude());

            //Obtener CIUDAD y PAIS sabiendo las coordenadas


            ParseUser currentUser = ParseUser.getCurrentUser();
            // A missing Parse user sends the user to Login, as in getCurrentLocation.
            if (currentUser != null){

                try {
                    List<Address> addresses;
                    Geocoder geocoder;
                    // Default locale here too, so names match those saved from the cached-fix
                    // path.
                    geocoder = new Geocoder(this, Locale.getDefault());
                    addresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1); // Here 1 represent max location result to returned, by documents it recommended 1 to 5

                    if (Geocoder.isPresent()){

                        if (addresses != null && addresses.size() >= 1){
                            Address returnAddress = addresses.get(0);
                            city = returnAddress.getLocality();
                            pais = returnAddress.getCountryName();

                            currentUser.put(Configs.USER_LOCATION_CITY, city);
                            currentUser.put(Configs.USER_LOCATION_COUNTRY, pais);
                            // Same writes as the cached-fix path: city, country and point on the
                            // user, and the point alone on the ad.
                            currentUser.put(Configs.USER_LOCATION, currentUserLocation);
                            currentUser.saveInBackground();

                            //ACTUALIZAR TAMBIEN LA UBICACION EN LA PUBLICACION
                            ParseQuery<ParseObject> adQuery = ParseQuery.getQuery(Configs.ADS_CLASS_NAME);
                            adQuery.whereEqualTo(Configs.ADS_SELLER_POINTER, currentUser);
                            adQuery.getFirstInBackground(new GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject object, ParseException e) {
                                    if (e == null){
                                        object.put(Configs.ADS_LOCATION, currentUserLocation);
                                        object.saveInBackground();

                                    }else{
                                        Configs.simpleAlert(e.getMessage(), Dating.this);
                                    }
                                }
                            });

                        }else{
                            // No new update is requested here, so an empty geocode result ends
                            // location tracking for this screen with only the local fallback
                            // point.
                            Configs.simpleAlert("No podemos obtener su localizacion. Accede a Configuración, busque LANA y habilite el servicio de Ubicación, para que pueda ver las personas que están cerca de usted.", Dating.this);
                            //PONER UNA LOCALIZACION POR DEFECTO
                            currentLocation = new Location("dummyprovider");
                            currentLocation.setLatitude(-34.6037389);
                            currentLocation.setLongitude(-58.3815704);
                        }
                    }else{
                        Log.i("log-","Geocoder not present");

                    }

                } catch (IOException e) {
                    // Logged only; no fallback point is set in this case.
                    Log.i("log-",e.getMessage());
                }


            }else{
                Intent intToGoBack = new Intent(Dating.this, Login.class);
                startActivity(intToGoBack);
            }

        }else{
            // Runs only when a null location is delivered; the fallback point is kept locally and
            // not saved.
            Configs.simpleAlert("No podemos obtener su localizacion. Accede a Configuración, busque LANA y habilite el servicio de Ubicación, para que pueda ver las personas que están cerca de usted.", Dating.this);
            //PONER UNA LOCALIZACION POR DEFECTO
            currentLocation = new Location("dummyprovider");
            currentLocation.setLatitude(-34.6037389);
            currentLocation.setLongitude(-58.3815704);
        }

    }

    /**
     * Required by LocationListener; provider status changes are not acted on.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * Required by LocationListener; enabling a provider does not restart the lookup.
     */
    @Override
    public void onProviderEnabled(String s) {

    }

    /**
     * Required by LocationListener; disabling a provider leaves any registration in place until
     * onLocationChanged or onDestroy removes it.
     */
    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Stops the live-fix request if no fix arrived while the screen was open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called whether or not a live fix was requested or already delivered.
        locationManager.removeUpdates(this);
    }


    /**
     * Works out the user's age from the stored birthday and writes it to the ad and the user;
     * nothing is written unless the ad lookup succeeds.
     */
    void getRealAge(){
        // Shadows the field of the same name and is captured by the callback below.
        final ParseUser currUser = ParseUser.getCurrentUser();

        ParseQuery<ParseObject> adQuery = ParseQuery.getQuery(Configs.ADS_CLASS_NAME);
        adQuery.whereEqualTo(Configs.ADS_SELLER_POINTER, currUser);
        adQuery.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null){
                    try {
                        // The birthday is read as text in yyyy-MM-dd HH:mm:ss form; a missing or
                        // differently shaped value throws at the parse below and is caught, so
                        // nothing is saved.
                        String birthdayString = currUser.getString(Configs.USER_BIRTHDAY);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date birthday = dateFormat.parse(birthdayString);
                        // A birthday 25 years and 3 days ago gives 25, one 30 to 359 days ago
                        // gives a month count, and one in the future gives a negative seconds
                        // count that is stored as is.
                        Integer realAge = Integer.valueOf(timeAgoSinceDate(birthday));

                        //actualizar en su publicacion el campo REALAGE
                        object.put(Configs.ADS_AGE_REAL, realAge);
                        object.saveInBackground();

                        //actualizar tambien en parseuser el campo REALAGE
                        currUser.put(Configs.USER_AGE_REAL, realAge);
                        currUser.saveInBackground();

                    } catch (Exception e1) {
                        // A parse or number-conversion failure is only printed; neither object
                        // changes.
                        e1.printStackTrace();
                    }

                }else{
                    // This includes a user with no ad, in which case the age on the user is not
                    // updated either.
                    Configs.simpleAlert(e.getMessage(), Dating.this);
                }
            }
        });


    }


    /**
     * Returns the time since the given date as a plain number string, in a unit chosen by size.
     * Under 60 seconds it returns seconds. From 1 to 11 thirty-day months it returns months. From
     * 12 months on it returns whole calendar years. Anything else returns "".
     */
    public static String timeAgoSinceDate(Date convertedDate) {
        try {
            // Formatting and parsing both use the default time zone, so the round trip below gives
            // back the same instant apart from milliseconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // The pattern stops at seconds, so the round trip drops milliseconds; a null date
            // throws here and ends with the empty string.
            Date date = dateFormat.parse(dateFormat.format(convertedDate));

            Date currentDate = new Date();

            // Positive for past dates; a date in the future gives a negative gap.
            long diff = currentDate.getTime() - date.getTime();

            // diff becomes whole seconds and days whole days, both cut toward zero from the same
            // millisecond gap; a 45-day gap gives days of 45.
            diff = TimeUnit.MILLISECONDS.toSeconds(diff);
            long days = TimeUnit.MILLISECONDS.toDays(currentDate.getTime() - date.getTime());

            //si es menor de 60 segundos, retornará en segundos
            if (diff < 60) {
                return "" + (int)diff;
            }

            //si es mayor a 60 segundos, entonces retornará en meses o años
            int monthsSince = (int) (days / 30);
            // This branch and the next return the same value; together they cover 30 to 359 days.
            if(monthsSince > 1 && monthsSince < 12){
                return "" + monthsSince;

            }else if(monthsSince == 1){
                return "" + monthsSince;

            }else{
                // Calendar years between the two dates, less one while this year's anniversary is
                // still ahead. From 360 days to the first anniversary that is 0, and so "".
                Calendar now = Calendar.getInstance();
                now.setTime(currentDate);
                Calendar since = Calendar.getInstance();
                since.setTime(date);
                int yearsSince = now.get(Calendar.YEAR) - since.get(Calendar.YEAR);
                // Moving the start date forward by the year difference gives this year's
                // anniversary, which is compared with now to see whether it has passed.
                since.add(Calendar.YEAR, yearsSince);
                // A date 25 calendar years back whose day comes 3 days from now gives 25 from the
                // year difference, then 24 after this check.
                if (since.after(now)) {
                    yearsSince--;
                }
                // This branch and the next return the same value; a count of zero falls through to
                // the empty string.
                if(yearsSince == 1){
                    return "" + yearsSince;

                }else if(yearsSince > 1){
                    return "" + yearsSince;
                }
            }


        } catch (Exception e) {
            // Any exception, such as a null date, is printed and the method falls through to
            // return the empty string.
            e.printStackTrace();
        }


        // Reached when the gap is at least a minute but under 30 days, from 360 days to a year, or
        // when formatting fails.
        // The empty string then makes the caller's integer conversion throw.
        return "";
    }

}
