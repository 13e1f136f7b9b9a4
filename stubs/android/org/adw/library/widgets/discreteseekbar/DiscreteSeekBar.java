// Stand-in for DiscreteSeekBar (org.adw.library:discreteseekbar, not served): a SeekBar with a
// minimum, a value transformer and the listener the code uses; the value bubble is a formatted
// string kept for the indicator.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {
    private int min;
    private OnProgressChangeListener listener;
    private NumericTransformer transformer;
    private String indicatorFormatter;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(DiscreteSeekBar.this, progress + min, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.a(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.b(DiscreteSeekBar.this);
                }
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        this.transformer = transformer;
    }

    public void setIndicatorFormatter(String formatter) {
        this.indicatorFormatter = formatter;
    }

    /** The text the value bubble shows for the current value. */
    public String getIndicatorText() {
        int value = getProgress();
        if (transformer == null) {
            // A formatter set here comes back as it stands, with no value put into it, and any
            // transformer leaves the formatter unused; the library's bar instead formats the shown
            // (transformed) value with that formatter string.
            return indicatorFormatter != null ? indicatorFormatter : String.valueOf(value);
        }
        return transformer.useStringTransform() ? transformer.b(value) : String.valueOf(transformer.a(value));
    }

    @Override
    public synchronized void setMin(int min) {
        int value = getProgress();
        this.min = min;
        super.setMax(Math.max(0, getMax() - min));
        setProgress(value);
    }

    @Override
    public synchronized int getMin() {
        return min;
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(Math.max(0, max - min));
    }

    @Override
    public synchronized int getMax() {
        return super.getMax() + min;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress - min);
    }

    @Override
    public synchronized int getProgress() {
        return super.getProgress() + min;
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        /** onStartTrackingTouch */
        void a(DiscreteSeekBar seekBar);

        /** onStopTrackingTouch */
        void b(DiscreteSeekBar seekBar);
    }

    public abstract static class NumericTransformer {
        /** transform(value) */
        public abstract int a(int value);

        /** transformToString(value) */
        public String b(int value) {
            return String.valueOf(value);
        }

        public boolean useStringTransform() {
            return false;
        }
    }
}
