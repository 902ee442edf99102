/*
 * Builds a dialog around the given view that sits at the top of the screen, ignores taps outside
 * it and takes on the activity's system UI visibility. The window starts unfocusable, and the show
 * listener makes it focusable through the window manager, so that step only runs once the caller
 * shows the dialog.
 */
package tech.i4m.tacho;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Objects;

public class I4mAlertDialogFactory {
    public static Dialog create(Activity activity, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final Dialog dialog = builder.create();
        // requireNonNull throws if the built dialog has no window; the following lines call
        // getWindow() again without a check on that basis.
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.TOP);
        dialog.setCanceledOnTouchOutside(false);
        // Not focusable while showing, so the activity's system UI visibility is kept
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
        // Copies the activity's decor-view flags so hidden or immersive system bars stay as the
        // activity set them.
        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        dialog.setOnShowListener(d -> {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow == null) {
                return;
            }
            // Make the dialog focusable again once it is shown
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return;
            }
            // Pushes the window's attributes, now without FLAG_NOT_FOCUSABLE, to the window that
            // is already on screen.
            windowManager.updateViewLayout(dialogWindow.getDecorView(), dialogWindow.getAttributes());
        });
        return dialog;
    }

}
