package com.meizu.flyme.policy.sdk;

import android.widget.SeekBar;

/** A SeekBar listener that hands each progress change (and whether the user made it) to one callback. */
public class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public interface OnProgressChanged {
        void onProgressChanged(SeekBar seekBar, Integer progress, Boolean fromUser);
    }

    private final OnProgressChanged listener;

    public SimpleSeekBarListener(OnProgressChanged listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        listener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
