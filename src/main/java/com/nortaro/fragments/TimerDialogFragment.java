/*
 * Dialog for setting a sleep timer. A switch turns the timer on or off and enables the controls,
 * hour and minute pickers pick the duration, and a checkbox fills them with the time left until a
 * shared target time. Picker ranges and stored values are applied about half a second after the
 * view is built. Set rejects 0:00, stores hours, minutes, a formatted end time and the enabled
 * flag through App, dismisses the dialog and posts a ShowSnackBar event on the default EventBus.
 */
package com.nortaro.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortaro.App;
import com.nortaro.R;
import com.nortaro.models.BusEvent;
import com.nortaro.models.EventType;
import com.nortaro.models.MessageLevel;
import com.nortaro.utils.TypeFacedButton;
import com.nortaro.utils.TypeFacedCheckBox;
import com.nortaro.utils.TypefaceCache;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Period;

public class TimerDialogFragment extends DialogFragment {

    @BindView(R.id.current_program_checkbox)
    TypeFacedCheckBox mCurrentPgmCheckBox;

    @BindView(R.id.hour_picker)
    NumberPicker mHourPicker;

    @BindView(R.id.minute_picker)
    NumberPicker mMinutePicker;

    @BindView(R.id.timer_enable_switch)
    SwitchCompat mEnableSwitch;

    @BindView(R.id.set_button)
    TypeFacedButton mSetButton;

    @BindView(R.id.back_btn)
    TypeFacedButton mBackButton;

    /**
     * Only selectedMinutes has an initializer; the constructor sets selectedHours to 1, which
     * matches the 1:00 the switch resets to.
     */
    int selectedHours, selectedMinutes = 0;

    /**
     * Static, so every instance shares it and each newInstance call replaces it; the checkbox does
     * nothing while it is null.
     */
    static DateTime targetTime;

    public TimerDialogFragment(){
        selectedHours = 1;
    }

    public static TimerDialogFragment newInstance(DateTime time) {
        TimerDialogFragment frag = new TimerDialogFragment();
        targetTime = time;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_timer, container, false);
        ButterKnife.bind(this, rootView);

        mEnableSwitch.setTypeface(TypefaceCache.loadTypeface(getActivity().getAssets(), getString(R.string.typeface_solano)));

        mCurrentPgmCheckBox.setTypeface(TypefaceCache.loadTypeface(getActivity().getAssets(), getString(R.string.typeface_solano)));

        mBackButton.setTypeface(TypefaceCache.loadTypeface(getActivity().getAssets(), getString(R.string.typeface_solano)));
        mSetButton.setTypeface(TypefaceCache.loadTypeface(getActivity().getAssets(), getString(R.string.typeface_solano)));

        // Turning the switch on or off enables or disables the other controls, stores the flag and
        // swaps the label between Enable and Disable. When turned off, after 500 ms the stored
        // time and the pickers go back to 1:00 and the checkbox is unchecked, with each field
        // checked for null first.
        mEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                mHourPicker.setEnabled(isChecked);
                mMinutePicker.setEnabled(isChecked);
                mCurrentPgmCheckBox.setEnabled(isChecked);
                mSetButton.setEnabled(isChecked);

                App.setTimerEnabled(isChecked);

                mEnableSwitch.setText((isChecked? "Disable" : "Enable") + " Sleep Timer");

