/*
 * Collects the phone number of the person to invite, typed or picked from contacts, and submits it
 * through the shared RelationInviteViewModel. Typed text is formatted by a phone-number watcher,
 * and the extracted number goes into params.salvePhone and gates next. A contact pick uses request
 * code 2000 and its result is offered to the view model; numbers posted on the view model's phone
 * LiveData are put into the field. READ_CONTACTS is requested with code 999, and after repeated
 * denials a dialog offers the app's permission page.
 */
package com.meizu.familyguard.ui.relation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.meizu.familyguard.CountryConstants;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.FamilyGuardActivityUtils;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.base.BaseFragment;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.utils.InputMethodUtils;
import com.meizu.familyguard.utils.TextFormatUtils;
import com.meizu.flyme.policy.sdk.ThemeUtils;
import com.meizu.flyme.policy.sdk.TextSizeUtil;
import com.meizu.flyme.policy.sdk.SimpleTextWatcher;
import com.meizu.sceneinfo.R;

import flyme.support.v7.app.AlertDialog;

public class RolePhoneFragment extends BaseFragment {
    private RelationInviteViewModel viewModel;
    private View nextButton;
    private TextView titleView, prefixView;
    private EditText phoneInput;
    /**
     * Counts contacts-permission denials. At 2, the next denial or tap shows the settings dialog
     * instead of another request, and showing that dialog resets the count to 0.
     */
    private int denyCount = 0;

    private void onNextClick(View view) {
        viewModel.submitPhoneInvite();
    }

