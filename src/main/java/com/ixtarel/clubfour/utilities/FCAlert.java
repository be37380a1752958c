package com.ixtarel.clubfour.utilities;

import android.app.AlertDialog;
import android.content.Context;

import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;

/**
 * Plain dialogs. The translations have no "OK" key, so the positive button uses the system's text.
 */
public class FCAlert {

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * The listener gets true on confirm, false on cancel (button or back).
     */
    public static void showConfirmAlert(Context context, String title, String message, final FCCallbackListener<Boolean> listener) {
        String cancel = FCTranslate.t("translate_cancel");
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.callback(true))
                .setNegativeButton(cancel.equals("") ? context.getString(android.R.string.cancel) : cancel,
                        (dialog, which) -> listener.callback(false))
                .setOnCancelListener(dialog -> listener.callback(false)).show();
    }
}
