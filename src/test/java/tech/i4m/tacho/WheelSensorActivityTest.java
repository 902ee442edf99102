/*
 * Checks WheelSensorActivity end to end. Its field shows the ECU's pulses per metre, and a tap on
 * the field opens KeyboardNumbers, whose valid result replaces the text. Save sends the value and
 * opens DoneScreen. With no ECU data, Save still opens DoneScreen, while Cancel closes without
 * starting anything.
 */
package tech.i4m.tacho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.i4m.tacho.EcuStandInProcess.awaitEcuData;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class WheelSensorActivityTest {

    @Test
    public void showsTheEcuValueAndSavesTheValueEnteredOnTheKeyboard() throws Exception {
        try (EcuStandInProcess ecu = new EcuStandInProcess("wheelSensorPulsesPerMetreX100=1050")) {
            Robolectric.setupContentProvider(InitializationProvider.class);
            // Polling runs while a screen is resumed, so one is set up and the first reply awaited
            // before WheelSensorActivity fills its field during setup.
            Robolectric.buildActivity(ZeroHectaresActivity.class).setup();
            awaitEcuData(Objects::nonNull);
            WheelSensorActivity screen = Robolectric.buildActivity(WheelSensorActivity.class).setup().get();
            EditText field = screen.findViewById(R.id.wheelSensorEditText);
            assertEquals("10.5", field.getText().toString());

            // A cancelled keyboard returns dataIsValid false, so the field keeps its text.
            useKeyboard(screen, R.id.numbersBtnCancel);
            assertEquals("10.5", field.getText().toString());
            // Four deletes clear the four characters of "10.5" before 12.34 is typed.
            useKeyboard(screen, R.id.numbersBtnDelete, R.id.numbersBtnDelete, R.id.numbersBtnDelete,
                    R.id.numbersBtnDelete, R.id.numbersBtn1, R.id.numbersBtn2, R.id.numbersBtnPoint,
                    R.id.numbersBtn3, R.id.numbersBtn4, R.id.numbersBtnEnter);
            assertEquals("12.34", field.getText().toString());

            screen.findViewById(R.id.saveBtn).performClick();
            assertEquals(DoneScreen.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // The saved value reaches the ECU and comes back in a later poll.
            awaitEcuData(ecuData -> ecuData.getWheelSensorPulsesPerMetre() == 12.34);
        }
    }

    @Test
    public void withNoEcuDataSaveSendsNothingAndCancelCloses() {
        // Globals is static, and the first test in this class can leave data in it within the same
        // JVM. Clearing it gives the case of an ECU that has never replied.
        Globals.ecuDataMutableLiveData.setValue(null);
        WheelSensorActivity saved = Robolectric.buildActivity(WheelSensorActivity.class).setup().get();
        assertEquals("", ((EditText) saved.findViewById(R.id.wheelSensorEditText)).getText().toString());
        saved.findViewById(R.id.saveBtn).performClick();
        assertEquals(DoneScreen.class.getName(),
                shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
        assertTrue(saved.isFinishing());

        WheelSensorActivity cancelled = Robolectric.buildActivity(WheelSensorActivity.class).setup().get();
        cancelled.findViewById(R.id.cancelBtn).performClick();
        assertTrue(cancelled.isFinishing());
        // Unlike Save, Cancel starts no activity.
        assertNull(shadowOf(cancelled).getNextStartedActivity());
    }

    /**
     * Taps the field, presses the keys on the keyboard it opens, and hands its result back.
     */
    private static void useKeyboard(WheelSensorActivity screen, int... keyIds) {
        // Tapping the field starts KeyboardNumbers for a result, and the intent it used is read
        // back so the keyboard can be built from it.
        screen.findViewById(R.id.wheelSensorEditText).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        KeyboardNumbers keyboard = Robolectric.buildActivity(KeyboardNumbers.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        for (int keyId : keyIds) {
            keyboard.findViewById(keyId).performClick();
        }
        // Handing the keyboard's code and intent to the screen runs the screen's result callback,
        // as a real return would.
        shadowOf(screen).receiveResult(intent, shadowOf(keyboard).getResultCode(), shadowOf(keyboard).getResultIntent());
    }
}
