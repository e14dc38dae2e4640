/*
 * A bottom sheet holds one row whose single item is the MediaPlayback singleton. The row's seek
 * bar has positions 0 to 15, which map to speeds from 0.5x to 2.0x. Dragging the bar or pressing
 * reset sets the playback speed, and a text indicator is placed above the thumb after layout. The
 * adapter is created once and cached until resetAdapter clears it.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtil;
import com.lanmetra.util.TimeFormatUtil;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.BaseBottomSheet;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * This class shows a bottom sheet containing a playback speed control
 */
public class SpeedControlBottomSheet extends BaseBottomSheet {

    public SpeedControlBottomSheet(Context context) {
        super(context);

        setContentView(R.layout.bottom_sheet);

        ListView listView = findViewById(android.R.id.list);
        if (listView != null) {
            listView.setAdapter(getOrCreateAdapter());
        }
    }

    private static class SpeedAdapter extends ArrayAdapter<MediaPlayback> {
        private static final int speedControlLayout = R.layout.media_speed_control;

        public SpeedAdapter(Context context, List<MediaPlayback> items) {
            super(context, speedControlLayout, items);
        }

        // the seek bar has 15 steps of 0.1x between 0.5x and 2.0x
        private int progressFromSpeed(float speed) {
            if (speed > 2.0f) {
                return 15;
            } else if (speed < 0.5f) {
                return 0;
            } else {
                return Math.round((speed - 0.5f) / 0.1f);
            }
        }

        /**
         * Takes the fraction progress/max, not the raw progress. A negative fraction gives 0.5x
         * and the result is capped at 2.0x; for example, progress 5 of max 15 gives one third,
         * which maps to about 1.0x.
         */
        private float speedFromProgress(float seekPercent) {
            if (seekPercent < 0) {
                return 0.5f;
            }
            return Math.min(2.0f, seekPercent * 15 * 0.1f + 0.5f);
        }

        /**
         * Shared by the reset button, which passes 1.0, and by drags. Setting the progress in code
         * reports fromUser as false, which the seek listener ignores, so no loop follows.
         */
        private void applySpeed(MediaPlayback playback, View row, float speed) {
            if (playback == null) {
                return;
            }

            SeekBar seekBar = row.findViewById(R.id.seek);
            if (seekBar != null) {
                seekBar.setProgress(progressFromSpeed(speed));
            }

            playback.setPlaybackSpeed(speed);

            updateSpeedIndicator(row);
        }

        /**
         * Reads the speed back from the bar's progress rather than taking it as an argument. The
         * reset button is shown only when that speed differs from exactly 1.0.
         */
        private void updateSpeedIndicator(View row) {
            if (row == null) {
                return;
            }

            final SeekBar seekBar = row.findViewById(R.id.seek);
            if (seekBar == null) {
                return;
            }

            final float seekPercent = ((float) seekBar.getProgress()) / seekBar.getMax();
            final float speed = speedFromProgress(seekPercent);

            ViewUtils.setVisible(row.findViewById(R.id.reset), speed != 1.0f);
            final TextView indicator = row.findViewById(R.id.indicator_text);
            if (indicator != null) {
                indicator.setText(TimeFormatUtil.formatZoom(speed));

                // we need to figure out the placement of the indicator:
                seekBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        if (seekBar.getWidth() > 0) {
                            // Centres the indicator over the thumb's share of the track. For
                            // example, with left 0, 10 px padding on each side and width 320, the
                            // track is 300; a fraction of one third puts the centre at 110, minus
                            // half the indicator width.
                            int xPos = (int) (seekBar.getLeft() + seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * seekPercent) - indicator.getWidth() / 2;
                            indicator.setX(xPos);

                            if (seekBar.getViewTreeObserver().isAlive()) {
                                seekBar.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                        }
                        return true;
                    }
                });
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= getCount()) {
                return null;
            }

            if (convertView == null) {
                convertView = ViewUtils.inflate(speedControlLayout, null, getContext());
                // Applied only when the row is first inflated, so a recycled row is not trimmed a
                // second time.
                final int verticalPadding = TheChurchApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.bottom_sheet_vertical_padding);
                convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop() - verticalPadding, convertView.getPaddingRight(), convertView.getPaddingBottom() - verticalPadding);
            }

            final MediaPlayback playback = getItem(position);

            Button resetButton = convertView.findViewById(R.id.reset);
            if (resetButton != null) {
                final View row = convertView;
                // Set again on each bind, so the click uses the playback and row of the current
                // bind.
                resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        applySpeed(playback, row, 1.0f);
                    }
                });
            }

            ViewUtils.setText((TextView) convertView.findViewById(R.id.min_value), TimeFormatUtil.formatZoom(0.5f), false);
            ViewUtils.setText((TextView) convertView.findViewById(R.id.max_value), TimeFormatUtil.formatZoom(2.0f), false);

            SeekBar seekBar = convertView.findViewById(R.id.seek);
            if (seekBar != null) {
                // Max 15 makes each step 0.1x between the 0.5x and 2.0x labels.
                seekBar.setMax(15);
                seekBar.setProgress(progressFromSpeed(playback.getPlaybackSpeed()));

                updateSpeedIndicator(convertView);

                // A value of 0 is treated as "no brand colour" and triggers the fallback below.
                int brandColor = 0;

                // get the brand color:
                final ColorPalette palette = ApplicationInstance.getCurrentInstance().displayOptions.getPalette("brand");
                if (palette != null && palette.primary != null) {
                    brandColor = ColorUtil.parseColorOrDefault(palette.primary);
                }

                // The fallback colour is used when the brand colour is missing, fails to parse to
                // a non-zero value, or does not contrast with white.
                if (brandColor == 0 || !ColorUtil.isContrasting(brandColor, Color.WHITE)) {
                    brandColor = ColorUtil.parseColorOrDefault("#323233");
                }

                ViewUtils.setProgressTint(seekBar, brandColor);
                ViewUtils.setThumbTint(seekBar, brandColor);

                // The seek listener holds the adapter only weakly; once the adapter is gone,
                // changes are ignored.
                final WeakReference ref = new WeakReference(this);
                final View row = convertView;
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        SpeedAdapter me = (SpeedAdapter) ref.get();
                        if (me == null) {
                            return;
                        }

                        // Only user drags change the speed; progress set in code is ignored.
                        if (fromUser) {
                            final float seekPercent = ((float) progress) / seekBar.getMax();
                            final float speed = speedFromProgress(seekPercent);

                            me.applySpeed(playback, row, speed);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }

            return convertView;
        }

    }

    private SpeedAdapter adapter;

    private SpeedAdapter getOrCreateAdapter() {
        if (adapter == null) {
            // A single-element list, so the sheet always shows exactly one row, bound to the
            // singleton.
            adapter = new SpeedAdapter(getContext(), Arrays.asList(MediaPlayback.getInstance()));
        }

        return adapter;
    }

    public void resetAdapter() {
        // The next getOrCreateAdapter builds a new adapter.
        adapter = null;
    }
}
