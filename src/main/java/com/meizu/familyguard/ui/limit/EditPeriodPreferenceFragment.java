/*
 * Runs the screen that creates or edits one time period (start time, end time and weekday type)
 * and returns it to the calling activity. onCreate reads the period and flags from the launching
 * intent, keeps an untouched copy and a working copy, and fills the preferences from the working
 * copy. Time pickers, the weekday list and the delete menu each change the working copy. After
 * each change the save button is re-enabled or disabled by comparing the two copies. Save and
 * delete both end the activity with a result intent that carries the working copy.
 */
package com.meizu.familyguard.ui.limit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.meizu.common.widget.TimePicker;
import com.meizu.common.widget.TimePickerDialog;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.familyguard.utils.SpanColorUtils;
import com.meizu.sceneinfo.R;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.app.q;

import java.util.Objects;

public class EditPeriodPreferenceFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private Intent intent;
    /**
     * Period as received from the intent (or the fallback); it is never changed and serves as the
     * baseline for detecting edits.
     */
    private RawPeriodInfo sourcePeriod;
    /**
     * Working copy that every picker and list change writes to; it is what save and delete send
     * back.
     */
    private RawPeriodInfo editedPeriod;
    /**
     * True when the intent action is the create-period action; a new period can be saved even
     * without changes.
     */
    private boolean isCreate;
    /**
     * Controls whether the delete preference is shown; it defaults to true when the extra is
     * absent.
     */
    private boolean deleteEnabled;
    /**
     * Selects the child weekday labels instead of the regular ones.
     */
    private boolean isChild;

    private Preference startPreference;
    private Preference endPreference;
    private ListPreference weekDayPreference;
    private Preference deletePreference;
    private TextView saveView;

    /**
     * Handles the choice in the delete confirmation: item 0 returns the working copy with the
     * delete flag set to true, and any other choice only closes the dialog.
     */
    private void onDeleteConfirm(DialogInterface dialog, int which) {
        // index 0 is the "delete" item of the bottom menu
        if (which == 0) {
            Intent resultIntent = new Intent();
            resultIntent.setAction("com.meizu.sceneinfo.digitalwellbeing.delete_period");
            // The working copy is sent, so unsaved time edits travel with the delete request.
            resultIntent.putExtra("dest_period_info", editedPeriod);
            resultIntent.putExtra("delete_period_info", true);
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_CANCELED, resultIntent);
                activity.finish();
            }
        } else {
            dialog.dismiss();
        }
    }

    /**
     * After the user acknowledges an invalid time, the picker opens again at the time the
     * preference held before the rejected choice.
     */
    private void onTimeInvalidConfirm(boolean isStart, long source, DialogInterface dialog, int which) {
        showTimePicker(isStart, source);
    }

    private void onTimePicked(boolean isStart, long source, TimePicker timePicker, int hour, int minute) {
        // Converts the picked time of day to milliseconds since midnight; for example 7:30 gives
        // (7*60+30)*60*1000 = 27,000,000.
        long setTime = ((hour * 60) + minute) * 60 * 1000L;
        if (isStart) {
            // A start equal to the current end would make an empty period, so it is rejected and
            // the working copy stays unchanged.
            if (setTime == editedPeriod.getEnd()) {
                showInvalidTimeDialog(isStart, source);
                return;
            } else {
                editedPeriod.setStart(setTime);
                startPreference.setSummary(DateTimeUtils.formatTimeOfDay(setTime));
            }
        } else {
            // Same rule for the end: it may not equal the current start.
            if (setTime == editedPeriod.getStart()) {
                showInvalidTimeDialog(isStart, source);
                return;
            } else {
                editedPeriod.setEnd(setTime);
                endPreference.setSummary(DateTimeUtils.formatTimeOfDay(setTime));
            }
        }

        // saveView is only set in onResume, so the null check covers a pick that arrives before
        // that; save stays disabled only when editing and the working copy equals the original.
        if (saveView != null) {
            if (sourcePeriod.equals(editedPeriod) && !isCreate) {
                saveView.setEnabled(false);
            } else {
                saveView.setEnabled(true);
            }
        }
    }

    private void onCancelClick(View v) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void onSaveClick(View v) {
        Intent resultIntent = new Intent();
        // Echoes the incoming action so the caller can tell a create result from an edit result;
        // the delete flag is false.
        resultIntent.setAction(intent.getAction());
        resultIntent.putExtra("dest_period_info", editedPeriod);
        resultIntent.putExtra("delete_period_info", false);
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_CANCELED, resultIntent);
            activity.finish();
        }
    }

    private void showInvalidTimeDialog(boolean isStart, long source) {
        // Shows a title and a single OK button that leads back to the time picker.
        new AlertDialog.Builder(getActivity(), R.style.BlueAlertTheme)
                .setTitle(R.string.us_period_time_invalidat)
                .setNeutralButton(R.string.fg_common_ok,
                        (dialog, which) -> onTimeInvalidConfirm(isStart, source, dialog, which))
                .show();
    }

    /**
     * Opens the time picker preset to the hour and minute of source, in the device's 12- or
     * 24-hour format; without a context nothing is shown.
     */
    private void showTimePicker(boolean isStart, long source) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        new TimePickerDialog(context,
                (timePicker, hour, minute) ->
                        onTimePicked(isStart, source, timePicker, hour, minute),
                DateTimeUtils.getHours(source),
                DateTimeUtils.getMinutes(source),
                DateFormat.is24HourFormat(context))
                .show();
    }

    /**
     * Needs the preference XML to be inflated and editedPeriod to be set, since each preference is
     * looked up by key and filled from the working copy.
     */
    private void initPreferences() {
        startPreference = findPreference(getString(R.string.us_edit_period_start_preference_key));
        startPreference.setSummary(DateTimeUtils.formatTimeOfDay(editedPeriod.getStart()));
        startPreference.setOnPreferenceClickListener(this);

        endPreference = findPreference(getString(R.string.us_edit_period_end_preference_key));
        endPreference.setSummary(DateTimeUtils.formatTimeOfDay(editedPeriod.getEnd()));
        endPreference.setOnPreferenceClickListener(this);

        weekDayPreference = (ListPreference) findPreference(getString(R.string.us_week_day_type_key));
        weekDayPreference.setOnPreferenceChangeListener(this);

        if (isChild) {
            // The weekday type is used directly as an index into the label arrays, so it must be a
            // valid position in them.
            weekDayPreference.setSummary(getResources().getStringArray(
                    R.array.us_child_weekday_type)[editedPeriod.getWeekDayType()]);
            // Child mode swaps the list entries too, so the summary set later in
            // onPreferenceChange comes from the child labels.
            weekDayPreference.setEntries(R.array.us_child_weekday_type);
        } else {
            weekDayPreference.setSummary(getResources().getStringArray(
                    R.array.us_weekday_type)[editedPeriod.getWeekDayType()]);
        }
        // The stored value comes from the value array at the same index as the label, keeping
        // entries and values aligned.
        weekDayPreference.setValue(getResources().getStringArray(
                R.array.us_weekday_value)[editedPeriod.getWeekDayType()]);
        weekDayPreference.setPersistent(true);

        deletePreference = findPreference(getString(R.string.us_delete_period_key));
        deletePreference.setOnPreferenceClickListener(this);
        deletePreference.setTitle(SpanColorUtils.colorText(getContext(), -65536, deletePreference.getTitle().toString()));
        if (deleteEnabled) {
            // Hidden when the intent turns deletion off with the delete_enable extra.
            deletePreference.setVisible(true);
        } else {
            deletePreference.setVisible(false);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.us_edit_period_preferences);
    }

    /**
     * super.onCreate inflates the preferences through onCreatePreferences, so initPreferences can
     * only run after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        intent = getActivity().getIntent();
        String action = intent.getAction();
        // Any other action, including none, counts as editing an existing period.
        isCreate = TextUtils.equals(action, "com.meizu.sceneinfo.digitalwellbeing.create_period");
        sourcePeriod = intent.getParcelableExtra("source_period_info");
        deleteEnabled = intent.getBooleanExtra("delete_enable", true);
        isChild = intent.getBooleanExtra("is_child", false);

        // Without a source period a fallback is built from fixed values so the screen still has
        // something to edit.
        if (sourcePeriod == null) {
            sourcePeriod = new RawPeriodInfo(1, 82800000L, 28800000L);
        }
        // A separate copy is made, so edits never touch sourcePeriod and the equality check can
        // detect changes.
        editedPeriod = new RawPeriodInfo(sourcePeriod);

        initPreferences();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The activity must be an AppCompatActivity whose action bar view holds the cancel and save
        // ids. A missing action bar throws here.
        ActionBar supportActionBar = AppCompatActivity.class.cast(requireActivity()).getSupportActionBar();
        Objects.requireNonNull(supportActionBar);
        View view = supportActionBar.getCustomView();
        view.findViewById(R.id.us_menu_cancel)
                .setOnClickListener(this::onCancelClick);
        saveView = view.findViewById(R.id.us_menu_save);
        // When editing, save starts disabled until a change makes the working copy differ from the
        // original.
        if (!isCreate) {
            saveView.setEnabled(false);
        }
        saveView.setOnClickListener(this::onSaveClick);

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == weekDayPreference) {
            // The list values must be integer strings, because the parsed value becomes the
            // weekday type stored on the period.
            int type = Integer.parseInt(String.valueOf(newValue));
            editedPeriod.setWeekDayType(type);
            // The summary is found by the value's position in the current entries, so it shows the
            // child labels in child mode.
            int index = weekDayPreference.findIndexOfValue(newValue.toString());
            weekDayPreference.setSummary(weekDayPreference.getEntries()[index]);

            if (saveView != null) {
                if (sourcePeriod.equals(editedPeriod) && !isCreate) {
                    saveView.setEnabled(false);
                } else {
                    saveView.setEnabled(true);
                }
            }
            return true;
        } else {
            // Returning false for other preferences rejects the change.
            return false;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (startPreference == preference) {
            // Each picker starts from the working copy's current time, which is also the time
            // restored after an invalid choice.
            showTimePicker(true, editedPeriod.getStart());
            return true;
        } else if (endPreference == preference) {
            showTimePicker(false, editedPeriod.getEnd());
            return true;
        } else if (deletePreference == preference) {
            // The delete confirmation passes a single delete label with a color list and routes
            // the selection to onDeleteConfirm, where index 0 means delete.
            Context context = getContext();
            ColorStateList[] colorStateList = new ColorStateList[]{
                    context.getResources().getColorStateList(R.color.mz_alert_showat_bottom_red)};
            q.b builder = new q.b(context);
            builder.k(android.R.attr.alertDialogIcon);
            builder.B(new String[]{getString(R.string.us_delete_period)}, this::onDeleteConfirm, true, colorStateList)
                    .z();
            return true;
        } else {
            return false;
        }
    }
}