                if (!isChecked) {
                    new  Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            App.setTimerHour(1);
                            App.setTimerMinute(0);

                            if(mHourPicker!=null)
                                mHourPicker.setValue(1);

                            if(mMinutePicker!=null)
                                mMinutePicker.setValue(0);

                            if(mCurrentPgmCheckBox!=null)
                                mCurrentPgmCheckBox.setChecked(isChecked);

                        }
                    }, 500);


                }
            }
        });

        // Ranges and stored values are set in delayed runnables, hours at 500 ms and minutes at
        // 600 ms, with hours 0 to 23 and minutes 0 to 59, both wrapping.
        mHourPicker.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(mHourPicker!=null) {

                    mHourPicker.setMaxValue(23);
                    mHourPicker.setMinValue(0);
                    mHourPicker.setWrapSelectorWheel(true);
                    mHourPicker.setValue(App.getTimerHour());
                }

            }
        }, 500);

        mMinutePicker.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(mMinutePicker!=null) {
                    mMinutePicker.setMinValue(0);
                    mMinutePicker.setMaxValue(59);
                    mMinutePicker.setWrapSelectorWheel(true);
                    mMinutePicker.setValue(App.getTimerMinute());
                }

            }
        }, 600);

        // Fills the pickers with the time left until targetTime, whether the box is checked or
        // unchecked. Example: at 10:15 with a 12:40 target, the period is 2h25m, so the pickers
        // show 2 and 25. Days are not counted: 26 hours left shows as 2.
        // While the timer is off, unchecking leaves the pickers as they are, so the switch's 1:00
        // reset stays shown.
        mCurrentPgmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //calculate delta between now and target time
                if (targetTime == null)
                    return;
                // Unchecking the box while the timer is off happens when the switch resets it, and
                // this keeps the 1:00 shown.
                if (!isChecked && !App.isTimerEnabled())
                    return;

                DateTime now = new DateTime();
                Period period = new Period(now, targetTime);

                selectedHours = period.getHours();
                selectedMinutes = period.getMinutes();

                mHourPicker.setValue(selectedHours);
                mMinutePicker.setValue(selectedMinutes);
            }
        });

        // These two listeners track the pickers, but Set reads both pickers again directly, so the
        // fields only hold the last scrolled value between clicks.
        mHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedHours = newVal;
            }
        });

        mMinutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedMinutes = newVal;
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // Set after the switch listener is attached, so the listener runs only if this changes the
        // switch's current state; when the stored flag matches, the controls keep their state from
        // the layout.
        mEnableSwitch.setChecked(App.isTimerEnabled());

        mSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedHours = mHourPicker.getValue();
                selectedMinutes = mMinutePicker.getValue();

                // Zero duration is refused with an error toast, and the dialog stays open for
                // another choice.
                if(selectedHours == 0 && selectedMinutes==0)
                {
                    App.showStyledToast(MessageLevel.Error.getCode(), getContext(), "Invalid Time!");
                    return;
                }

                // Counts from the moment Set is pressed: 1 hour 30 at 22:00 gives an end time of
                // 23:30, stored as a string through App's formatter.
                DateTime endTime = new DateTime().plusHours(selectedHours).plusMinutes(selectedMinutes);

                App.setTimerHour(selectedHours);
                App.setTimerMinute(selectedMinutes);
                App.setTimerEndDate(App.getDateTimeFormatter().print(endTime));
                App.setTimerEnabled(true);

                getDialog().dismiss();

                // Posted after the dismiss; the message repeats the stored hours and minutes, for
                // example "Timer set for 1 hours & 30 minutes!".
                EventBus.getDefault().post(new BusEvent(EventType.ShowSnackBar,
                        "Timer set for " + selectedHours + " hours & " + selectedMinutes + " minutes!"));
            }
        });

        applyTypefaceRecursive(getContext(), mHourPicker);

        return rootView;
    }

    /**
     * Walks the view tree depth first and gives each EditText found the Solano typeface; other
     * leaf views are left as they are and any exception is ignored. It is called only on the hour
     * picker, to reach the text field inside it.
     */
    private void applyTypefaceRecursive(Context context, View view) {
        try {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                int childCount = vg.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = vg.getChildAt(i);
                    applyTypefaceRecursive(context, child);
                }
            } else if (view instanceof EditText) {
                EditText tv = (EditText) view;
                Typeface lbTypeface = TypefaceCache.loadTypeface(context.getAssets(), getString(R.string.typeface_solano));
                tv.setTypeface(lbTypeface);
            }
        } catch (Exception e) {
            // Silently fail
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
