/*
 * Shows a list of Field objects as rows in a single row layout. Each row's content and tap action
 * depend on the field's concrete subtype. getView reuses or inflates a row and resets any recycled
 * row to its fresh state. It then passes the row through setupFieldRow, which uses instanceof
 * checks to reach the matching setupRow overload. Finally it draws a tinted separator on every row
 * but the last. Taps open the dialer, an email chooser, a map or directions intent, or a nested
 * navigation handler.
 */
package com.lanmetra.thechurchapp.dataObjects;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.util.ActivityNavigator;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtil;
import com.lanmetra.util.ViewUtils;

import java.util.List;

import com.lanmetra.thechurchapp.R;

public class OtherFieldsAdapter extends ArrayAdapter<Field> {

    private static final int LAYOUT = R.layout.otherfields_row;
    private static final int DIRECTIONS_FIELD_TEXT = R.string.directions_field_text;
    private static final int ROW_SEPARATOR= R.id.row_separator;

    /**
     * Taken once from the list given to the constructor. Only the last-row separator test uses it.
     */
    private int numberOfItems = 0;

    public OtherFieldsAdapter(Context context, List<Field> fields) {
        super(context, LAYOUT, fields);
        numberOfItems = fields.size();
    }

    private View.OnClickListener getDirectionsClickListener(final DirectionsField field) {

        // open the directions uri in an external application
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the field's URI with whatever app handles ACTION_VIEW for it.
                Intent navigation = new Intent(Intent.ACTION_VIEW, field.getUri());
                getContext().startActivity(navigation);
            }
        };

        return clickListener;
    }

    private View.OnClickListener getEmailClickListener(final EmailField field) {

        // let the user pick an email application
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills in the address, subject and body, then shows a chooser with a localized
                // title so the user can pick the sending app.
                Intent email = new Intent(android.content.Intent.ACTION_SEND);
                email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{field.address});
                email.putExtra(Intent.EXTRA_SUBJECT, field.subject);
                email.putExtra(Intent.EXTRA_TEXT, field.body);
                email.setType("text/plain");
                String chooserTitle = getContext().getString(R.string.email_chooser);
                getContext().startActivity(Intent.createChooser(email, chooserTitle));
            }
        };

        return clickListener;
    }

    private View.OnClickListener getHandlerClickListener(final HandlerField field) {

        //
        // launch the nested navigation item
        //

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationItem nestedItem = field.getNavigationItem();
                if (nestedItem != null) {
                    // Nothing happens if the field has no nested navigation item. The string
                    // passed first names this adapter as the caller.
                    NavigationHandler.loadHandler("OtherFieldsAdapter", nestedItem.getNavigationHandler(), getContext());
                }
            }
        };

        return clickListener;

    }

    private View.OnClickListener getTelephoneClickListener(final TelephoneField field) {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.dial(getContext(), field.number);
            }
        };

        return clickListener;
    }

    private void hideDisclosureIndicator(View row) {
        row.findViewById(R.id.row_indicator).setVisibility(View.GONE);
    }

    /**
     * A recycled row is reset to the state of a fresh one: key and indicator shown, separator
     * hidden, value not centred, no click listener.
     */
    private View inflateViewIfViewIsNull(View convertView) {
        View view = convertView;
        if (view == null) {
            // A recycled row may come from a different field type, for example a directions row
            // that was centred with its key hidden. The else branch undoes each change that any
            // setupRow can make, so no state carries over into the next field.
            view = ViewUtils.inflate(LAYOUT, null, getContext());
        } else {
            view.findViewById(R.id.row_key).setVisibility(View.VISIBLE);
            view.findViewById(R.id.row_indicator).setVisibility(View.VISIBLE);
            view.findViewById(ROW_SEPARATOR).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.row_value)).setGravity(Gravity.START | Gravity.TOP);
            view.setOnClickListener(null);
        }
        return view;
    }

    private void setKeyValue(View row, String field, String value) {
        TextView key = row.findViewById(R.id.row_key);
        TextView val = row.findViewById(R.id.row_value);
        // Keys are always shown in lower case. Keys are coloured with the secondary accent and
        // values with the primary accent.
        key.setText(field.toLowerCase());
        val.setText(value);
        ColorPalette colors = ApplicationInstance.getThemePalette();
        ViewUtils.setTextColor(key, colors.secondaryAccent);
        ViewUtils.setTextColor(val, colors.primaryAccent);
    }

    private void setValueOnly(View row, String value) {
        TextView key = row.findViewById(R.id.row_key);
        TextView val = row.findViewById(R.id.row_value);
        // Hides the key and the disclosure indicator, leaving only the value.
        key.setVisibility(View.GONE);
        val.setText(value);
        hideDisclosureIndicator(row);
        ColorPalette colors = ApplicationInstance.getThemePalette();
        ViewUtils.setTextColor(val, colors.primaryAccent);
    }

    /**
     * Overloads are chosen from the declared type at compile time, so each subtype is cast
     * explicitly. Any other Field falls through to the generic row.
     */
    private void setupFieldRow(View row, Field field) {
        if (field instanceof TelephoneField) {
            setupRow(row, (TelephoneField) field);
        } else if (field instanceof EmailField) {
            setupRow(row, (EmailField) field);
        } else if (field instanceof DirectionsField) {
            setupRow(row, (DirectionsField) field);
        } else if (field instanceof HandlerField) {
            setupRow(row, (HandlerField) field);
        } else {
            setupRow(row, field);
        }
    }

    private void setupRow(View row, TelephoneField field) {
        Log.d(TAG, "Telephone Field: " + field.toString());
        setKeyValue(row, field.name, field.number);
        row.setOnClickListener(getTelephoneClickListener(field));
    }

    private void showSeparatorIfNotLastRow(View row, int position) {

        // show the separator unless this is the last row
        if (position < numberOfItems - 1) {
            View separator = row.findViewById(ROW_SEPARATOR);
            separator.setVisibility(View.VISIBLE);

            int blockAccentColor = ColorUtil.parseColorOrDefault(
                    ApplicationInstance.getThemePalette().blockAccent);
            // The separator is the theme's block accent colour with an alpha factor of 0.8
            // applied.
            int transparentBackground = ColorUtil.withAlpha(blockAccentColor, 0.8f);

            separator.setBackgroundColor(transparentBackground);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Field field = getItem(position);
        View view = inflateViewIfViewIsNull(convertView);
        setupFieldRow(view, field);
        showSeparatorIfNotLastRow(view, position);

        return view;
    }

    private void setupRow(View row, EmailField field) {
        Log.d(TAG, "Email Field: " + field.toString());
        setKeyValue(row, field.name, field.address);
        row.setOnClickListener(getEmailClickListener(field));
    }

    private void setupRow(View row, DirectionsField field) {
        Log.d(TAG, "Directions Field: " + field.toString());
        // Shows only the localized directions label, with no key.
        setValueOnly(row, getContext().getString(DIRECTIONS_FIELD_TEXT));
        int color = ColorUtil.parseColorOrDefault(ApplicationInstance.getThemePalette().secondaryAccent);
        TextView val = row.findViewById(R.id.row_value);
        // centering the directions field text because the "disclosure indicator" has been hidden
        val.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        val.setTextColor(color);
        row.setOnClickListener(getDirectionsClickListener(field));
    }

    private void setupRow(View row, HandlerField field) {
        // A HandlerField with no name shows only its value, but it stays tappable.
        if (field.name == null || field.name.equals("")) {
            setValueOnly(row, field.value);
        } else {
            setKeyValue(row, field.name, field.value);
        }
        row.setOnClickListener(getHandlerClickListener(field));
    }

    private void setupRow(View row, Field field) {
        Log.d(TAG, "Field: " + field.toString());
        if (field.name == null || field.name.equals("")) {
            setValueOnly(row, field.value);
        } else {
            // A named plain field has no click action, so its indicator is hidden.
            setKeyValue(row, field.name, field.value);
            hideDisclosureIndicator(row);
        }
    }

    private static final String TAG = "OtherFieldsAdapter";

}
