/*
 * Checks LoginActivity against the test backend. logIn builds the activity, types a name and
 * clicks the login button. Each test then reads the outcome from the activity result,
 * SessionState, CurrentUserState and the latest toast, with the BackendTestSupport rule providing
 * the backend.
 */
package com.sydato.android.app.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.sydato.android.BackendTestSupport;
import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public BackendTestSupport backend = new BackendTestSupport();

    private LoginActivity logIn(String name) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_name)).setText(name);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void nameGivesSessionAndUser() throws Exception {
        final LoginActivity activity = logIn("Ada Lovelace");
        // Login completes asynchronously, so the test polls until the activity is finishing before
        // it reads any stored state.
        BackendTestSupport.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(SessionState.getInstance(activity).isUserLoggedIn());
        CurrentUser user = CurrentUserState.getInstance(activity).getData();
        // Parsing the id asserts that it is numeric: a non-numeric id throws NumberFormatException
        // and fails the test.
        Integer.parseInt(user.getId());
        assertEquals("Ada Lovelace", user.getName(activity));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        LoginActivity activity = logIn("  ");
        // A refused name gives no finishing to wait for, so the test sleeps briefly and then
        // drains the main looper to let any reply and its toast arrive.
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertFalse(SessionState.getInstance(activity).isUserLoggedIn());
        assertEquals(activity.getString(R.string.LOGIN_NAME_REQUIRED), ShadowToast.getTextOfLatestToast());
    }
}
