/*
 * Collects feedback from a signed-in user through a form. The form is pre-filled with the stored
 * name and email, and a program picker is filled from a program-list JSON cached in App and
 * refreshed from the API. The options menu offers audio recording, or image attachment after
 * runtime permission checks. fetchPrograms fills the picker from the cache first, then again once
 * the network response replaces the cache. Picking a program sets selectedProgram and copies its
 * name into the subject field. onSubmit needs a network, a name, a chosen program, and either
 * feedback text or an attachment, and then writes the contact fields back to App.
 */
package com.nortaro;

import retrofit2.Response;

import com.tbruyelle.rxpermissions3.RxPermissions;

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

import com.nortaro.fragments.AudioRecordDialogFragment;
import com.nortaro.models.MessageLevel;
import com.nortaro.models.ProgramInfo;
import com.nortaro.utils.ReminderUtils;
import com.nortaro.utils.StringUtils;
import com.nortaro.utils.TitleBuilder;
import com.nortaro.utils.TypeFacedButton;
import com.nortaro.utils.TypeFacedEditText;
import com.nortaro.utils.TypeFacedTextView;
import com.nortaro.utils.TypefaceArrayAdapter;
import com.nortaro.utils.searchablespinner.SearchableSpinner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Signed in Feedback Activity
 */
public class FeedbackSignInctivity extends base.BaseActivity {

    /**
     * Checked together with attachments by onSubmit: feedback is rejected only when this is null,
     * attachments is empty and the text is blank.
     */
    public File attachedFile;
    /**
     * The list of files to be attached
     */
    List<File> attachments = new ArrayList<>();
    /**
     * Set when the program list is loaded, cleared once a program is picked
     */
    boolean autoFillSubject = true;
    /**
     * The programs from allPrograms whose stationId matches the selected station, in list order.
     * Index i matches spinner position i, which the item-selected listener relies on.
     */
    List<ProgramInfo> stationPrograms = new ArrayList<>();
    /**
     * Names parallel to stationPrograms and backing the spinner adapter. It is cleared and
     * refilled in place on each populate.
     */
    List<String> programNames = new ArrayList<>();
    /**
     * The list of all programs
     */
    List<ProgramInfo> allPrograms;
    /**
     * The selected program
     */
    ProgramInfo selectedProgram;
    /**
     * Created in onCreate and used by the attach actions to check for and request the camera and
     * storage permissions.
     */
    private RxPermissions permissionHelper;

    /**
     * Handle the permission response of {@link #permissionHelper}
     *
     * @param permissions the permissions
     * @throws Throwable
     */
    private void handlePermissionResult(com.tbruyelle.rxpermissions3.Permission permissions) throws Throwable {
        // requestEachCombined emits one combined result, granted only when every requested
        // permission was granted. A denial therefore does nothing further.
        if (permissions.granted) {
            showImageSourceDialog();
        }
    }

