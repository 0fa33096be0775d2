/*
 * Puts a seek bar and a "default" check box in the preference dialog. onBindDialogView reads the
 * stored int, sets the bar and box from it and registers this object as their listener. Each bar
 * move or box toggle calls showValue, which disables the bar while the box is checked and formats
 * offset + progress by unitMode. onDialogClosed stores the result only after the positive button,
 * and only if the change listener accepts it. setOffset, setMaxValue and setUnitMode are read at
 * bind time, so they must be called before the dialog opens.
 */
package com.taldevio.util.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldevio.lib.R;
import com.taldevio.lib.StringResources;

import app.util.FormatUtils;

/**
 * A preference whose dialog holds a seek bar. The value is offset + progress, with progress from 0
 * to the maximum set, and it is stored as an int. The "default" box stores -1, which each setting
 * reads in its own way (system default, no limit, not set).
 */
public class SeekBarPreference extends DialogPreference
        implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    private int offset;
    /**
     * Becomes the bar's max, so stored values run from offset to offset + maxValue; for example,
     * offset 10 with maxValue 100 gives 10 to 110.
     */
    private int maxValue = 100;
    /** 0 plain number, 1 °C with °F, 2 MB, 3 hundredths shown in g */
    private int unitMode;
    private int defaultValue;

    private SeekBar seekBar;
    private TextView valueText;
    private CheckBox defaultBox;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.dialog_seekbar);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setUnitMode(int unitMode) {
        this.unitMode = unitMode;
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        super.setDefaultValue(defaultValue);
        // A non-Integer default makes this cast throw ClassCastException, and a null default
        // throws NullPointerException when it is unboxed.
        this.defaultValue = (Integer) defaultValue;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default as an int, with 0 when the attribute cannot be read.
        return a.getInt(index, 0);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        valueText = (TextView) view.findViewById(R.id.seekbar_value);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        defaultBox = (CheckBox) view.findViewById(R.id.seekbar_default);
        seekBar.setOnSeekBarChangeListener(this);
        defaultBox.setOnCheckedChangeListener(this);
        // If no value has been stored yet, this gives defaultValue, not -1.
        int value = getPersistedInt(defaultValue);
        // The max has to be set before the progress, because setProgress clips to the current max
        // (100 unless it was changed).
        seekBar.setMax(maxValue);
        // -1 has no place on the bar: the bar then starts at the default.
        seekBar.setProgress((value == -1 ? defaultValue : value) - offset);
        defaultBox.setChecked(value == -1);
        showValue();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult) {
            return;
        }
        // A checked box overrides the bar position; otherwise offset 10 with progress 25 stores
        // 35.
        int value = defaultBox.isChecked() ? -1 : offset + seekBar.getProgress();
        if (callChangeListener(value)) {
            persistInt(value);
        }
    }

    private void showValue() {
        // Runs at bind time and on every bar move or box toggle, so the bar's enabled state always
        // follows the box.
        seekBar.setEnabled(!defaultBox.isChecked());
        if (defaultBox.isChecked()) {
            valueText.setText(StringResources.def);
            return;
        }
        int value = offset + seekBar.getProgress();
        switch (unitMode) {
            case 1:
                valueText.setText(value + " °C (" + FormatUtils.formatFahrenheit(value) + " °F)");
                break;
            case 2:
                valueText.setText(value + " MB");
                break;
            case 3:
                valueText.setText(FormatUtils.formatHundredths(value) + " g");
                break;
            // Any unitMode other than 1, 2 or 3 shows the plain number.
            default:
                valueText.setText(String.valueOf(value));
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        showValue();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        showValue();
    }
}
