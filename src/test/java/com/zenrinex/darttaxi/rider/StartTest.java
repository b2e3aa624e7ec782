/*
 * Two Robolectric checks of what the launcher opens. With no stored user, LoginActivity shows its
 * form and starts no other screen; with a user already in SLHelper, it moves straight on to
 * PickupActivity.
 */
package com.zenrinex.darttaxi.rider;

import android.content.Intent;
import android.view.View;

import com.zenrinex.darttaxi.rider.activities.AppActivity;
import com.zenrinex.darttaxi.rider.activities.LoginActivity;
import com.zenrinex.darttaxi.rider.activities.PickupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void launcherShowsLoginForm() {
        Screens.grantLocation();
        LoginActivity login = Screens.open(LoginActivity.class, launcher());
        assertEquals(View.VISIBLE, login.findViewById(R.id.etEmail).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.etPassword).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btLogin).getVisibility());
        Intent next = Screens.next();
        // The failure message is the started class name, so a failing run names the screen that
        // was opened unexpectedly.
        assertNull(next == null ? null : next.getComponent().getClassName(), next);
    }

    @Test
    public void storedUserGoesHome() {
        // The user is written straight into the local database, with no service call, before the
        // launcher opens.
        AppActivity.getInstance().getDbHelper().addUser("Ann", "Lee", "ann@example.com", null, "1", "");
        Screens.grantLocation();
        Screens.open(LoginActivity.class, launcher());
        Intent next = Screens.next();
        assertNotNull(next);
        assertEquals(PickupActivity.class.getName(), next.getComponent().getClassName());
    }
}
