/*
 * Signs in with the two text fields when the button is pressed. Success finishes the screen, so
 * the caller resumes with the new current user. Failure shows the server's message and keeps the
 * fields for another try.
 */
package com.galvora.technologies.lana;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * Signs a user in with username and password, then returns to the screen that opened it.
 */
public class Login extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText usernameTxt = findViewById(R.id.usernameTxt);
        final EditText passwordTxt = findViewById(R.id.passwordTxt);

        Button loginButt = findViewById(R.id.loginButt);
        loginButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, and an empty username is sent as is and
                // rejected by the server, as LoginTest checks.
                ParseUser.logInInBackground(usernameTxt.getText().toString(), passwordTxt.getText().toString(), new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        if (e == null) {
                            // Only finish is called and no result is set, so the caller must read
                            // the current user itself.
                            finish();
                        } else {
                            Configs.simpleAlert(e.getMessage(), Login.this);
                        }
                    }
                });
            }
        });
    }
}
