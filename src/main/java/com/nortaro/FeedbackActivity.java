/*
 * Collects a feedback submission: name, email and mobile number are prefilled from App, the user
 * picks a program that belongs to the selected station, and may attach audio recordings and
 * images. On creation it fetches the program list. The list is cached as JSON in App, and
 * loadPrograms filters it into stationPrograms and the parallel programNames shown by the
 * searchable spinner. Picking a spinner item sets selectedProgram by the same index. Attachments
 * arrive through addAudioFile and onActivityResult. onSubmit then validates the form, turns the
 * files into absolute paths and hands a FeedbackRequest to FeedbackIntentService before finishing.
 */
package com.nortaro;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.tbruyelle.rxpermissions3.Permission;
import com.tbruyelle.rxpermissions3.RxPermissions;

import base.BaseActivity;

import com.vincent.filepicker.filter.entity.AudioFile;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hbb20.CountryCodePicker;
import com.nortaro.fragments.AudioRecordDialogFragment;
import com.nortaro.models.FeedbackRequest;
import com.nortaro.models.MessageLevel;
import com.nortaro.models.ProgramInfo;
import com.nortaro.utils.FeedbackIntentService;
import com.nortaro.utils.ReminderUtils;
import com.nortaro.utils.StringUtils;
import com.nortaro.utils.TitleBuilder;
import com.nortaro.utils.TypeFacedButton;
import com.nortaro.utils.TypeFacedEditText;
import com.nortaro.utils.TypeFacedTextView;
import com.nortaro.utils.TypefaceArrayAdapter;
import com.nortaro.utils.TypefaceCache;
import com.nortaro.utils.searchablespinner.SearchableSpinner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import com.google.gson.reflect.TypeToken;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity {


    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.search_spinner)
    SearchableSpinner mProgramSearchSpinner;

    @BindView(R.id.text_view_attach)
    ImageView mImageAttach;

    @BindView(R.id.audio_attach)
    ImageView mAudioAttach;

    @BindView(R.id.user_field)
    TypeFacedEditText nameET;

    @BindView(R.id.user_email_field)
    TypeFacedEditText emailEt;

    @BindView(R.id.text_view_auto_name)
    EditText mSubjectAutoET;

    @BindView(R.id.user_mobile)
    TypeFacedEditText mobileNumberEt;

    @BindView(R.id.feedback_message)
    TypeFacedEditText feedbackTextEt;

    @BindView(R.id.image_label)
    TypeFacedTextView mAttachmentInfo;

    /**
     * Audio attachments, added only through addAudioFile, which caps their combined size at 5 MB;
     * imageFiles below collects picked images with no size check.
     */
    public List<File> audioFiles = new ArrayList<>();
    List<File> imageFiles = new ArrayList<>();

    @BindView(R.id.btn_submit)
    TypeFacedButton mSubmitButton;

    @BindView(R.id.ccp_widget)
    com.hbb20.CountryCodePicker ccp;
    /**
     * Set only by the spinner's item listener; onSubmit refuses to send while it is still null.
     */
    ProgramInfo selectedProgram;
    boolean programPending = true;

    /**
     * Both lists are rebuilt together in the same order, so one spinner position indexes both:
     * programNames.get(i) is the name of stationPrograms.get(i).
     */
    List<ProgramInfo> stationPrograms=new ArrayList<>();
    List<String> programNames=new ArrayList<>();

    private RxPermissions permissionHelper;

    /**
     * Requested below API 33, where image capture and gallery access go through storage and camera
     * permissions.
     */
    public static String[] storagePermissions = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    };
    /**
     * Requested from API 33 (TIRAMISU) upward, which splits media reading into per-type
     * permissions.
     */
    public static String[] mediaPermissions = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO
    };

    /**
     * RxPermissions' requestEachCombined emits one Permission summarising every requested
     * permission, so granted is true only when all were granted, and only then does the source
     * dialog open.
     */
    private void onPermissionResult(Permission result) throws Throwable {
        if (result.granted)
        { showImageSourceDialog();

        }
    }

    /**
     * With no cached list it shows an error toast and returns, leaving the spinner as it was.
     * Otherwise it parses the JSON and keeps only programs of the selected station. It then
     * replaces the spinner's adapter with their names.
     */
    private void loadPrograms()
    {
        if (StringUtils.isNullOrEmpty(App.getPrmsProgramList())) {
            App.showStyledToast(MessageLevel.Error.getCode(), FeedbackActivity.this, "Could not load Category list, Try again later!");
            return;
        }

        Type type = new TypeToken<List<ProgramInfo>>() {}.getType();
        // The parsed result is kept in the programs field; both target lists are cleared before
        // refilling, so a second load replaces rather than appends.
        programs = new Gson().fromJson(App.getPrmsProgramList(), type);
        if (programs != null) {
            if (programNames != null)
                programNames.clear();

            if(stationPrograms!=null)
                stationPrograms.clear();

            for (ProgramInfo p:programs
                 ) {
                // For example, programs with stationId 1, 2 and 1 and a selected station of 1
                // leave the first and third in stationPrograms.
                if(p.stationId == App.getSelectedStation().stationId)
                    stationPrograms.add(p);
            }

            for (ProgramInfo p:stationPrograms
            ) {
                programNames.add(p.programName);
            }

            TypefaceArrayAdapter adapter = new TypefaceArrayAdapter(FeedbackActivity.this, android.R.layout.simple_spinner_item, programNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mProgramSearchSpinner.setHint("Choose Program");
            mProgramSearchSpinner.setTitle("Choose Program");
            mProgramSearchSpinner.setPositiveButton("OK");
            mProgramSearchSpinner.setAdapter(adapter, false);
            programPending = true;
        }
        dismissProgress();
    }

    /**
     * Chooses the permission set by platform level: mediaPermissions on API 33 and above,
     * storagePermissions below.
     */
    public static String[] getRequiredPermissions() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? mediaPermissions
                : storagePermissions;
    }

    /**
     * Without network it returns before anything else, so not even a cached list is shown.
     * Otherwise it shows any cached list at once and then always asks the API for a fresh one. A
     * response with a body is cached as its JSON text and loaded again, replacing the spinner
     * contents.
     */
    private void fetchPrograms()
    {
        if (!App.isNetworkAvailable(null))
            return;

        if (!StringUtils.isNullOrEmpty(App.getPrmsProgramList()) )
            loadPrograms();

        Call<JsonArray> call = App.getApiService().loadProgramNames(App.getUserId(), App.getOrCreateInstanceId(),
                String.valueOf(App.getVersionCode(this)), App.getVersionName(this));

        // The call runs asynchronously; until it answers, the spinner holds only what the cached
        // list produced, or nothing.
        call.enqueue(new Callback<JsonArray>() {
            @Override public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response != null && response.body() != null )
                {
                    App.setPrmsProgramList(response.body().toString());
                    loadPrograms();
                }
            }
            @Override public void onFailure(Call<JsonArray> call, Throwable t) {
                // On failure only a toast appears; any cached list already loaded stays in the
                // spinner.
                App.showToast(FeedbackActivity.this, "Error on Load Program: "+ t.getMessage());
            }
        });
    }

    List<ProgramInfo> programs;
    private void showAudioRecorder() {

        AudioRecordDialogFragment fragment = new AudioRecordDialogFragment();
        fragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Accepts a file only while the attached audio stays within 5 MB in total, counted in whole
     * megabytes by integer division. For example, attached files of 2.9 MB and 1.9 MB count as 2 +
     * 1 = 3, and a new 2.5 MB file counts as 2. The total is 5, which is not above 5, so the file
     * is accepted.
     */
    public void addAudioFile(File file)
    {
        if (audioFiles == null) {
            audioFiles = new ArrayList<>();
        }

        int totalSize = 0;
        for (File f :
                audioFiles) {
            // Files that no longer exist on disk add nothing to the total.
            if (f.exists())
                totalSize +=  f.length() / 1024 / 1024;
        }

        int currentSize = (int) (file.length() / 1024 / 1024);
        if (totalSize + currentSize > 5 )
        {
            App.showStyledToast(MessageLevel.Error.getCode(), getApplicationContext(), "Maximum file size for audio files 5 MB");
            return;
        }

        audioFiles.add(file);
        App.showStyledToast(MessageLevel.Success.getCode(), getApplicationContext(), audioFiles.size() + " Audio file(s) attached!");
        // Both attachment icons are refreshed, each shown only while its list has entries.
        mAudioAttach.setVisibility(audioFiles.isEmpty() ? View.GONE : View.VISIBLE);
        mImageAttach.setVisibility(imageFiles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Item 0 opens the camera and item 1 the gallery through EasyImage, each dismissing the
     * dialog; the picked images come back through onActivityResult. Any other item does nothing,
     * and every selection returns true.
     */
    void showImageSourceDialog() {
        App.createDialogBuilder(this)
                .title("Choose a source")
                .items(R.array.attach_source)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which) {
                            case 0:

                                EasyImage.openCamera(FeedbackActivity.this, 0);
                                dialog.dismiss();
                                break;
                            case 1:

                                EasyImage.openGallery(FeedbackActivity.this, 0);
                                dialog.dismiss();
                                break;
                        }
                        return true;
                    }
                })
                .positiveText("OK")
                .show();
    }

    public void dismissProgress() {

        App.isFeedbackTapTargetShown();

    }

    /**
     * Each result is examined twice in turn: first as an audio pick, then by EasyImage, whose
     * callback adds images.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the audio file picker
        if (requestCode == 768 && resultCode == RESULT_OK) {

            // Paths that no longer exist are skipped. Each remaining file goes through
            // addAudioFile, so one pick can be partly rejected by the 5 MB cap.
            ArrayList<AudioFile> files = data.getParcelableArrayListExtra("ResultPickAudio");
            if (files != null)
                for (AudioFile file : files) {
                    if (new File(file.getPath()).exists())
                        addAudioFile(new File(file.getPath()));
                }
        }

        // This runs for every result, audio ones included; EasyImage decides whether the result is
        // an image pick.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // The callback parameter shadows the field, hence the qualified name; images
                // accumulate across picks with no limit.
                FeedbackActivity.this.imageFiles.addAll(imageFiles);
                App.showStyledToast(MessageLevel.Info.getCode(), FeedbackActivity.this, FeedbackActivity.this.imageFiles.size() + " image(s) added");

                mAudioAttach.setVisibility(audioFiles.isEmpty() ? View.GONE : View.VISIBLE);
                mImageAttach.setVisibility(FeedbackActivity.this.imageFiles.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                App.showStyledToast(MessageLevel.Error.getCode(), FeedbackActivity.this, "An Error Occurred!");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The station theme is applied before setContentView so the inflated layout picks it up.
        ReminderUtils.applyTheme(this, App.getSelectedStation().theme);

        setContentView(R.layout.activity_feedback);

        // Binding fills every view field, so it must precede all uses of them below.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        permissionHelper = new RxPermissions(this);

        getSupportActionBar().setTitle(TitleBuilder.build(this,"Feedback", ReminderUtils.resolveThemeColor(R.attr.app_text_color_primary, this), getString(R.string.font_name)));
        mToolbar.setTitleTextColor(ReminderUtils.resolveThemeColor(R.attr.app_text_color_primary, this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        nameET.setText(App.getUserFullName());
        emailEt.setText(App.getUserEmail());
        mobileNumberEt.setText(App.getUserMobile());

        ccp.setTypeFace(TypefaceCache.loadTypeface(getAssets(), getResources().getString(R.string.font_name)));
        // Ties the mobile field to the picker, so that isValidFullNumber and getFullNumberWithPlus
        // in onSubmit read its text.
        ccp.registerCarrierNumberEditText(mobileNumberEt);

        // When a name is already stored, focus goes straight to the message field.
        if (!App.getUserFullName().isEmpty())
            feedbackTextEt.requestFocus();

        fetchPrograms();

        // Touches on the subject field are consumed and forwarded to the spinner, so the field
        // opens the program picker instead of taking typed input.
        mSubjectAutoET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Until stationPrograms has items, touching the field only shows a toast.
                if ( stationPrograms == null || stationPrograms.isEmpty())
                {
                    App.showToast(FeedbackActivity.this, "Programs not loaded");
                    return true;
                }
                mProgramSearchSpinner.onTouch(mProgramSearchSpinner, event);
                return true;
            }
        });

        mProgramSearchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if ( stationPrograms == null )
                {

                    return;
                }

                // A position beyond stationPrograms is rejected with a toast instead of throwing
                // on get.
                if (i >= stationPrograms.size())
                {
                    App.showToast(FeedbackActivity.this, "Invalid position");
                    return;
                }

                selectedProgram = stationPrograms.get(i);
                programPending = false;
                // The chosen name is mirrored into the subject field, which clears the error set
                // by onSubmit.
                mSubjectAutoET.setText(selectedProgram.programName);
                mSubjectAutoET.setError(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(mSubmitButton);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_feedback,menu);
        return true;
    }

    /**
     * Home finishes the screen, the record item opens the recorder, and the attach item checks
     * permissions first. Every other item, including anything else in the menu, opens the option
     * dialog below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        if (item.getItemId() == R.id.menu_record_audio)
        {
            showAudioRecorder();
            return true;
        }

        if (item.getItemId() == R.id.menu_attach_image)
        {
            // hasPermissions ends true only if every required permission is already granted; the
            // loop stops at the first missing one.
            boolean hasPermissions = false;
            for (String permission : getRequiredPermissions()) {
                hasPermissions = permissionHelper.isGranted(permission);
                if (!hasPermissions) break;
            }
            if (!hasPermissions)
            {
                permissionHelper.requestEachCombined(getRequiredPermissions())
                        .subscribe(result-> onPermissionResult(result),
                                Throwable::printStackTrace);
            }
            else
                showImageSourceDialog();

            return true;
        }

        // Item 0 opens the recorder. Item 1 asks for the permissions the platform level needs and
        // opens the source dialog once they are granted.
        App.createDialogBuilder(this)
                .title("Choose an option")
                .items(R.array.feedback_attach_options)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {

                    // Same check as onPermissionResult, kept local to this dialog callback.
                    private void onPermissionGranted(Permission result) throws Throwable {
                        if (result.granted) {
                            showImageSourceDialog();
                        }
                    }

                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which) {
                            case 0:

                                showAudioRecorder();
                                break;
                            case 1:

                                // From API 33 WRITE_EXTERNAL_STORAGE is never granted, so only CAMERA is asked for there.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    permissionHelper.requestEachCombined(Manifest.permission.CAMERA)
                                            .subscribe(result -> onPermissionGranted(result), Throwable::printStackTrace);
                                    break;
                                }
                                // Below API 33 the request is made only when either permission is
                                // missing; otherwise the source dialog opens directly.
                                if (!(permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        && permissionHelper.isGranted(Manifest.permission.CAMERA))) {
                                    permissionHelper.requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).
                                            subscribe(result -> onPermissionGranted(result),
                                                    Throwable::printStackTrace);
                                }
                                else
                                    showImageSourceDialog();

                                break;
                        }
                        return true;
                    }
                })
                .positiveText("OK")
                .show();
        return true;
    }


    @Override
    protected void onPause() {
        // An open spinner popup is closed whenever the screen pauses.
        if (mProgramSearchSpinner != null)
            mProgramSearchSpinner.dismissPopup();
        super.onPause();
    }



    /**
     * Checks run in order and stop at the first failure: network, a non-blank name, a chosen
     * program, and a valid full number. Last comes at least one of audio, image or non-blank
     * message text. The email field is not checked.
     */
    public void onSubmit(View view) {
        if (!App.isNetworkAvailable(FeedbackActivity.this))
            return;

        if (StringUtils.isNullOrEmpty(nameET.getText().toString().trim())) {
            nameET.setError("Enter Name");
            App.showStyledToast(MessageLevel.Error.getCode(), getApplicationContext(), "Enter Name");
            return;

        }

    if (selectedProgram == null) {
            mSubjectAutoET.setError("Choose a Program");
            App.showStyledToast(MessageLevel.Error.getCode(), getApplicationContext(), "Choose a Program");
            return;

        }

        if (!ccp.isValidFullNumber()) {
            App.showStyledToast(MessageLevel.Error.getCode(), getApplicationContext(), "Invalid Mobile Number");
            return;
        }

        if (audioFiles.isEmpty() && imageFiles.isEmpty() && StringUtils.isNullOrEmpty(feedbackTextEt.getText().toString().trim())) {
            App.showStyledToast(MessageLevel.Error.getCode(), getApplicationContext(), "Enter FeedBack or Record Audio or Attach Image");
            return;

        }

        // The raw field texts are stored in App as they are, while the request below uses trimmed
        // copies.
        App.setUserFullName(nameET.getText().toString());
        App.setUserMobile(mobileNumberEt.getText().toString());
        App.setUserEmail(emailEt.getText().toString());

        // Only absolute paths go into the request; the File lists themselves stay with the
        // activity.
        List<String> imageFilesTemp = new ArrayList<>();
        for (File file :
                imageFiles) {
            imageFilesTemp.add(file.getAbsolutePath());
        }


        List<String> audioFilesTemp = new ArrayList<>();
        for (File file :
                audioFiles) {
            audioFilesTemp.add(file.getAbsolutePath());
        }


        // The program is identified by its programCode, sent as a string. The phone number is sent
        // twice: as typed, and as the picker's country code and full number, each with a leading
        // plus.
        FeedbackRequest feedback = new FeedbackRequest(String.valueOf(selectedProgram.programCode), "NA",
                App.getUserId(), App.getFcmToken(),
                emailEt.getText().toString().trim(), nameET.getText().toString().trim(),
                mobileNumberEt.getText().toString().trim(), feedbackTextEt.getText().toString().trim(),audioFilesTemp, imageFilesTemp, ccp.getSelectedCountryCodeWithPlus(), ccp.getFullNumberWithPlus());
        // The upload is left to the service under this action, and the screen finishes at once, so
        // no send result is shown here.
        Intent intent = new Intent(this, FeedbackIntentService.class);
        intent.setAction("com.nortaro.updatefeedback");
        intent.putExtra("Data", feedback);
        FeedbackActivity.this.startService(intent);
        finish();

    }
}
