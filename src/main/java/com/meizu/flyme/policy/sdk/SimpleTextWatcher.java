package com.meizu.flyme.policy.sdk;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.function.Consumer;

/**
 * A TextWatcher built from the one callback a screen needs: each change of the text is handed to
 * it once the text has changed.
 */
public class SimpleTextWatcher implements TextWatcher {
    private final Consumer<Editable> afterTextChanged;

    private SimpleTextWatcher(Consumer<Editable> afterTextChanged) {
        this.afterTextChanged = afterTextChanged;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (afterTextChanged != null) {
            afterTextChanged.accept(s);
        }
    }

    public static class Builder {
        private Consumer<Editable> afterTextChanged;

        public Builder afterTextChanged(Consumer<Editable> afterTextChanged) {
            this.afterTextChanged = afterTextChanged;
            return this;
        }

        public SimpleTextWatcher build() {
            return new SimpleTextWatcher(afterTextChanged);
        }
    }
}
