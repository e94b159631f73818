package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.Collection;

/**
 * Stand-in for MaterialDialogs 0.9 (com.afollestad.material-dialogs:core), which no registry here
 * serves: only the Builder calls the app makes, drawn as a single-choice AlertDialog. As in 0.9, the
 * single-choice callback runs on the positive button (or on the item tap when there is none).
 */
public class MaterialDialog {
    private final AlertDialog dialog;

    MaterialDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public static class Builder {
        private final Context context;
        private CharSequence[] items = new CharSequence[0];
        private CharSequence positiveText;
        private int selectedIndex = -1;
        private ListCallbackSingleChoice callback;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The colour setters here ignore their argument, while the library applies these colours
         * to the dialog.
         */
        public Builder backgroundColor(int color) {
            return this;
        }

        public Builder widgetColorRes(int colorRes) {
            return this;
        }

        public Builder contentColorRes(int colorRes) {
            return this;
        }

        public Builder positiveText(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        public Builder items(int arrayRes) {
            items = context.getResources().getTextArray(arrayRes);
            return this;
        }

        public Builder items(Collection<? extends CharSequence> collection) {
            items = collection.toArray(new CharSequence[0]);
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.callback = callback;
            return this;
        }

        public MaterialDialog build() {
            final int[] chosen = {selectedIndex};
            final MaterialDialog[] built = new MaterialDialog[1];
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setSingleChoiceItems(items, selectedIndex, (DialogInterface d, int which) -> {
                chosen[0] = which;
                if (positiveText == null) {
                    select(built[0], chosen[0]);
                }
            });
            if (positiveText != null) {
                b.setPositiveButton(positiveText, (d, which) -> select(built[0], chosen[0]));
            }
            built[0] = new MaterialDialog(b.create());
            return built[0];
        }

        private void select(MaterialDialog dialog, int which) {
            dialog.dismiss();
            if (callback != null && which >= 0 && which < items.length) {
                // The itemView argument is always null here, while the library passes a view.
                callback.onSelection(dialog, null, which, items[which]);
            }
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
