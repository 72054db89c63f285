package com.pelvevio.substore.handheld.ui;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvevio.substore.handheld.hw.SdkBinder;
import com.pelvevio.substore.handheld.settings.Param;

/**
 * One row per parameter, the same way for every page.
 *
 * <p>Renders any {@link Param}: its label, whichever control the parameter
 * needs, a hint, then a status line.
 *
 * <p>The writer decides what to do with the value, which is what lets the
 * application's own numbers share this widget.
 */
public final class ParamRows {

    private ParamRows() {}

    /**
     * Applies a value. {@code text} is non-null only for text parameters
     * (a hop table, a filter mask); otherwise {@code number} carries the
     * value the operator chose.
     */
    public interface Writer {
        void write(Param p, Integer number, String text, TextView status);
    }

    /**
     * Builds a vertical row: label and control, then the hint, then a status line. The status line
     * is handed to the writer so it can report the outcome.
     */
    public static View row(Context c, Param p, SdkBinder.Value now, Writer writer) {
        LinearLayout box = Ui.column(c);
        box.setPadding(0, Ui.dp(c, 8), 0, Ui.dp(c, 8));
        TextView status = Ui.status(c);

        String hint = hint(p, now);

        switch (p.kind) {
            case SWITCH: {
                // Checked only when the value is exactly 1. A null or any other number shows as
                // off. The state is set before the listener is attached, so the initial value is
                // never written back.
                Switch sw = Ui.toggle(c, p.label, now.number != null && now.number.intValue() == 1);
                sw.setOnCheckedChangeListener((b, on) ->
                        writer.write(p, on ? 1 : 0, null, status));
                box.addView(sw, Ui.fill());
                break;
            }
            case CHOICE: {
                box.addView(Ui.line(c, p.label));
                Spinner spinner = new Spinner(c);
                spinner.setMinimumHeight(Ui.dp(c, 56));
                spinner.setAdapter(new ArrayAdapter<>(c,
                        android.R.layout.simple_spinner_dropdown_item, p.names));
                // An unknown current value selects nothing rather than lying
                // with the first entry.
                int selected = now.number == null ? -1 : p.indexOf(now.number);
                // With no selection made, the spinner keeps its own default. The skipped first
                // callback still prevents that default from being written.
                if (selected >= 0) spinner.setSelection(selected, false);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    private boolean first = true;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                        // The first call is the spinner settling, not the
                        // operator.
                        if (first) {
                            first = false;
                            return;
                        }
                        // Writes the value paired with the position, not the position itself.
                        writer.write(p, p.values[pos], null, status);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                box.addView(spinner, Ui.fill());
                break;
            }
            default: {
                // Numbers and text are applied only when the operator
                // presses SET.
                box.addView(Ui.line(c, p.label));
                LinearLayout line = new LinearLayout(c);
                EditText field = new EditText(c);
                field.setMinHeight(Ui.dp(c, 56));
                field.setSingleLine(true);
                field.setContentDescription(p.label);
                // Signed input lets negative bounds such as -1 be typed.
                boolean number = p.kind == Param.Kind.NUMBER;
                field.setInputType(number
                        ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                        : InputType.TYPE_CLASS_TEXT);
                // Text wins over a number when both are present.
                if (now.text != null) field.setText(now.text);
                else if (now.number != null) field.setText(String.valueOf(now.number));
                Button set = Ui.button(c, "SET", v -> {
                    String raw = field.getText().toString();
                    if (number) {
                        // Null for empty, non-numeric or out-of-int-range input, and nothing is
                        // written.
                        Integer value = parse(raw);
                        if (value == null) {
                            Ui.show(status, "Type a number.");
                            return;
                        }
                        // Show what was kept, if the figure was out of range.
                        int accepted = p.accept(value);
                        field.setText(String.valueOf(accepted));
                        // The writer gets the accepted figure, not what was typed.
                        writer.write(p, accepted, null, status);
                    } else {
                        String accepted = p.acceptText(raw);
                        // Null means the text was refused, and nothing is written.
                        if (accepted == null) {
                            Ui.show(status, "At most " + p.max + " characters.");
                            return;
                        }
                        writer.write(p, null, accepted, status);
                    }
                });
                line.addView(field, new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                line.addView(set);
                box.addView(line, Ui.fill());
            }
        }

        if (hint != null) box.addView(Ui.line(c, hint));
        box.addView(status, Ui.fill());
        return box;
    }

    /** What the device cannot tell us is said plainly, not shown as empty. */
    static String hint(Param p, SdkBinder.Value now) {
        StringBuilder b = new StringBuilder();
        if (p.kind == Param.Kind.NUMBER) b.append("Range ").append(p.min).append(" to ").append(p.max).append(". ");
        if (p.sdkGet == null) {
            b.append("The device cannot report the current value. ");
        }
        if (!p.confirmed) {
            b.append("Range not confirmed on this device. ");
        }
        if (p.note != null) b.append(p.note);
        String out = b.toString().trim();
        return out.isEmpty() ? null : out;
    }

    /**
     * Trims first, so " 12 " parses as 12.
     */
    private static Integer parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
