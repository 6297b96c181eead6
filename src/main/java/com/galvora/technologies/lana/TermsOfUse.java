/*
 * Shows the terms and conditions page bundled in the app's assets in a WebView, locked to
 * portrait, with an action bar up button that closes the screen.
 */
package com.galvora.technologies.lana;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

public class TermsOfUse extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);

        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Needs a theme that supplies an action bar, since getSupportActionBar returns null
        // without one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Terminos y Condiciones");

        WebView webView = findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/tou.html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The up arrow arrives as android.R.id.home and only finishes this activity; other items
        // go to the default handling.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }
}
