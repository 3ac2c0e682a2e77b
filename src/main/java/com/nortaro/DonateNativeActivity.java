package com.nortaro;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortaro.models.MessageLevel;
import com.nortaro.utils.ReminderUtils;
import com.nortaro.utils.TitleBuilder;
import com.nortaro.utils.TypeFacedButton;
import com.nortaro.utils.TypeFacedTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DonateNativeActivity extends BaseActivity {

    private static final String TAG = DonateNativeActivity.class.getName();
    @BindView(R.id.donate_toolbar)
    Toolbar mToolbar;

    @BindView(R.id.upi_id)
    TypeFacedTextView mUPIID;

    @BindView(R.id.upi_name)
    TypeFacedTextView mUPINAME;
    @BindView(R.id.bank_address)
    TypeFacedTextView mBankAddress;

    @BindView(R.id.bank_name)
    TypeFacedTextView mBankName;
    @BindView(R.id.account_name)
    TypeFacedTextView mAccountName;

    @BindView(R.id.account_number)
    TypeFacedTextView mAccountNumber;
    @BindView(R.id.ifsc)
    TypeFacedTextView mIfsc;

    @BindView(R.id.copy_account_details)
    TypeFacedButton mCopyAccountDetails;

    @BindView(R.id.button_share_transfer_details)
    TypeFacedButton mShareTransferReceiptButton;
    @BindView(R.id.button_pay_via_upi)
    TypeFacedButton mPayViaUPI;

    @BindView(R.id.copy_account_ibutton)
    ImageButton mCopyAccountIButton;
    @BindView(R.id.copy_upi_ibutton)
    ImageButton mCopyUPIIButton;

    @BindView(R.id.transfer_description)
    TypeFacedTextView mTransferDescription;

    /**
     * Empty until loadAccountDetails copies UPIDepositSlipSendTo into it; it becomes the phone
     * parameter of the share link.
     */
    String depositSlipSendTo = "";
    String paymentStatus = "";
    List<String> accountFields = new ArrayList<>();

    /**
     * Tags the UPI chooser request; onActivityResult acts only on results with this code.
     */
    int upiRequestCode = 123;

    /**
     * Replaces the primary clip with plain text labelled "Token"; the callers show the
     * confirmation toast.
     */
    private void copyToClipboard(String text){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Token", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Walks mobileApps, android, donateFeature and accountDetails. An absent object or field makes
     * Gson's lookup return null, so the next call throws, and onCreate catches that and finishes.
     */
    private void loadAccountDetails() throws Exception{
        String configDataString = App.getConfig();

        JsonParser jsonParser = new JsonParser();
        JsonElement configJSON = jsonParser.parse(configDataString);

        JsonObject donateAccountDetailsJSON = configJSON.getAsJsonObject().getAsJsonObject("mobileApps").getAsJsonObject("android").getAsJsonObject("donateFeature")
                .getAsJsonObject("accountDetails");

        mUPIID.setText(donateAccountDetailsJSON.get("UPIID").getAsString());


        mBankName.setText(donateAccountDetailsJSON.get("bank").getAsString());
        mBankAddress.setText(donateAccountDetailsJSON.get("address").getAsString());

        mAccountNumber.setText(donateAccountDetailsJSON.get("acNumber").getAsString());

        mAccountName.setText(donateAccountDetailsJSON.get("accountName").getAsString());

        mUPINAME.setText(donateAccountDetailsJSON.get("UPIName").getAsString());

        mIfsc.setText(donateAccountDetailsJSON.get("IFSC").getAsString());

        // The UPIInstructions value is shown as the transfer description text.
        mTransferDescription.setText(donateAccountDetailsJSON.get("UPIInstructions").getAsString());

        depositSlipSendTo = donateAccountDetailsJSON.get("UPIDepositSlipSendTo").getAsString();

        mShareTransferReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareReceiptViaWhatsApp();
            }
        });


        mCopyAccountIButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Built from the texts currently shown, as five labelled lines, for example "Name:
                // A\nNumber: 1\nIFSC: X\nBank: B\nAddress: C".
                String text = "Name: "+ mAccountName.getText().toString()+"\n"
                        + "Number: "+ mAccountNumber.getText().toString() + "\n"
                        + "IFSC: "+ mIfsc.getText().toString() + "\n"
                        + "Bank: "+ mBankName.getText().toString() + "\n"
                        + "Address: "+ mBankAddress.getText().toString();

                copyToClipboard(text);
                App.showToast(DonateNativeActivity.this, "Copied to clipboard");
            }
        });


        // The button copies what the copy icon beside it copies.
        mCopyAccountDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCopyAccountIButton.performClick();
            }
        });

        mCopyUPIIButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String text = mUPIID.getText().toString();

                copyToClipboard(text);
                App.showToast(DonateNativeActivity.this, "Copied to clipboard");
            }
        });

        mPayViaUPI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Payee address and name come from the displayed views. The transaction reference
                // is the current time in milliseconds, so each tap sends a different value, and
                // the currency is fixed to INR.
                Uri uri = new Uri.Builder()
                        .scheme("upi")
                        .authority("pay")
                        .appendQueryParameter("pa", mUPIID.getText().toString())
                        .appendQueryParameter("pn", mUPINAME.getText().toString())
                        .appendQueryParameter("tr", "" + System.currentTimeMillis())
                        .appendQueryParameter("tn", "Donation from App")
                        .appendQueryParameter("cu", "INR")
                        .build();


                Intent startUPIIntent = new Intent(Intent.ACTION_VIEW);
                startUPIIntent.setData(uri);
                PackageManager pm = DonateNativeActivity.this.getPackageManager();
                //if any app to support this intent..
                List activities = pm.queryIntentActivities(startUPIIntent, 0);
                // An empty list means no installed app handles upi URIs, so an error toast is
                // shown and no chooser is started.
                if (activities.size() == 0) {
                    App.showStyledToast(MessageLevel.Error.getCode(), DonateNativeActivity.this, "No UPI app found");
                    return;
                }
                String title = "Pay with";
                Intent chooser = Intent.createChooser(startUPIIntent, title)
                 ;
                // The request is started only when the chooser resolves. Analytics then records
                // the user id and a time-zone label made of the short zone name followed by its ID
                // in parentheses.
                if (null != chooser.resolveActivity(DonateNativeActivity.this.getPackageManager())) {
                    startActivityForResult(chooser, upiRequestCode);
                    Bundle params1 = new Bundle();
                    params1.putString("userId", App.getUserId());
                    TimeZone tz = TimeZone.getDefault();
                    params1.putString("userTimeZone", tz.getDisplayName(false, TimeZone.SHORT) + " (" + tz.getID() + ")");

                    App.getAnalytics().logEvent(DonateNativeActivity.this.getString(R.string.donations_via_upi_button_clicked), params1);

                } else {
                    App.showStyledToast(MessageLevel.Error.getCode(), DonateNativeActivity.this, "No UPI app found");
                }



            }
        });
    }

    /**
     * A package counts as installed unless getPackageInfo throws NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean installed = true;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // Whatsapp is not installed
            installed = false;
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Tries com.whatsapp first, then com.whatsapp.w4b. Each gets a send link with
     * depositSlipSendTo as the phone and mobile_number_share_msg as the text, pinned to that
     * package. If the pinned Intent resolves to nothing, nothing happens; if neither package is
     * installed, a toast shows and the store page opens.
     */
    public void shareReceiptViaWhatsApp() {
        boolean isWhatsappInstalled = isPackageInstalled("com.whatsapp");
        boolean isWABInstalled = isPackageInstalled("com.whatsapp.w4b");

        String message = getString(R.string.mobile_number_share_msg);
        if (isWhatsappInstalled) {
            // if package is available this will open WhatsApp application directly without selection window.
            PackageManager packageManager = getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            try {

                String url = "https://api.whatsapp.com/send?phone=" + depositSlipSendTo + "&text=" + message;
                i.setPackage("com.whatsapp");
                i.setData(Uri.parse(url));
                if (i.resolveActivity(packageManager) != null) {
                    startActivity(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if(isWABInstalled) {
            PackageManager packageManager = getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            try {

                String url = "https://api.whatsapp.com/send?phone=" + depositSlipSendTo + "&text=" + message;
                i.setPackage("com.whatsapp.w4b");
                i.setData(Uri.parse(url));
                if (i.resolveActivity(packageManager) != null) {
                    startActivity(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {

            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(this, "WhatsApp not Installed",
                    Toast.LENGTH_SHORT).show();
            startActivity(goToMarket);
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only UPI results that come with an Intent are read; a result without data stops here.
        if (requestCode == this.upiRequestCode && data != null) {
            // the UPI app reports the payment result in the "Status" extra
            Bundle resp = data.getExtras();
            if (resp == null || !resp.containsKey("Status")) {
                return;
            }

            ReminderUtils.log(TAG, data.getStringExtra("Status"));
            String paymentMsg = data.getStringExtra("Status");
            if (paymentMsg == null) return;

            // The match ignores case, so "success" also counts. Any other status, or a missing
            // one, ends without a message.
            if (paymentMsg.toUpperCase().contentEquals("SUCCESS")) {
                Bundle params1 = new Bundle();
                params1.putString("userId", App.getUserId());
                TimeZone tz = TimeZone.getDefault();
                params1.putString("userTimeZone", tz.getDisplayName(false, TimeZone.SHORT) + " (" + tz.getID() + ")");

                App.getAnalytics().logEvent(getString(R.string.donation_total_success), params1);

                MaterialDialog.Builder dialogBuilder = App.createDialogBuilder(this);
                dialogBuilder.title("Payment Success");
                dialogBuilder.content(R.string.donation_success_msg);

                dialogBuilder.positiveText("OK");
                dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Confirming the success dialog closes the donation screen.
                        finish();
                    }
                });

                dialogBuilder.show();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views take the selected
        // station's theme.
        ReminderUtils.applyTheme(this, App.getSelectedStation().theme);
        setContentView(R.layout.activity_donate_native);


        Bundle params1 = new Bundle();
        params1.putString("userId", App.getUserId());
        TimeZone tz = TimeZone.getDefault();
        params1.putString("userTimeZone", tz.getDisplayName(false, TimeZone.SHORT) + " (" + tz.getID() + ")");

        // Logged on every creation, before the views are bound.
        App.getAnalytics().logEvent(getString(R.string.donation_modes_page_opened), params1);

            // Binding has to happen before mToolbar is passed to setSupportActionBar.
            ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(
                    TitleBuilder.build(this, "Donate", ReminderUtils.resolveThemeColor(R.attr.colorPrimary, this),
                            getString(R.string.title_font))
            );

        mToolbar.setTitleTextColor(ReminderUtils.resolveThemeColor(R.attr.colorPrimary, this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {

            // finish() only schedules closing, so the remaining lines of onCreate still run after
            // a failure here.
            loadAccountDetails();
        }catch (Exception ex){
            ex.printStackTrace();
            finish();
        }

        if(getIntent().getExtras() != null){
            String mode = getIntent().getExtras().getString("mode");
            // Mode UPI logs donate_via_upi and then triggers the pay button as if tapped, going
            // straight to the UPI chooser with the payee details loaded above.
            if(mode.contentEquals("UPI")){

                params1 = new Bundle();
                params1.putString("userId", App.getUserId());
                tz = TimeZone.getDefault();
                params1.putString("userTimeZone", tz.getDisplayName(false, TimeZone.SHORT) + " (" + tz.getID() + ")");

                App.getAnalytics().logEvent(getString(R.string.donate_via_upi), params1);


                mPayViaUPI.performClick();
            }
        }
    }
}
