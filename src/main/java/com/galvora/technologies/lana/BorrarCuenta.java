/*
 * Deletes the current Parse user when the confirm button is pressed, then logs out and opens
 * Login. Each step starts only from the previous step's callback, so Login never opens while the
 * server still holds the account. A failed delete leaves the session and the screen as they are.
 */
package com.galvora.technologies.lana;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.parse.DeleteCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * Account deletion: confirming deletes the signed-in user on the server, logs out and opens Login.
 */
public class BorrarCuenta extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrar_cuenta);

        Button buttonConfirmar = findViewById(R.id.buttonConfirmar);
        buttonConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentUser is not null here because LanaApp enables the automatic user.
                ParseUser.getCurrentUser().deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            ParseUser.logOutInBackground(new LogOutCallback() {
                                @Override
                                public void done(ParseException e) {
                                    // The logout error is ignored, so Login opens even if logout
                                    // fails.
                                    Intent i = new Intent(BorrarCuenta.this, Login.class);
                                    startActivity(i);
                                }
                            });
                        } else {
                            // Shows the server's message, and the screen stays open for another
                            // try.
                            Configs.simpleAlert(e.getMessage(), BorrarCuenta.this);
                        }
                    }
                });
            }
        });
    }
}