    /**
     * Populates the program spinner
     */
    private void populateProgramSpinner() {
        // An empty cache means no list was ever stored, so the user is told and the picker is left
        // as it was.
        if (StringUtils.isNullOrEmpty(App.getPrmsProgramList())) {
            App.showStyledToast(MessageLevel.Error.getCode(), FeedbackSignInctivity.this,
                    "Could not load Category list, Try again later!");
            return;
        }
        // A TypeToken is needed because Gson cannot recover the element type of List<ProgramInfo>
        // from List.class alone.
        Type typ = new com.google.gson.reflect.TypeToken<List<ProgramInfo>>() {
        }.getType();
        // The cache holds the JSON array text stored by the onResponse callback in fetchPrograms.
        allPrograms = new Gson().fromJson(App.getPrmsProgramList(), typ);
        if (allPrograms != null) {
            // Clearing first keeps a second call (first from the cache, then from the network)
            // from duplicating entries.
            if (programNames != null) {
                programNames.clear();
            }
            if (stationPrograms != null) {
                stationPrograms.clear();
            }

            for (ProgramInfo programInfo : allPrograms) {
                // Example: with programs for stations 1 and 2 in the list and station 2 selected,
                // only the station-2 programs are kept, in their original order.
                if (programInfo.stationId == App.getSelectedStation().stationId) {
                    stationPrograms.add(programInfo);
                }
            }

            for (ProgramInfo info : stationPrograms) {
                programNames.add(info.programName);
            }

            // A new adapter is built over programNames on each call, so the spinner always shows
            // the latest list.
            TypefaceArrayAdapter adapter = new TypefaceArrayAdapter(this,
                    android.R.layout.simple_spinner_item, programNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mProgramSearchSpinner.setHint("Choose Program");
            mProgramSearchSpinner.setTitle("Choose Program");
            mProgramSearchSpinner.setPositiveButton("OK");
            mProgramSearchSpinner.setAdapter(adapter, false);
            autoFillSubject = true;
        }
        hideLoadingDialog();
    }

    /**
     * Get a list of all programs
     */
    private void fetchPrograms() {
        // Offline, the method returns before anything else, so even a cached list is not shown.
        if (!App.isNetworkAvailable(null)) {
            return;
        }
        // A cached list is shown at once. The request below still runs and repopulates the picker
        // when it answers.
        if (!StringUtils.isNullOrEmpty(App.getPrmsProgramList())) {
            populateProgramSpinner();
        }
        App.getApiService().loadProgramNames(App.getUserId(),
                App.getOrCreateInstanceId(),
                String.valueOf(App.getVersionCode(this)),
                App.getVersionName(this)).enqueue(new retrofit2.Callback<JsonArray>() {

            @Override
            public void onResponse(retrofit2.Call<JsonArray> call, Response<JsonArray> response) {
                // Only a non-null body replaces the cache. An error response leaves both the cache
                // and the picker as they were.
                if (response != null && response.body() != null) {
                    App.setPrmsProgramList(response.body().toString());
                    populateProgramSpinner();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonArray> call, Throwable t) {
                // With nothing cached, populateProgramSpinner shows its error.
                if (StringUtils.isNullOrEmpty(App.getPrmsProgramList())) populateProgramSpinner();
            }
        });
    }

    /**
     * Show the audio recorder
     */
    private void showAudioRecorder() {
        // It is shown with an empty tag, so it cannot be found by a distinct tag later.
        AudioRecordDialogFragment dialogFragment = new AudioRecordDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Show the image sources
     */
    void showImageSourceDialog() {
        // The choices come from R.array.image_source, and -1 preselects no item.
        App.createDialogBuilder(this)
                .title("Choose a source")
                .items(R.array.image_source)
                .itemsCallbackSingleChoice(-1, new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        switch (position) {
                            case 0:
                                dialog.dismiss();
                                break;
                            case 1:
                                dialog.dismiss();
                                break;
                        }
                        // Returning true lets the chosen item stand.
                        return true;
                    }
                }).positiveText("OK").show();
    }

    public void hideLoadingDialog() {
        App.isFeedbackTapTargetShown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views resolve the station
        // theme's attributes.
        ReminderUtils.applyTheme(this, App.getSelectedStation().theme);
        setContentView(R.layout.activity_feedback_sign_inctivity);
        // Binding must follow setContentView. It fills every @BindView field through
        // FeedbackSignInctivity_ViewBinding, and all the code below uses those fields.
        ButterKnife.bind(this);

        // This needs mToolbar to be bound, and it must run before getSupportActionBar is used
        // below.
        setSupportActionBar(mToolbar);

        permissionHelper = new RxPermissions(this);

        getSupportActionBar()
                .setTitle(TitleBuilder.build(this, "Feedback", ReminderUtils.resolveThemeColor(R.attr.defaultTextColor, this), getString(R.string.font_bold)));
        mToolbar.setTitleTextColor(ReminderUtils.resolveThemeColor(R.attr.defaultTextColor, this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameET.setText(App.getUserFullName());
        emailEt.setText(App.getUserEmail());
        // With a stored name, focus skips the contact fields and goes to the feedback text.
        if (!App.getUserFullName().isEmpty()) {
            feedbackTextEt.requestFocus();
        }

        fetchPrograms();

        // Touches on the subject field are forwarded to the spinner, so tapping the field opens
        // the program picker. Returning true consumes the event, so the field does not process it
        // itself.
        mSubjectAutoET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mProgramSearchSpinner.onTouch(mProgramSearchSpinner, event);
                return true;
            }
        });

        mProgramSearchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (stationPrograms == null) {
                    return;
                }
                // Positions map one-to-one onto stationPrograms, so any position outside that list
                // is ignored.
                if (position >= stationPrograms.size()) {
                    return;
                }
                selectedProgram = stationPrograms.get(position);
                // Marks the subject as chosen by the user and clears the "Choose a Program" error
                // that onSubmit may have set.
                autoFillSubject = false;
                mSubjectAutoET.setText(selectedProgram.programName);
                mSubjectAutoET.setError(null);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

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
        // Inflate the menu.
        getMenuInflater().inflate(R.menu.menu_feedback_attach, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        // Records audio with no permission check at this level.
        if (item.getItemId() == R.id.action_audio) {
            showAudioRecorder();
            return true;
        }

        if (item.getItemId() == R.id.action_attach) {
            // From API 33 WRITE_EXTERNAL_STORAGE is never granted, so only CAMERA is asked for there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionHelper.requestEachCombined(Manifest.permission.CAMERA)
                        .subscribe(result -> handlePermissionResult(result), Throwable::printStackTrace);
                return true;
            }
            // Below API 33 attaching needs both storage and camera permissions. If either is missing, both are
            // requested and the dialog opens from the result callback.
            if (permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    permissionHelper.isGranted(Manifest.permission.CAMERA)) {
                showImageSourceDialog();
            } else {
                permissionHelper.requestEachCombined
                        (Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA)
                        .subscribe(result -> handlePermissionResult(result)
                                , Throwable::printStackTrace);
            }
            return true;
        }

        // Any other item opens a chooser with the same two actions: position 0 records audio, and
        // position 1 runs the same permission flow as action_attach.
        App.createDialogBuilder(this)
                .title("Choose an option")
                .items(R.array.sign_in_options)
                .itemsCallbackSingleChoice(-1, new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        switch (position) {
                            case 0:
                                showAudioRecorder();
                                break;
                            case 1:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    permissionHelper.requestEachCombined(Manifest.permission.CAMERA)
                                            .subscribe(r -> handleResult(r), Throwable::printStackTrace);
                                    break;
                                }
                                if (permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                        permissionHelper.isGranted(Manifest.permission.CAMERA)) {
                                    showImageSourceDialog();
                                } else {
                                    permissionHelper.requestEachCombined
                                            (Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.CAMERA)
                                            .subscribe(r -> handleResult(r)
                                                    , Throwable::printStackTrace);
                                }
                                break;
                        }
                        return true;
                    }

