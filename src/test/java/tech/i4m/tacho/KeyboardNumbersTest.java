/*
 * Exercises KeyboardNumbers through its keys. It covers what Enter and Cancel return, the messages
 * shown for input that breaks the options set by IntentBuilder, how the point and sign keys depend
 * on those options, and the blinking cursor.
 */
package tech.i4m.tacho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KeyboardNumbersTest {

    @Test
    public void enterReturnsTheNumberTypedAndCancelReturnsNoData() {
        KeyboardNumbers keyboard = open(new KeyboardNumbers.IntentBuilder("7").numberAllowDecimal(true));
        // The builder's "7" is the starting text, so pressing 1, point and 5 gives "71.5".
        assertEquals("71.5", press(keyboard, R.id.numbersBtn1, R.id.numbersBtnPoint, R.id.numbersBtn5));
        press(keyboard, R.id.numbersBtnEnter);
        assertTrue(keyboard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keyboard).getResultCode());
        Intent result = shadowOf(keyboard).getResultIntent();
        assertTrue(result.getBooleanExtra("dataIsValid", false));
        assertEquals(71.5, result.getDoubleExtra("result", 0), 0);

        // Cancel still sets a result intent, with dataIsValid present and false. That is the flag
        // ActivityResultLauncherFactory checks before it uses a result.
        KeyboardNumbers cancelled = open(new KeyboardNumbers.IntentBuilder("7"));
        press(cancelled, R.id.numbersBtnCancel);
        assertTrue(cancelled.isFinishing());
        assertFalse(shadowOf(cancelled).getResultIntent().getBooleanExtra("dataIsValid", true));
    }

    @Test
    public void enterShowsTheFirstRuleBrokenForTwoSeconds() {
        // Empty text breaks the first rule, so the message shows and the keyboard stays open.
        KeyboardNumbers empty = enter("");
        assertEquals("Enter a number, or Cancel", message(empty));
        assertFalse(empty.isFinishing());
        // The message hides again after two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(message(empty));

        assertEquals("Enter a number, or Cancel", message(enter("-")));
        // enter sets a minimum of 0.01 and a maximum of 40, so 41 breaks the maximum and 0 breaks
        // the minimum. 1.234 has three decimal places against a limit of two.
        assertEquals("Maximum is 40", message(enter("41")));
        assertEquals("Minimum is 0.01", message(enter("0")));
        assertEquals("Maximum decimal places 2", message(enter("1.234")));

        // A trailing point is accepted: "12." passes every rule and returns 12.
        KeyboardNumbers trailingPoint = enter("12.");
        assertNull(message(trailingPoint));
        assertEquals(12, shadowOf(trailingPoint).getResultIntent().getDoubleExtra("result", 0), 0);
    }

    @Test
    public void pointAndSignKeysFollowTheOptions() {
        KeyboardNumbers plain = open(new KeyboardNumbers.IntentBuilder("12"));
        // Without numberAllowDecimal and numberAllowNegative, the point and sign keys leave "12"
        // unchanged.
        assertEquals("12", press(plain, R.id.numbersBtnPoint, R.id.numbersBtnNegative));
        assertEquals("1", press(plain, R.id.numbersBtnDelete));

        KeyboardNumbers signed = open(new KeyboardNumbers.IntentBuilder("12").numberAllowNegative(true));
        // The sign key toggles, so pressing it twice gives back the unsigned text.
        assertEquals("-12", press(signed, R.id.numbersBtnNegative));
        assertEquals("12", press(signed, R.id.numbersBtnNegative));

        KeyboardNumbers decimal = open(new KeyboardNumbers.IntentBuilder("").numberAllowDecimal(true));
        // A point on empty text adds a leading zero. A second point after "0.5" is ignored because
        // the text already has one.
        assertEquals("0.", press(decimal, R.id.numbersBtnPoint));
        assertEquals("0.5", press(decimal, R.id.numbersBtn5, R.id.numbersBtnPoint));
    }

    @Test
    public void cursorBlinksAgainAfterThePauseOfALeaveAndReturn() {
        ActivityController<KeyboardNumbers> controller = Robolectric.buildActivity(KeyboardNumbers.class,
                new KeyboardNumbers.IntentBuilder("7").build(RuntimeEnvironment.getApplication())).setup();
        controller.pause().stop().restart().start().resume();
        TextView inputView = controller.get().findViewById(R.id.inputTextView);
        String shown = inputView.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Within 600 ms of looper time the shown text changes, so the cursor's blink was scheduled
        // again after resume.
        assertNotEquals(shown, inputView.getText().toString());
    }

    private static KeyboardNumbers open(KeyboardNumbers.IntentBuilder intentBuilder) {
        Intent intent = intentBuilder.build(RuntimeEnvironment.getApplication());
        KeyboardNumbers keyboard = Robolectric.buildActivity(KeyboardNumbers.class, intent).setup().get();
        // The keys are inserted 1 ms after the layout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        return keyboard;
    }

    /**
     * Returns the text shown, without the blinking cursor.
     */
    private static String press(KeyboardNumbers keyboard, int... keyIds) {
        for (int keyId : keyIds) {
            keyboard.findViewById(keyId).performClick();
        }
        String shown = ((TextView) keyboard.findViewById(R.id.inputTextView)).getText().toString();
        // The cursor shows as a trailing "|" in the same TextView, so it is cut off here and only
        // the typed text is compared.
        return shown.endsWith("|") ? shown.substring(0, shown.length() - 1) : shown;
    }

    /**
     * Opens a keyboard that allows decimals and a sign, from 0.01 to 40, on the text, and presses
     * Enter.
     */
    private static KeyboardNumbers enter(String text) {
        KeyboardNumbers keyboard = open(new KeyboardNumbers.IntentBuilder(text).numberAllowDecimal(true)
                .numberAllowNegative(true).numberMaxValue(40).numberMinValue(0.01).numberMaxDecimals(2));
        press(keyboard, R.id.numbersBtnEnter);
        return keyboard;
    }

    private static String message(KeyboardNumbers keyboard) {
        TextView messageView = keyboard.findViewById(R.id.messageTextView);
        // A hidden message reads as null, so tests can tell no message apart from an empty one.
        return messageView.getVisibility() == View.VISIBLE ? messageView.getText().toString() : null;
    }
}
