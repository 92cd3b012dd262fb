// Stands in for the colour picker's ColorPickerDialogBuilder (com.flask.colorpicker.builder): a grid of hues in an AlertDialog.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {
    private final Context context;
    private String title;
    private int initialColor;
    private int density = 8;
    private OnColorSelectedListener selectedListener;
    private String positiveText, negativeText;
    private ColorPickerClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    // the swatches are laid out in a grid whatever the wheel
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    // how many colours are offered
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    // density colours around the hue circle; a tap chooses one, OK hands it on
    public AlertDialog build() {
        final Integer[] colors = new Integer[density];
        final int[] chosen = {initialColor};
        final GridLayout grid = new GridLayout(context);
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * dp), size = (int) (40 * dp), margin = (int) (4 * dp);
        grid.setColumnCount(Math.max(1, Math.min(density, 6)));
        grid.setPadding(pad, pad, pad, pad);
        View initial = null;
        for (int i = 0; i < density; i++) {
            // Only full-saturation, full-value hues are offered, so an initialColor that is not
            // one of them leaves every swatch shrunk at the start. The real picker's wheel also
            // offers paler shades toward its centre.
            final int color = Color.HSVToColor(new float[]{i * 360f / density, 1f, 1f});
            colors[i] = color;
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
            swatch.setOnClickListener(v -> {
                chosen[0] = color;
                mark(grid, v);
                if (selectedListener != null) {
                    selectedListener.onColorSelected(color);
                }
            });
            if (color == initialColor) {
                initial = swatch;
            }
        }
        mark(grid, initial);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(grid);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, chosen[0], colors);
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    // the chosen swatch full size, the others smaller
    private static void mark(GridLayout grid, View selected) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View swatch = grid.getChildAt(i);
            float scale = swatch == selected ? 1f : 0.7f;
            swatch.setScaleX(scale);
            swatch.setScaleY(scale);
        }
    }
}
