/*
 * Runs Login against the Parse server. A correct password finishes the screen with that user
 * current. Wrong input shows the server's error and leaves the anonymous user current.
 */
package com.galvora.technologies.lana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ParseServerTest {

    @Test
    public void signsTheUserInAndReturns() throws Exception {
        String username = signUp().getUsername();
        // Logout leaves the automatic anonymous user, so Login starts with nobody signed in.
        ParseUser.logOut();
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameTxt)).setText(username);
        ((EditText) login.findViewById(R.id.passwordTxt)).setText(PASSWORD);
        login.findViewById(R.id.loginButt).performClick();
        // Sign-in completes in a background call, so the test pumps the main looper until finish
        // runs.
        waitFor(login::isFinishing);
        assertEquals(username, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void aWrongPasswordOrAnEmptyUsernameShowsTheServersMessage() throws Exception {
        String username = signUp().getUsername();
        ParseUser.logOut();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameTxt)).setText(username);
        ((EditText) login.findViewById(R.id.passwordTxt)).setText("equivocada");
        login.findViewById(R.id.loginButt).performClick();
        // Counting dialogs tells the two failures apart, since lastAlert alone would not show
        // whether a new alert appeared.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        assertEquals("Invalid username/password.", lastAlert());

        ((EditText) login.findViewById(R.id.usernameTxt)).setText("");
        login.findViewById(R.id.loginButt).performClick();
        // An empty username gets a different server message from a wrong password.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertEquals("username/email is required.", lastAlert());
        assertFalse(login.isFinishing());
        // A null username means the current user is still anonymous.
        assertNull(ParseUser.getCurrentUser().getUsername());
    }
}
