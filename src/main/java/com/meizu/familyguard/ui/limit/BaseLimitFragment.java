/*
 * Preference screen base that edits a package limit held in a PackageLimitStore: daily limits for
 * two day types, an on/off daily limit switch, a weekend-over choice and a list of time periods.
 * Subclasses supply the store and the preference XML. onCreatePreferences inflates and binds the
 * preferences, and onCreate subscribes one handler per store LiveData, so a store change redraws
 * the matching preference. User edits flow the other way: onPreferenceChange writes into the
 * store's LiveData, and onPreferenceClick opens EditPeriodPopupLiteActivity, whose result
 * onActivityResult applies to the store. The store is saved in onPause, except while the period
 * editor this screen opened is in front.
 */
package com.meizu.familyguard.ui.limit;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.meizu.common.widget.TimePicker;
import com.meizu.common.widget.TimePickerDialog;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.familyguard.ui.widget.ListPreference;
import com.meizu.familyguard.ui.widget.PreferenceFragment;
import com.meizu.familyguard.ui.widget.SwitchPreference;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.sceneinfo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseLimitFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final boolean DEBUG_ENABLED = AppLog.isLoggable("BaseLimitFragment", AppLog.DEBUG);

    /**
     * Reports whether newValue matches one of the list's entry values. A null or empty array, or
     * an empty newValue, gives false, which the day-limit handlers treat as a time with no preset
     * entry.
     */
    private static boolean containsValue(CharSequence[] values, String newValue) {
        if (values == null || values.length == 0) {
            return false;
        }
        if (TextUtils.isEmpty(newValue)) {
            return false;
        }
        for (CharSequence value : values) {
            if (TextUtils.equals(value, newValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Store created by the subclass in onCreate. If createViewModel returns null, no observers are
     * registered, and the change and pause handlers return early.
     */
    protected PackageLimitStore viewModel;

    private ListPreference workDayLimitPreference;
    private ListPreference offDayLimitPreference;
    private ListPreference limitOverPreference;
    private PreferenceCategory adminInfoCategory;
    private SwitchPreference limitEnablePreference;
    private SwitchPreference periodLimitEnablePreference;
    private Preference addPeriodPreference;

    /**
     * Last daily limits in milliseconds, cached so the time picker opens at the current value;
     * they stay -1 until the store first reports a time.
     */
    private long workDayLimit = -1L;
    private long offDayLimit = -1L;

    /**
     * Period rows now shown in the period category. Together with periodInfoMap, which maps each
     * keyed row to its RawPeriodInfo, it is cleared and rebuilt in refreshPeriods, and
     * onPreferenceClick looks rows up by key in the map.
     */
    private final List<Preference> periodPreferences = new ArrayList<>();
    private final Map<String, RawPeriodInfo> periodInfoMap = new HashMap<>();

    /**
     * Set when the period editor is launched so the next onPause skips saving; onResume clears it.
     */
    private boolean isEditingPeriod = false;

    /**
     * Decides whether the limit-over list can be used. It is never usable when not limitable and
     * always usable when period limiting is on; otherwise it is usable only if the daily switch is
     * on and at least one time is nonzero. Example: limitable, period off, daily on, times 0 and 0
     * gives false; setting one time to 3,600,000 gives true.
     */
    private static boolean isLimitActive(boolean limitable, boolean limitEnabled, boolean periodEnabled, long minTime, long maxTime) {
        if (!limitable) {
            return false;
        }
        if (!periodEnabled) {
            return limitEnabled && (minTime != 0 || maxTime != 0);
        }
        return true;
    }

    /**
     * Turns the picked clock time into milliseconds and writes it to the store: which 0 is the
     * work-day limit, anything else the off-day limit. Example: 1:30 gives 90 minutes, and 90 * 60
     * * 1000 = 5,400,000 ms. The store's observer then updates the summary and list value.
     */
    private void onTimePicked(int which, TimePicker picker, int hourOfDay, int minute) {
        long time = hourOfDay * 60L + minute;
        if (which == 0) {
            workDayLimit = time * 60 * 1000;
            if (viewModel != null) {
                viewModel.getMinLimitTime().setValue(workDayLimit);
            }
        } else {
            offDayLimit = time * 60 * 1000;
            if (viewModel != null) {
                viewModel.getMaxLimitTime().setValue(offDayLimit);
            }
        }
    }

    /**
     * Mirrors the store's period flag on the switch and recomputes whether the limit-over list is
     * usable, since isLimitActive depends on that flag.
     */
    private void onPeriodSwitchChanged(boolean enabled) {
        periodLimitEnablePreference.setChecked(enabled);
        boolean limitActive = isLimitActive(viewModel.getLimitable().getValue(), viewModel.getDailyLimitEnabled().getValue(),
                viewModel.getPeriodEnabled().getValue(), viewModel.getMinLimitTime().getValue(), viewModel.getMaxLimitTime().getValue());
        limitOverPreference.setEnabled(limitActive);
    }

    /**
     * Swaps work-day and school-day wording according to the store's loading flag. It changes the
     * work-day list title and any period row whose summary exactly equals the other wording; rows
     * with other summaries are left alone.
     */
    private void updateDayTypeLabels(boolean loading) {
        if (loading) {
            workDayLimitPreference.setTitle(R.string.us_school_day);
            if (periodPreferences != null) {
                for (Preference period : periodPreferences) {
                    if (period != null && TextUtils.equals(period.getSummary(), getString(R.string.us_work_day))) {
                        period.setSummary(R.string.us_school_day);
                    }
                }
            }
        } else {
            workDayLimitPreference.setTitle(R.string.us_work_day);
            if (periodPreferences != null) {
                for (Preference period : periodPreferences) {
                    if (period != null && TextUtils.equals(period.getSummary(), getString(R.string.us_school_day))) {
                        period.setSummary(R.string.us_work_day);
                    }
                }
            }
        }
    }

    private void setAdminInfo(String adminInfo) {
        adminInfoCategory.setTitle(adminInfo);
    }

    /**
     * Shows the admin info category when the store's deletable flag is true; bindPreferences hides
     * it at first.
     */
    private void setAdminInfoVisible(boolean delete) {
        adminInfoCategory.setVisible(delete);
    }

    /**
     * Enables or disables the editing controls, including each current period row, from the
     * store's limitable flag, then recomputes the limit-over list state.
     */
    private void setControlsEnabled(boolean limitable) {
        limitEnablePreference.setEnabled(limitable);
        periodLimitEnablePreference.setEnabled(limitable);
        addPeriodPreference.setEnabled(limitable);
        for (Preference period : periodPreferences) {
            period.setEnabled(limitable);
        }
        boolean limitActive = isLimitActive(viewModel.getLimitable().getValue(), viewModel.getDailyLimitEnabled().getValue(),
                viewModel.getPeriodEnabled().getValue(), viewModel.getMinLimitTime().getValue(), viewModel.getMaxLimitTime().getValue());
        limitOverPreference.setEnabled(limitActive);
    }

    /**
     * Selects entry index 1 of the limit-over list when weekend limiting is on and index 0
     * otherwise, showing that entry's label as the summary. The list needs at least two entries;
     * onPreferenceChange maps a user choice back the same way.
     */
    private void updateLimitOverSelection(boolean weekendLimitEnabled) {
        if (weekendLimitEnabled) {
            limitOverPreference.setValue(String.valueOf(1));
            limitOverPreference.setSummary(limitOverPreference.getEntries()[1]);
        } else {
            limitOverPreference.setValue(String.valueOf(0));
            limitOverPreference.setSummary(limitOverPreference.getEntries()[0]);
        }
    }

    /**
     * Handles a new off-day limit from the store: caches it for the picker and shows zero as the
     * total-limit text, anything else as a formatted duration.
     */
    private void onOffDayLimitChanged(long newTime) {
        offDayLimit = newTime;
        if (newTime == 0) {
            offDayLimitPreference.setSummary(getString(R.string.us_total_limit));
        } else {
            offDayLimitPreference.setSummary(DateTimeUtils.formatDuration(AppContextHolder.getContext(), newTime));
        }
        // A time that is not one of the preset entry values selects the -1 entry, whose choice
        // opens the time picker in onPreferenceChange. Example: a picked 5,400,000 with no such
        // preset becomes -1, while the summary still shows the picked duration.
        if (!containsValue(offDayLimitPreference.getEntryValues(), String.valueOf(newTime))) {
            newTime = -1L;
        }
        offDayLimitPreference.setValue(String.valueOf(newTime));
        boolean limitActive = isLimitActive(viewModel.getLimitable().getValue(), viewModel.getDailyLimitEnabled().getValue(),
                viewModel.getPeriodEnabled().getValue(), viewModel.getMinLimitTime().getValue(), viewModel.getMaxLimitTime().getValue());
        limitOverPreference.setEnabled(limitActive);
    }

    private void onLimitEnabledChanged(boolean enabled) {
        limitEnablePreference.setChecked(enabled);
        boolean limitActive = isLimitActive(viewModel.getLimitable().getValue(), viewModel.getDailyLimitEnabled().getValue(),
                viewModel.getPeriodEnabled().getValue(), viewModel.getMinLimitTime().getValue(), viewModel.getMaxLimitTime().getValue());
        limitOverPreference.setEnabled(limitActive);
    }

    /**
     * Same steps as onOffDayLimitChanged, applied to the work-day list and the store's min time.
     */
    private void onWorkDayLimitChanged(long newTime) {
        workDayLimit = newTime;
        if (newTime == 0) {
            workDayLimitPreference.setSummary(getString(R.string.us_total_limit));
        } else {
            workDayLimitPreference.setSummary(DateTimeUtils.formatDuration(AppContextHolder.getContext(), newTime));
        }
        if (!containsValue(workDayLimitPreference.getEntryValues(), String.valueOf(newTime))) {
            newTime = -1L;
        }
        workDayLimitPreference.setValue(String.valueOf(newTime));
        boolean limitActive = isLimitActive(viewModel.getLimitable().getValue(), viewModel.getDailyLimitEnabled().getValue(),
                viewModel.getPeriodEnabled().getValue(), viewModel.getMinLimitTime().getValue(), viewModel.getMaxLimitTime().getValue());
        limitOverPreference.setEnabled(limitActive);
    }

    /**
     * Opens a 24-hour picker seeded from the cached limit for type 0 (work day) or 1 (off day),
     * and does nothing once the fragment has no context. The chosen time goes to onTimePicked.
     */
    private void showTimePicker(int type) {
        if (getContext() == null) {
            return;
        }
        long time = type == 0 ? workDayLimit : offDayLimit;
        int hour = DateTimeUtils.getHours(time);
        int minute = DateTimeUtils.getMinutes(time);
        new TimePickerDialog(getContext(),
                (picker, hourOfDay, minute1) -> onTimePicked(type, picker, hourOfDay, minute1),
                hour, minute, true).show();
    }

    /**
     * Launches the period editor for a result with request code 0. A null period means create,
     * with deleting off; an existing period is passed along and may be deleted only when more than
     * one period is mapped. Example: with one mapped period, delete_enable is false.
     */
    private void openPeriodEditor(RawPeriodInfo rawPeriodInfo) {
        // Set before launching so the onPause that follows does not save the store mid-edit.
        isEditingPeriod = true;
        int periodCount = periodInfoMap.values().size();
        Intent intent = new Intent(getContext(), EditPeriodPopupLiteActivity.class);
        String action;
        if (rawPeriodInfo == null) {
            intent.putExtra("delete_enable", false);
            action = "com.meizu.sceneinfo.digitalwellbeing.create_period";
        } else {
            intent.putExtra("source_period_info", rawPeriodInfo);
            intent.putExtra("delete_enable", periodCount > 1);
            action = "com.meizu.sceneinfo.digitalwellbeing.edit_period";
        }
        intent.setAction(action);
        // Passes the store's loading flag as is_child, the same flag that picks child wording for
        // period summaries.
        intent.putExtra("is_child", (boolean) viewModel.getLoading().getValue());
        startActivityForResult(intent, 0);
        setAnimationEnabled(true);
    }

    /**
     * Subclasses build and return the store from the fragment arguments; returning null leaves the
     * screen without observers.
     */
    protected abstract PackageLimitStore createViewModel(Bundle arguments);

    /**
     * Receives each service-connected value and loads the store only on true. Subclasses extend
     * this to load more data.
     */
    protected void onLoadingChanged(boolean isLoading) {
        if (isLoading && viewModel != null) {
            viewModel.load();
        }
    }

    /**
     * Rebuilds the period rows from the store's list. Old rows are removed and both lookup
     * collections cleared first, so stale keys cannot reach the editor. Nothing happens if the
     * period category is not in the hierarchy.
     */
    protected void refreshPeriods(List<RawPeriodInfo> periods) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.us_limit_period_category_key));
        if (category == null) {
            return;
        }
        for (Preference preference : periodPreferences) {
            category.removePreference(preference);
        }
        periodPreferences.clear();
        periodInfoMap.clear();
        if (periods != null) {
            for (RawPeriodInfo period : periods) {
                Preference preference = new Preference(getContext());
                preference.setTitle(DateTimeUtils.formatTimeOfDay(period.getStart()) + getString(R.string.us_connector)
                        + DateTimeUtils.formatTimeOfDay(period.getEnd()));
                // The summary is picked by weekday type index from the child or the regular array,
                // depending on the loading flag.
                preference.setSummary(viewModel.getLoading().getValue()
                        ? getResources().getStringArray(R.array.us_child_weekday_type)[period.getWeekDayType()]
                        : getResources().getStringArray(R.array.us_weekday_type)[period.getWeekDayType()]);
                preference.setOnPreferenceClickListener(this);
                preference.setEnabled(viewModel.getLimitable().getValue());
                // Keys use the period id so onPreferenceClick can recognise period rows and fetch
                // the matching RawPeriodInfo.
                String key = "RawPeriod_" + period.getId();
                preference.setKey(key);
                periodInfoMap.put(key, period);
                category.addPreference(preference);
                periodPreferences.add(preference);
                // The dependency is set after the row is added to the category, so the switch's
                // key is resolved in the same hierarchy; rows then follow the period switch.
                preference.setDependency(periodLimitEnablePreference.getKey());
            }
        } else if (viewModel.getDeletable().getValue()) {
            RawPeriodInfo period = RawPeriodInfo.getDefault();
            Preference preference = new Preference(getContext());
            preference.setTitle(DateTimeUtils.formatTimeOfDay(period.getStart()) + getString(R.string.us_connector)
                    + DateTimeUtils.formatTimeOfDay(period.getEnd()));
            preference.setSummary(viewModel.getLoading().getValue()
                    ? getResources().getStringArray(R.array.us_child_weekday_type)[period.getWeekDayType()]
                    : getResources().getStringArray(R.array.us_weekday_type)[period.getWeekDayType()]);
            preference.setOnPreferenceClickListener(this);
            preference.setEnabled(false);
            category.addPreference(preference);
            periodPreferences.add(preference);
        }
        // Ten or more periods disable the add row and change its title; a null list counts as
        // none.
        if (periods != null && periods.size() >= 10) {
            addPeriodPreference.setEnabled(false);
            addPeriodPreference.setTitle(getString(R.string.us_max_period_title));
        } else {
            addPeriodPreference.setEnabled(true);
            addPeriodPreference.setTitle(getString(R.string.us_add_period));
        }
    }

    /**
     * Routes each user change into the store, whose observers then redraw the preferences.
     * Returning true lets the preference keep the new value; false rejects it, as happens with no
     * store or an unsupported period switch.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (viewModel == null) {
            return false;
        }
        if (limitEnablePreference == preference) {
            viewModel.getDailyLimitEnabled().setValue((Boolean) newValue);
        } else if (workDayLimitPreference == preference) {
            // List values are strings of milliseconds. A value of -1 opens the picker instead of
            // writing to the store, and the picked time arrives later through onTimePicked.
            long newTime = Long.parseLong((String) newValue);
            if (newTime == -1L) {
                showTimePicker(0);
            } else {
                viewModel.getMinLimitTime().setValue(newTime);
            }
        } else if (offDayLimitPreference == preference) {
            long newTime = Long.parseLong((String) newValue);
            if (newTime == -1L) {
                showTimePicker(1);
            } else {
                viewModel.getMaxLimitTime().setValue(newTime);
            }
        } else if (limitOverPreference == preference) {
            // The chosen value's index picks both the summary and the weekend flag: index 1 means
            // enabled.
            int index = limitOverPreference.findIndexOfValue(newValue.toString());
            limitOverPreference.setSummary(limitOverPreference.getEntries()[index]);
            viewModel.getWeekendLimitEnabled().setValue(index == 1);
        } else if (periodLimitEnablePreference == preference) {
            boolean periodEnabled = (Boolean) newValue;
            // Turning period limiting on while the store reports it unsupported unchecks the
            // switch, shows the store's hint in a dialog and leaves the store unchanged.
            if (periodEnabled && !viewModel.isSupported()) {
                periodLimitEnablePreference.setChecked(false);
                showUnlimitableDialog(viewModel.getHint());
                return false;
            }
            viewModel.getPeriodEnabled().setValue(periodEnabled);
        }
        return true;
    }

    /**
     * Simple dialog whose single button only dismisses it.
     */
    protected void showUnlimitableDialog(String message) {
        new AlertDialog.Builder(getActivity(), R.style.BlueAlertTheme)
                .setTitle(R.string.us_salve_unlimitable_title)
                .setMessage(message)
                .setNeutralButton(R.string.mz_permission_i_know,
                        (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Opens the editor in create mode for the add row and in edit mode for a mapped period row. It
     * returns false for other rows, including the unkeyed placeholder.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (getString(R.string.us_add_period_key).equals(key)) {
            openPeriodEditor(null);
            return true;
        } else if (key != null && key.startsWith("RawPeriod_")) {
            RawPeriodInfo rawPeriodInfo = periodInfoMap.get(key);
            if (rawPeriodInfo != null) {
                openPeriodEditor(rawPeriodInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the editor's result to the store according to the action the editor returned; a
     * result with no data intent changes nothing. Each action carries the period under
     * dest_period_info, and delete uses only its id.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug("BaseLimitFragment", "data = " + data);
        if (data == null) {
            return;
        }
        String action = data.getAction();
        if (TextUtils.equals("com.meizu.sceneinfo.digitalwellbeing.create_period", action)) {
            RawPeriodInfo rawPeriodInfo = data.getParcelableExtra("dest_period_info");
            viewModel.addPeriod(rawPeriodInfo);
        } else if (TextUtils.equals("com.meizu.sceneinfo.digitalwellbeing.edit_period", action)) {
            RawPeriodInfo rawPeriodInfo = data.getParcelableExtra("dest_period_info");
            viewModel.updatePeriod(rawPeriodInfo);
        } else if (TextUtils.equals("com.meizu.sceneinfo.digitalwellbeing.delete_period", action)) {
            RawPeriodInfo rawPeriodInfo = data.getParcelableExtra("dest_period_info");
            viewModel.deletePeriod(rawPeriodInfo.getId());
        }
    }

    /**
     * Creates the store through the subclass and subscribes one handler per LiveData, bound to
     * this fragment's lifecycle so values arrive only while it is started. Handlers use the bound
     * preference fields, so bindPreferences must have run before the first value is delivered.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = createViewModel(getArguments());
        if (viewModel == null) {
            return;
        }
        viewModel.getServiceConnected().observe(this, this::onLoadingChanged);
        viewModel.getDailyLimitEnabled().observe(this, this::onLimitEnabledChanged);
        viewModel.getPeriodEnabled().observe(this, this::onPeriodSwitchChanged);
        viewModel.getMinLimitTime().observe(this, this::onWorkDayLimitChanged);
        viewModel.getMaxLimitTime().observe(this, this::onOffDayLimitChanged);
        viewModel.getWeekendLimitEnabled().observe(this, this::updateLimitOverSelection);
        viewModel.getLimitable().observe(this, this::setControlsEnabled);
        viewModel.getDeletable().observe(this, this::setAdminInfoVisible);
        viewModel.getStatusMessage().observe(this, this::setAdminInfo);
        viewModel.getLoading().observe(this, this::updateDayTypeLabels);
        viewModel.getPeriodList().observe(this, this::refreshPeriods);
    }

    /**
     * Saves the store whenever the screen leaves the foreground, except for the pause caused by
     * opening the period editor.
     */
    public void onPause() {
        super.onPause();
        if (viewModel == null) {
            return;
        }
        if (!isEditingPeriod) {
            viewModel.save();
        }
    }

    /**
     * Clears the editing flag on return so later pauses save again.
     */
    public void onResume() {
        super.onResume();
        isEditingPeriod = false;
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Resource id of the preference XML; it must contain every key bindPreferences looks up.
     */
    protected abstract int getPreferenceXml();

    /**
     * Looks up each fixed preference by its key string and registers this fragment as its change
     * or click listener. Each key must exist in the XML from getPreferenceXml.
     */
    protected void bindPreferences() {
        workDayLimitPreference = (ListPreference) findPreference(getString(R.string.us_work_day_limit_key));
        workDayLimitPreference.setOnPreferenceChangeListener(this);
        offDayLimitPreference = (ListPreference) findPreference(getString(R.string.us_off_day_limit_key));
        offDayLimitPreference.setOnPreferenceChangeListener(this);
        limitEnablePreference = (SwitchPreference) findPreference(getString(R.string.us_limit_enable_key));
        limitEnablePreference.setOnPreferenceChangeListener(this);
        limitOverPreference = (ListPreference) findPreference(getString(R.string.us_limit_over_key));
        limitOverPreference.setOnPreferenceChangeListener(this);
        adminInfoCategory = (PreferenceCategory) findPreference(getString(R.string.us_limit_admin_info_key));
        // Kept hidden until the store's deletable flag shows it.
        adminInfoCategory.setVisible(false);
        addPeriodPreference = findPreference(getString(R.string.us_add_period_key));
        addPeriodPreference.setOnPreferenceClickListener(this);
        periodLimitEnablePreference = (SwitchPreference) findPreference(getString(R.string.us_period_limit_enable_key));
        periodLimitEnablePreference.setOnPreferenceChangeListener(this);
    }

    /**
     * Inflates the subclass XML before binding, so the lookups find the inflated preferences.
     */
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(getPreferenceXml());
        bindPreferences();
    }
}
