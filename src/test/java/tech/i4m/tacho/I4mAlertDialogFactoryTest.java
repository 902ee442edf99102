/*
 * Checks the window settings I4mAlertDialogFactory gives its dialog. It must be pinned to the top,
 * be not focusable until it is shown and focusable after that, and not close on a touch outside
 * it.
 */
package tech.i4m.tacho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class I4mAlertDialogFactoryTest {

    @Test
    public void pinsTheDialogToTheTopAndMakesItFocusableOnceShown() {
        ZeroHectaresActivity screen = Robolectric.buildActivity(ZeroHectaresActivity.class).setup().get();
        Dialog dialog = I4mAlertDialogFactory.create(screen, new TextView(screen));
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        assertEquals(Gravity.TOP, attributes.gravity);
        // Before show, the window carries FLAG_NOT_FOCUSABLE.
        assertNotEquals(0, attributes.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        dialog.show();
        // The main looper is idled before the check, so any work posted by show has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
    }
}