                    // Same rule as handlePermissionResult: only a combined grant opens the source
                    // dialog.
                    private void handleResult(com.tbruyelle.rxpermissions3.Permission permissions) throws Throwable {
                        if (permissions.granted) {
                            showImageSourceDialog();
                        }
                    }
                }).positiveText("OK").show();
        return true;

    }

    @Override
    protected void onPause() {
        //release search spinner window
        if (mProgramSearchSpinner != null) {
            mProgramSearchSpinner.dismissDialog();
        }
        super.onPause();
    }

    /**
     * Checks run in order and stop at the first failure: network, then a non-blank name, then a
     * chosen program, then an attachment or non-blank feedback text. Each failure shows a toast.
     */
    public void onSubmit(View view) {
        if (!App.isNetworkAvailable(this)) {
            return;
        }

        if (StringUtils.isNullOrEmpty(nameET.getText().toString().trim())) {
            nameET.setError("Enter Name");
            App.showStyledToast(MessageLevel.Error.getCode(), getApplicationContext(), "Enter Name");
            return;
        }

        // selectedProgram is set only through the spinner callback, so typed subject text alone
        // does not pass this check.
        if (selectedProgram == null) {
            mSubjectAutoET.setError("Choose a Program");
            App.showStyledToast(MessageLevel.Error.getCode(), getApplicationContext(), "Choose a Program");
            return;
        }

        // Example: blank text with one file in attachments passes. Blank text with no attachments
        // and a null attachedFile fails.
        if (attachedFile == null && attachments.isEmpty()
                && StringUtils.isNullOrEmpty(feedbackTextEt.getText().toString().trim())) {

            App.showStyledToast(MessageLevel.Error.getCode(), getApplicationContext(),
                    "Enter FeedBack or Record Audio or Attach Image");
            return;
        }

        // Values are stored as typed, without the trimming used in the name check above.
        App.setUserFullName(nameET.getText().toString());
        App.setUserMobile(mobileNumberEt.getText().toString());
        App.setUserEmail(emailEt.getText().toString());

        List<String> attachmentPaths = new ArrayList<>();
        for (File file : attachments) {
            attachmentPaths.add(file.getAbsolutePath());
        }

    }

    @BindView(R.id.mobileNumberET)
    TypeFacedEditText mobileNumberEt;

    @BindView(R.id.nameET)
    TypeFacedEditText nameET;

    @BindView(R.id.emailET)
    TypeFacedEditText emailEt;

    /**
     * A plain EditText. onCreate redirects its touches to mProgramSearchSpinner, and it shows the
     * chosen program's name and any validation error.
     */
    @BindView(R.id.subjectAutoET)
    EditText mSubjectAutoET;

    @BindView(R.id.feedbackText)
    TypeFacedEditText feedbackTextEt;

    @BindView(R.id.imageAttach)
    ImageView mImageAttach;

    @BindView(R.id.audioAttach)
    ImageView mAudioAttach;

    @BindView(R.id.attachmentInfo)
    TypeFacedTextView mAttachmentInfo;

    @BindView(R.id.submitButton)
    TypeFacedButton mSubmitButton;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Filled by populateProgramSpinner, read by the subject field's touch forwarding, and
     * dismissed in onPause.
     */
    @BindView(R.id.programSearchSpinner)
    SearchableSpinner mProgramSearchSpinner;

}
