/*
 * Drives NotificationToggleCallback directly with hand-made server answers and checks
 * SettingsFragment's notification box after each one. answer builds a response body holding only
 * userId and successFlag. All steps share one fragment, so each assertion sees the box as the step
 * before left it. The last step also checks the error toast.
 */
package ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.nortaro.R;
import com.nortaro.SettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import retrofit2.Response;

/** The server's answer to the notification switch keeps or reverts the box (package-private callback). */
@RunWith(RobolectricTestRunner.class)
public class SettingsAnswerTest {

    static JsonObject answer(String userId, boolean success) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("successFlag", success);
        return o;
    }

    @Test
    public void answerWithoutAUserOrSuccessRevertsTheBox() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.settingsContainer);
        // The Call argument is null, so the test relies on the callback reading only the response.
        new NotificationToggleCallback(settings, true).onResponse(null, Response.success(answer("12", true)));
        assertTrue(settings.notificationPreference.isChecked());
        // A userId of "0" counts as no user: the box is reverted to unchecked even though
        // successFlag is true.
        new NotificationToggleCallback(settings, true).onResponse(null, Response.success(answer("0", true)));
        assertFalse(settings.notificationPreference.isChecked());
        // The box is already unchecked here, so this only shows that a false successFlag does not
        // check it again.
        new NotificationToggleCallback(settings, true).onResponse(null, Response.success(answer("12", false)));
        assertFalse(settings.notificationPreference.isChecked());
        // A network failure after asking to turn the box off reverts it to checked and shows the
        // error toast.
        new NotificationToggleCallback(settings, false).onFailure(null, new java.io.IOException("offline"));
        assertTrue(settings.notificationPreference.isChecked());
        assertEquals("An Error Occurred!", ShadowToast.getTextOfLatestToast());
    }
}
