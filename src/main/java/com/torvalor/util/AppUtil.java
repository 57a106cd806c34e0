/*
 * Shows toasts and alert dialogs from a Context. Every showAlertDialog and showCustomDialog
 * overload turns resource ids into strings with context.getString and ends in the private builder.
 * The builder adds the title, the message and each button only when present. The alert overloads
 * call show on the builder directly, and the custom ones set the given View first.
 * showMessageDialog is a one-button OK dialog whose button only closes it.
 */
package com.torvalor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

/**
 * Toasts and dialogs. In the dialog helpers a button text id of -1 leaves that button out.
 */
public class AppUtil {

    /**
     * A button listener that only lets the dialog close.
     */
    public static final DialogInterface.OnClickListener onClickNothing = (dialog, which) -> { };

    /**
     * True when the calling thread's Looper is the main one; a thread with no Looper gets null
     * from myLooper and so gives false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Both toast helpers show at once and return the Toast so the caller can cancel it early;
     * duration goes straight to Toast.makeText.
     */
    public static Toast showToast(Context context, int stringId, int duration) {
        Toast toast = Toast.makeText(context, stringId, duration);
        toast.show();
        return toast;
    }

    public static Toast showToast(Context context, String message, int duration) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.show();
        return toast;
    }

    /**
     * With only a message id the title is null, and builder leaves it out, so the dialog has no
     * title text.
     */
    public static AlertDialog showAlertDialog(Context context, int messageId,
                                              DialogInterface.OnClickListener positiveListener,
                                              DialogInterface.OnClickListener negativeListener,
                                              int positiveTextId, int negativeTextId) {
        return showAlertDialog(context, null, context.getString(messageId), positiveListener, negativeListener, positiveTextId, negativeTextId);
    }

    public static AlertDialog showAlertDialog(Context context, String message,
                                              DialogInterface.OnClickListener positiveListener,
                                              DialogInterface.OnClickListener negativeListener,
                                              int positiveTextId, int negativeTextId) {
        return showAlertDialog(context, null, message, positiveListener, negativeListener, positiveTextId, negativeTextId);
    }

    /**
     * Both ids must be string resources, since getString is called on each before any dialog is
     * built.
     */
    public static AlertDialog showAlertDialog(Context context, int titleId, int messageId,
                                              DialogInterface.OnClickListener positiveListener,
                                              DialogInterface.OnClickListener negativeListener,
                                              int positiveTextId, int negativeTextId) {
        return showAlertDialog(context, context.getString(titleId), context.getString(messageId), positiveListener, negativeListener, positiveTextId, negativeTextId);
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message,
                                              DialogInterface.OnClickListener positiveListener,
                                              DialogInterface.OnClickListener negativeListener,
                                              int positiveTextId, int negativeTextId) {
        // show() creates and displays the dialog in one step; the returned AlertDialog is already
        // showing and can be dismissed by the caller.
        return builder(context, title, message, positiveListener, negativeListener, positiveTextId, negativeTextId).show();
    }

    public static AlertDialog showCustomDialog(Context context, int titleId, int messageId, View view,
                                               DialogInterface.OnClickListener positiveListener,
                                               DialogInterface.OnClickListener negativeListener,
                                               int positiveTextId, int negativeTextId) {
        return showCustomDialog(context, context.getString(titleId), context.getString(messageId), view, positiveListener, negativeListener, positiveTextId, negativeTextId);
    }

    public static AlertDialog showCustomDialog(Context context, String title, String message, View view,
                                               DialogInterface.OnClickListener positiveListener,
                                               DialogInterface.OnClickListener negativeListener,
                                               int positiveTextId, int negativeTextId) {
        // The custom View is set after the title, message and buttons, so it appears together with
        // them in the same dialog.
        return builder(context, title, message, positiveListener, negativeListener, positiveTextId, negativeTextId).setView(view).show();
    }

    public static AlertDialog showMessageDialog(Context context, String title, String message) {
        // Passing -1 as the negative text id drops the second button, leaving one OK button whose
        // listener does nothing beyond closing the dialog.
        return builder(context, title, message, onClickNothing, null, android.R.string.ok, -1).show();
    }

    /**
     * A null or empty title or message is left out of the dialog.
     */
    private static AlertDialog.Builder builder(Context context, String title, String message,
                                               DialogInterface.OnClickListener positiveListener,
                                               DialogInterface.OnClickListener negativeListener,
                                               int positiveTextId, int negativeTextId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An empty string is treated like null, so callers can pass "" to omit the title or
        // message.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (message != null && !message.isEmpty()) {
            builder.setMessage(message);
        }
        // -1 means no button, and any other value is taken as a string resource id; e.g.
        // android.R.string.ok with -1 gives a single button. A null listener still gets a button,
        // and tapping it just dismisses the dialog.
        if (positiveTextId != -1) {
            builder.setPositiveButton(positiveTextId, positiveListener);
        }
        if (negativeTextId != -1) {
            builder.setNegativeButton(negativeTextId, negativeListener);
        }
        return builder;
    }
}
