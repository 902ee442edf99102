/*
 * Checks both buttons of ZeroHectaresActivity. Cancel closes the screen without sending anything.
 * Save opens DoneScreen, closes the screen and has the ECU zero its hectares.
 */
package tech.i4m.tacho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.i4m.tacho.EcuStandInProcess.awaitEcuData;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Objects;

import tech.i4m.tacho.EcuComs.EcuData;

@RunWith(RobolectricTestRunner.class)
public class ZeroHectaresActivityTest {

    @Test
    public void cancelSendsNothingAndSaveZeroesHectares() throws Exception {
        try (EcuStandInProcess ecu = new EcuStandInProcess("hectares=7.5")) {
            Robolectric.setupContentProvider(InitializationProvider.class);
            ZeroHectaresActivity cancelled = Robolectric.buildActivity(ZeroHectaresActivity.class).setup().get();
            awaitEcuData(Objects::nonNull);
            cancelled.findViewById(R.id.cancelBtn).performClick();
            assertTrue(cancelled.isFinishing());
            assertNull(shadowOf(cancelled).getNextStartedActivity());
            EcuData afterCancel = Globals.ecuDataMutableLiveData.getValue();
            // Waiting for a reply object other than the one held before Cancel means a later poll
            // has come back. Hectares still at 7.5 there shows that Cancel sent no zero command.
            assertEquals(7.5, awaitEcuData(ecuData -> ecuData != afterCancel).getHectares(), 0);

            ZeroHectaresActivity saved = Robolectric.buildActivity(ZeroHectaresActivity.class).setup().get();
            saved.findViewById(R.id.saveBtn).performClick();
            assertEquals(DoneScreen.class.getName(),
                    shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
            assertTrue(saved.isFinishing());
            awaitEcuData(ecuData -> ecuData.getHectares() == 0);
        }
    }
}
