package com.lanmetra.widgets.showcase;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;

import java.util.List;

/**
 * Shows a showcase as a prompt over the current screen: its title and body, its first item as
 * the confirm button (which opens that item's handler) and its second as the dismiss button.
 */
public class PromptHandler extends NavigationHandler {

    private final ShowcaseContentHandler showcase;

    public PromptHandler(ShowcaseContentHandler showcase) {
        type = HandlerType.Prompt;
        this.showcase = showcase;
    }

    @Override
    public void navigate(Context context, int errorMessageId, int flags) {
        // An AlertDialog needs an activity window; with any other context nothing is shown.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(showcase.title)
                .setMessage(showcase.body);
        List<NavigationItem> items = showcase.items;
        // With no items only the title and the body are shown.
        if (items != null && items.size() > 0) {
            NavigationItem confirm = items.get(0);
            builder.setPositiveButton(confirm.title, (dialog, which) -> {
                // Looked up at tap time, not when the dialog is built.
                NavigationHandler handler = confirm.getNavigationHandler();
                if (handler != null) {
                    handler.navigate(activity);
                }
            });
        }
        if (items != null && items.size() > 1) {
            // A null listener means the button only closes the dialog. Items after the second are
            // never shown.
            builder.setNegativeButton(items.get(1).title, null);
        }
        builder.show();
    }
}
