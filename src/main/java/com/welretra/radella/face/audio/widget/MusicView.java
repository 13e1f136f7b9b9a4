/*
 * A clip-start picker that inflates its own layout and drives a seek bar counted in whole seconds,
 * with close and OK buttons forwarded to a MusicListener. setTimeRange must come first: it sets
 * the bar's range, the start label and selectedTime, then fires onStart, so the listener should be
 * set before it. The bar spans the whole track, but its progress is pulled back to maxProgress so
 * a full clip always fits before the end. Each callback of the second progress-listener method
 * stores the second as selectedTime and reports it through onSeek. The OK button hands that value
 * to onConfirm.
 */
package com.welretra.radella.face.audio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretra.radella.R;
import com.welretra.radella.face.audio.TimeFormatter;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class MusicView extends RelativeLayout {
    /**
     * Clip length in milliseconds, here 15 s; subtracting it from the track length gives the
     * latest allowed start.
     */
    private long clipDuration = 15 * 1000;
    private DiscreteSeekBar seekBar;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Latest second the bar may rest on, derived in setTimeRange and never below 0.
     */
    private int maxProgress;
    private int lastPosition;
    private long totalDuration;
    /**
     * Chosen start in milliseconds, always a whole number of seconds; this is what onConfirm
     * receives.
     */
    private long selectedTime;
    private MusicListener listener;

    public void setOnMusicListener(MusicListener l) {
        this.listener = l;
    }

    public interface MusicListener {
        void onStart();

        void onConfirm(long timeMillis);

        void onCancel();

        void onSeek(long timeMillis);
    }

    private int index = 0;

    public MusicView(Context context) {
        super(context);
        initViews();
    }


    public MusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void show() {

    }

    @SuppressLint("NewApi")
    public void hide() {

    }

    @SuppressLint("NewApi")
    public void release() {

    }

    public void reset() {

    }

    private void initViews() {
        // Inflating into this view makes the lookups below find their children, so the layout must
        // contain every id used here.
        LayoutInflater.from(getContext()).inflate(R.layout.face_music_pro, this);
        seekBar = findViewById(R.id.discrete);
        startTimeView = findViewById(R.id.starttime);
        endTimeView = findViewById(R.id.endtimer);
        findViewById(R.id.music_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        findViewById(R.id.music_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(selectedTime);
                }
            }
        });
        // Progress values pass through unchanged, but the indicator label shows each second
        // formatted as a time and padded with spaces.
        seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int a(int value) {
                return value;
            }

            @Override
            public boolean useStringTransform() {
                return true;
            }

            @Override
            public String b(int value) {
                return " " + TimeFormatter.format(value * 1000) + " ";
            }
        });
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void a(DiscreteSeekBar bar) {

            }

            @Override
            public void b(DiscreteSeekBar bar) {
                // Example: a 60000 ms track gives maxProgress 45, so progress 50 is set back to 45
                // and selectedTime becomes 45000.
                int progress = seekBar.getProgress();
                if (progress > maxProgress) {
                    seekBar.setProgress(maxProgress);
                    progress = maxProgress;
                }
                // selectedTime starts at the value from setTimeRange and follows the bar once it
                // has been released.
                selectedTime = progress * 1000;
                startTimeView.setText(TimeFormatter.format(selectedTime));
                if (listener != null) {
                    listener.onSeek(selectedTime);
                }
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar bar, int progress, boolean fromUser) {
                // Clamps the bar while it moves so the thumb cannot pass the last allowed start.
                // selectedTime is left to the callback above.
                if (progress > maxProgress) {
                    seekBar.setProgress(maxProgress);
                }
            }
        });
    }

    public void setTimeRange(long duration, long clippedStartTime) {
        this.totalDuration = duration;
        // Example: duration 60000 gives (60000 - 15000) / 1000 = 45. A track shorter than the clip
        // gives a negative value, clamped to 0 below.
        this.maxProgress = (int) (this.totalDuration - clipDuration) / 1000;
        if (maxProgress < 0) {
            maxProgress = 0;
        }
        // 向上取整到整秒
        if (clippedStartTime % 1000 > 0) {
            // Example: 12300 becomes 13000. 12000 has no remainder and stays unchanged.
            clippedStartTime = (clippedStartTime / 1000) * 1000 + 1000;
        }
        startTimeView.setText(TimeFormatter.format(clippedStartTime));
        selectedTime = clippedStartTime;
        endTimeView.setText(TimeFormatter.format(duration));
        seekBar.setMin(0);
        // The maximum covers the full duration, so the bar shows the whole track even though
        // positions past maxProgress are pulled back.
        seekBar.setMax((int) duration / 1000);
        seekBar.setProgress((int) clippedStartTime / 1000);
        seekBar.setIndicatorFormatter(" " + TimeFormatter.format(clippedStartTime) + " ");
        if (listener != null) {
            listener.onStart();
        }
    }


}
