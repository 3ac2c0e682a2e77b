/*
 * Covers three screens under Robolectric: DonateNativeActivity reached from MainActivity's donate
 * text, DonateNativeActivity opened with no intent, and the WebView-based DonateActivity. The UPI
 * id, the account details and the share number come from App.getConfig(). That config becomes
 * non-empty only after MainActivity has started against the StationServerRule server, so the
 * native tests wait for it. installUpiApp adds fake activities to the shadow package manager, so
 * intents resolve to a UPI payer and the system chooser. Bridge calls reuse CoursesTest's
 * threading and dialog-reading helpers.
 */
package com.nortaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;
import com.afollestad.materialdialogs.MaterialDialog;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Donate screens, account details from the config fetched at start. */
@RunWith(RobolectricTestRunner.class)
public class DonateTest {

    @BeforeClass
    public static void startServer() {
        StationServerRule.server();
    }

    /** A UPI app and the system chooser, as a device with a UPI app has them. */
    static void installUpiApp() {
        // Registers on the application's package manager, which the activities share, so intents
        // they build later resolve against these entries.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName upi = new ComponentName("com.example.upi", "com.example.upi.PayActivity");
        IntentFilter pay = new IntentFilter(Intent.ACTION_VIEW);
        pay.addCategory(Intent.CATEGORY_DEFAULT);
        pay.addDataScheme("upi");
        // The activity is added first, because the filter is attached to an existing entry.
        pm.addActivityIfNotPresent(upi);
        pm.addIntentFilterForActivity(upi, pay);
        // The chooser is registered too, because the payment starts as an ACTION_CHOOSER wrapping
        // the UPI intent, as the EXTRA_INTENT read below shows.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addActivityIfNotPresent(chooser);
        pm.addIntentFilterForActivity(chooser, choose);
    }

    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void donateTextOpensAccountDetailsAndStartsUpiPayment() throws Exception {
        installUpiApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the fetched config, because the donate screen reads the UPI id and account
        // details from it.
        StationServerRule.waitFor(() -> !App.getConfig().isEmpty());
        main.findViewById(R.id.donateText).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DonateNativeActivity.class.getName(), started.getComponent().getClassName());

        DonateNativeActivity donate = Robolectric.buildActivity(DonateNativeActivity.class, started).setup().get();
        assertEquals("tunewave.radio@examplebank", ((TextView) donate.findViewById(R.id.upi_id)).getText().toString());
        // Opened with the intent from the donate text, the screen starts a payment at once, as a
        // chooser started for a result.
        ShadowActivity.IntentForResult pay = shadowOf(donate).getNextStartedActivityForResult();
        assertEquals(123, pay.requestCode);
        // The real UPI intent sits in the chooser's EXTRA_INTENT; its upi URI carries the payee id
        // in the pa parameter.
        Uri upi = ((Intent) pay.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("upi", upi.getScheme());
        assertEquals("tunewave.radio@examplebank", upi.getQueryParameter("pa"));

        donate.findViewById(R.id.copy_upi_ibutton).performClick();
        assertEquals("tunewave.radio@examplebank", clipboard());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        donate.findViewById(R.id.copy_account_ibutton).performClick();
        String details = clipboard();
        assertTrue(details.startsWith("Name: Tunewave Radio Trust\nNumber: "));
        // Copying the UPI id again first proves that the account-details view copies the same text
        // as the account button, instead of just leaving the clipboard alone.
        donate.findViewById(R.id.copy_upi_ibutton).performClick();
        donate.findViewById(R.id.copy_account_details).performClick();
        assertEquals(details, clipboard());

        donate.findViewById(R.id.button_share_transfer_details).performClick();
        // With nothing installed to handle the messaging app, sharing shows a toast and opens the
        // store listing through a market URI.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), shadowOf(donate).getNextStartedActivity().getData());
        // with WhatsApp on the device the receipt goes to the number in the config
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        IntentFilter send = new IntentFilter(Intent.ACTION_VIEW);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataScheme("https");
        shadowOf(donate.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(donate.getPackageManager()).addIntentFilterForActivity(whatsapp, send);
        donate.findViewById(R.id.button_share_transfer_details).performClick();
        // The receipt goes out as an https view handled by the fake messaging activity, and its
        // phone parameter must be at least ten digits.
        assertTrue(shadowOf(donate).getNextStartedActivity().getData().getQueryParameter("phone").matches("\\d{10,}"));

        // Answering the pay request with Status SUCCESS makes the screen show a Payment Success
        // dialog.
        shadowOf(donate).receiveResult(pay.intent, RESULT_OK, new Intent().putExtra("Status", "SUCCESS"));
        assertEquals("Payment Success", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    /**
     * Alias for Activity.RESULT_OK. As a static constant it can be used in a method written above
     * its declaration.
     */
    static final int RESULT_OK = android.app.Activity.RESULT_OK;

    @Test
    public void withoutModeTheScreenOpensPlainlyAndWithoutUpiAppItSaysSo() {
        Robolectric.buildActivity(MainActivity.class).setup();
        StationServerRule.waitFor(() -> !App.getConfig().isEmpty());
        DonateNativeActivity donate = Robolectric.buildActivity(DonateNativeActivity.class).setup().get();
        // Built with no intent, the screen starts no payment by itself, yet it still shows the UPI
        // id from the config.
        assertNull(shadowOf(donate).getNextStartedActivityForResult());
        assertEquals("tunewave.radio@examplebank", ((TextView) donate.findViewById(R.id.upi_id)).getText().toString());

        // installUpiApp is not called here, so the pay button finds no UPI app: it shows a toast
        // and starts nothing.
        donate.findViewById(R.id.button_pay_via_upi).performClick();
        assertEquals("No UPI app found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(donate).getNextStartedActivityForResult());
    }

    @Test
    public void donatePageLoadsTheDonateUrlWithTheBridge() throws Exception {
        DonateActivity page = Robolectric.buildActivity(DonateActivity.class).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webview);
        assertEquals(page.getString(R.string.donate_url), shadowOf(web).getLastLoadedUrl());
        DonateActivity.JavascriptBridge bridge = (DonateActivity.JavascriptBridge) shadowOf(web).getJavascriptInterface("Android");
        // DonateActivity's bridge shows its dialogs like the course bridge does, but with its own
        // exit prompt text.
        CoursesTest.onBridgeThread(bridge::promptForCourseExit);
        assertEquals("Are you sure you want to exit?", CoursesTest.latestDialogText());
        CoursesTest.onBridgeThread(() -> bridge.showAlert("Thank you"));
        assertEquals("Thank you", CoursesTest.latestDialogText());
    }
}
