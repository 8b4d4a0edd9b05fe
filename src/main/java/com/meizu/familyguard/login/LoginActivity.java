/*
 * Screen that either logs in with a phone number and an SMS code or, in modify mode, replaces the
 * bound number; the is_login extra chooses, and defaults to true. The activity builds
 * LoginViewModel through its factory and forwards text changes and clicks to it. It renders two
 * streams: UI state through handleUiState and the resend countdown through updateCountdown. The
 * get-code button's tag holds the latest countdown and, together with the phone field, decides
 * whether the button is enabled. When data arrives, the screen returns RESULT_OK with it and
 * closes.
 */
package com.meizu.familyguard.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.meizu.familyguard.CountryConstants;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.utils.TextFormatUtils;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.SimpleTextWatcher;
import com.meizu.flyme.policy.sdk.StatHelper;
import com.meizu.flyme.policy.sdk.TextSizeUtil;
import com.meizu.sceneinfo.R;

import java.lang.reflect.InvocationTargetException;

public class LoginActivity extends BaseActivity {
    private String phone;
    private String code;

    private LoginViewModel viewModel;
    private TextView getCodeErrorView;
    private TextView getCodeButton;
    private Button submitButton;
    private EditText codeInput;
    private EditText phoneInput;
    private TextView prefixView;

    /**
     * isLogin selects login versus modify mode. oldPhone is the number being replaced, and the
     * model uses it for the modify request and its statistics.
     */
    public static Intent createIntent(Context context, boolean isLogin, String oldPhone) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("is_login", isLogin);
        intent.putExtra("old_phone", oldPhone);
        return intent;
    }

    /**
     * Supplies the three-argument LoginViewModel constructor, which the default factory cannot
     * call. The show statistic is reported in this constructor. Because a factory is created on
     * every onCreate, the statistic fires again after recreation even when the provider returns
     * the existing model.
     */
    public class LoginViewModelFactory implements ViewModelProvider.Factory {
        private final boolean isLogin;
        private final String oldPhone;

        LoginViewModelFactory(boolean isLogin, String oldPhone) {
            this.isLogin = isLogin;
            this.oldPhone = oldPhone;

            if (isLogin) {
                StatHelper.reportShow(1);
            } else {
                StatHelper.reportShow(2);
            }
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                // The constructor is found by reflection, so the requested class must declare
                // (Application, boolean, String). Any failure is rethrown as
                // IllegalArgumentException.
                return modelClass.getConstructor(Application.class, boolean.class, String.class)
                        .newInstance(AppContextHolder.getApplication(), isLogin, oldPhone);
            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException
                    | InvocationTargetException e) {
                throw new IllegalArgumentException("Cannot create an instance of " + modelClass);
            }
        }
    }

    /**
     * Stores the countdown in the button tag for updateGetCodeEnabled. Example: 60 shows the
     * duration text and disables the button. 0 shows the regain text and enables the button again
     * once a phone is entered.
     */
    private void updateCountdown(long countdown) {
        getCodeButton.setTag(countdown);
        updateGetCodeEnabled();
        if (countdown == 0) {
            getCodeButton.setText(R.string.fg_login_regain_code);
        } else {
            getCodeButton.setText(getString(R.string.fg_duration_format1, countdown));
        }
    }

    private void updateGetCodeEnabled() {
        // A null tag means no code has been requested yet. Otherwise the tag is read back as the
        // Long stored by updateCountdown.
        getCodeButton.setEnabled(!TextUtils.isEmpty(phone)
                && (getCodeButton.getTag() == null || (long) getCodeButton.getTag() == 0));
    }

    private void onPhoneChanged(Editable s) {
        // The formatting watcher was added first, so it has already reformatted the text by the
        // time the number is extracted here.
        phone = TextFormatUtils.extractPhoneNumber(s);
        updateGetCodeEnabled();
        submitButton.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code));
    }

    private void onCodeChanged(Editable s) {
        code = s.toString();
        submitButton.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code));
    }

    private void onGetCodeClick(View v) {
        codeInput.requestFocus();
        // The model ignores this while an earlier code request is still undisposed, but focus
        // still moves to the code field.
        viewModel.requestCode(phone);
    }

    private void onSubmitClick(View v) {
        viewModel.login(phone, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        LoginActivity that = this;
        // A factory is passed on every creation, but the provider only uses it when no model
        // exists yet. A model that survives recreation therefore keeps its original extras.
        viewModel = new ViewModelProvider(this, new LoginViewModelFactory(
                getIntent().getBooleanExtra("is_login", true),
                getIntent().getStringExtra("old_phone"))).get(LoginViewModel.class);
        viewModel.getState().observe(this, that::handleUiState);

        flyme.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (viewModel.isLoginMode()) {
            actionBar.setTitle(null);
            actionBar.setBackgroundDrawable(null);
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fg_background)));
            actionBar.setTitle(R.string.fg_login_title_modify);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);

        View title = findViewById(R.id.title);
        View subTitle = findViewById(R.id.sub_title);
        if (!viewModel.isLoginMode()) {
            title.setVisibility(View.GONE);
            subTitle.setVisibility(View.GONE);
        }

        prefixView = findViewById(R.id.prefix);
        phoneInput = findViewById(R.id.input_phone);
        phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher(CountryConstants.country));
        phoneInput.addTextChangedListener(new SimpleTextWatcher.Builder()
                .afterTextChanged(s -> that.onPhoneChanged(s))
                .build());
        if (!viewModel.isLoginMode()) {
            phoneInput.setHint(R.string.fg_login_input_new_phone_hint);
        }

        codeInput = findViewById(R.id.code);
        codeInput.addTextChangedListener(new SimpleTextWatcher.Builder()
                .afterTextChanged(s -> that.onCodeChanged(s))
                .build());

        getCodeButton = findViewById(R.id.get_code);
        getCodeButton.setOnClickListener(this::onGetCodeClick);
        getCodeErrorView = findViewById(R.id.get_code_error);

        // The countdown LiveData is static in the model, so a countdown started by an earlier
        // screen keeps driving this button.
        viewModel.getCountdown().observe(this, l -> that.updateCountdown(l));

        submitButton = findViewById(R.id.submit);
        // Starts disabled because phone and code are both empty until the watchers fire.
        submitButton.setEnabled(false);
        if (!viewModel.isLoginMode()) {
            submitButton.setText(R.string.fg_common_ok);
        }
        submitButton.setOnClickListener(this::onSubmitClick);

        TextSizeUtil.applyMaxFontScale(1.44f, codeInput);
        TextSizeUtil.applyMaxFontScale(1.44f, prefixView);
        TextSizeUtil.applyMaxFontScale(1.44f, phoneInput);
        TextSizeUtil.applyMaxFontScale(1.44f, getCodeButton);
    }

    @Override
    protected void onStateData(Object data) {
        // data is cast to Intent, so it must be an Intent or null; with null the caller gets
        // RESULT_OK and no data.
        setResult(Activity.RESULT_OK, (Intent) data);
        finish();
    }
}
