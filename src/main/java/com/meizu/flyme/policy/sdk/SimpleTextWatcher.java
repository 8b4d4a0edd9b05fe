package com.meizu.flyme.policy.sdk;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.function.Consumer;

/**
 * A TextWatcher that reports only the finished change (afterTextChanged) to the handler given to
 * its builder.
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

        public Builder afterTextChanged(Consumer<Editable> handler) {
            afterTextChanged = handler;
            return this;
        }

        public SimpleTextWatcher build() {
            return new SimpleTextWatcher(afterTextChanged);
        }
    }
}