    /**
     * On API 23 and above the permission is checked at tap time. If granted, the picker starts.
     * After two counted denials, the settings dialog shows. Otherwise the system request appears
     * and its answer arrives in onRequestPermissionsResult. Older versions start the picker
     * directly. The keyboard is hidden in every case.
     */
    private void onPickContactClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FragmentActivity activity = requireActivity();
            if (activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) ==
                    PackageManager.PERMISSION_GRANTED) {
                // permission has been granted, continue as usual
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, 2000);
            } else if (denyCount >= 2) {
                showPermissionDialog(getContext());
                denyCount = 0;
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        999);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, 2000);
        }
        InputMethodUtils.hideKeyboard(view);
    }

    private void onPhoneNumberReceived(String phone) {
        if (phone == null) {
            return;
        }
        setPhoneText(phone);
    }

    /**
     * Moves the cursor to the end so further typing appends to the set number.
     */
    private void setPhoneText(String phone) {
        phoneInput.setText(phone);
        phoneInput.setSelection(phone.length());
    }

    /**
     * The mc_cancel button runs onPermissionDenied, which adds to denyCount; the fg_to_open button
     * runs onOpenPermissionSettings.
     */
    private void showPermissionDialog(Context context) {
        new AlertDialog.Builder(context)
                .x(getString(R.string.fg_open_contact_permission_title))
                .n(getString(R.string.fg_permission_reason_contact))
                .p(context.getString(R.string.mc_cancel), this::onPermissionDenied)
                .u(getString(R.string.fg_to_open), this::onOpenPermissionSettings)
                .c().show();
    }

    /**
     * Starts the vendor permission action with this package name and the given permission as
     * extras, using request code 1. It is started from the activity, so its result reaches the
     * activity, not this fragment's onActivityResult.
     */
    public static void openAppPermissionPage(Activity activity, String permission) {
        activity.startActivityForResult(new Intent("com.meizu.flyme.permissioncontroller.SHOW_APPSEC")
                .putExtra("style_full_lite", false)
                .putExtra("packageName", activity.getPackageName())
                .putExtra("permission", permission), 1);
    }

    /**
     * Runs after every edit, including those from the formatting watcher and setPhoneText. The
     * extracted number, not the raw field text, is stored; an empty result disables next.
     */
    private void onPhoneTextChanged(Editable editable) {
        String phone = TextFormatUtils.extractPhoneNumber(editable);
        viewModel.getParams().salvePhone = phone;
        nextButton.setEnabled(!TextUtils.isEmpty(phone));
    }

    private void onPermissionDenied(DialogInterface dialog, int which) {
        denyCount++;
    }

    private void onOpenPermissionSettings(DialogInterface dialog, int which) {
        openAppPermissionPage(requireActivity(), Manifest.permission.READ_CONTACTS);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(getActivity()).get(RelationInviteViewModel.class);
        viewModel.getPhoneLiveData().observe(getViewLifecycleOwner(), this::onPhoneNumberReceived);
        viewModel.getState().observe(getViewLifecycleOwner(), this::handleUiState);

        int role = viewModel.getRole();
        // Title by role: spouse uses the lover title with the role name. Child or parent uses the
        // sub-type name and the role name. Any other role uses the free-text subRoleName and
        // roleName from params.
        if (RoleInfo.isSpouse(role)) {
            titleView.setText(getString(R.string.fg_relation_inviting_phone_title_lover,
                    getString(RoleInfo.forType(role).nameRes)));
        } else if (RoleInfo.isChild(role) || RoleInfo.isParent(role)) {
            int subType = viewModel.getSubType();
            titleView.setText(getString(R.string.fg_relation_inviting_phone_title,
                    getString(RoleInfo.forType(subType).nameRes),
                    getString(RoleInfo.forType(role).nameRes)
            ));
        } else { // other role
            RelationInviteParams params = viewModel.getParams();
            titleView.setText(getString(R.string.fg_relation_inviting_phone_title, params.subRoleName, params.roleName));
        }

        RoleInfo info = RoleInfo.forType(viewModel.getRole());
        TextView subTitleView = getView().findViewById(R.id.input_phone_label);
        subTitleView.setText(getString(R.string.fg_relation_inviting_phone_sub_title,
                getString(info.pronounRes[2]).toLowerCase()));
        // Clears the number held in the view model and params.phone each time the fragment's
        // activity is created.
        viewModel.clearPhoneNumber();
        viewModel.getParams().phone = "";

        String phone = viewModel.getParams().phone;
        if (!TextUtils.isEmpty(phone)) {
            setPhoneText(PhoneNumberUtils.formatNumber(phone, CountryConstants.country));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Contact picks (code 2000) are started from this fragment, so their results arrive here.
        // Only results the view model does not handle reach the default handling.
        if (!viewModel.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates through the context from ThemeUtils.createThemedContext rather than the passed
        // inflater's, so the layout takes that context's theme.
        LayoutInflater defaultLayoutInflater = LayoutInflater.from(ThemeUtils.createThemedContext(inflater.getContext(),
                false, false));

        return defaultLayoutInflater.inflate(R.layout.fragment_role_phone, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 999:
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (Manifest.permission.READ_CONTACTS.equals(permission)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            if (denyCount >= 2) {
                                showPermissionDialog(getContext());
                                denyCount = 0;
                            } else {
                                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                        999);
                                denyCount++;
                            }
                            // Leaves the loop so the picker below is not started after a denial.
                            break;
                        }
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(intent, 2000);
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);
        phoneInput = view.findViewById(R.id.input_phone);
        // The formatting watcher is registered before the SimpleTextWatcher, so its edits run
        // ahead of onPhoneTextChanged on each change.
        phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher(CountryConstants.country));
        phoneInput.addTextChangedListener(new SimpleTextWatcher.Builder()
                .afterTextChanged(this::onPhoneTextChanged).build());
        prefixView = view.findViewById(R.id.prefix);
        phoneInput.requestFocus();
        InputMethodUtils.showKeyboard(phoneInput);
        view.findViewById(R.id.pick_contact).setOnClickListener(this::onPickContactClick);
        nextButton = view.findViewById(R.id.next);
        // Stays disabled until onPhoneTextChanged sees a non-empty number.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this::onNextClick);

        TextSizeUtil.applyMaxFontScale(1.44f, prefixView);
        TextSizeUtil.applyMaxFontScale(1.44f, phoneInput);
    }

    @Override
    protected void onStateData(Object data) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (data != null) {
            Intent mainIntent = FamilyGuardActivityUtils.createIntent();
            RelationUtils.putRelation(mainIntent, (RelationUser) data);
            activity.startActivity(mainIntent);
            activity.finish();
        } else {
            activity.finish();
        }
    }
}
