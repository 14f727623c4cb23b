/*
 * Starts MainActivity once with a seeded ANDROID_ID and checks that OneSignal was set up with the
 * app's key and that the ID became the user's external ID.
 */
package com.app.flikcharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** OneSignal starts once a JVM, and Surefire gives this class a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void signsUpWithOneSignalKeyAndDeviceIdAsExternalId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // OneSignal keeps its config as JSON text in its own preferences. The "" default makes a
        // missing store fail the contains check, and the text is the assert message.
        String config = activity.getSharedPreferences("OneSignal", 0).getString("MODEL_STORE_config", "");
        assertTrue(config, config.contains("\"appId\":\"" + activity.getString(R.string.OneSignalKey) + "\""));
        assertEquals("device-7", OneSignal.getUser().getExternalId());
    }
}
