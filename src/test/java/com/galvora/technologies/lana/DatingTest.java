package com.galvora.technologies.lana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatingTest extends ParseServerTest {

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

        ParseUser.logOut();
        dating.findViewById(R.id.adOptionsButt).performClick();
        next = shadowOf(dating).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }
}
