/*
 * Follows ECU polling through the app's lifecycle. While a screen is resumed, replies from an
 * EcuStandInProcess fill Globals. When the ECU stops answering, the data turns null and the link
 * turns false. After the screen pauses and the process follows it, even a reachable ECU changes
 * neither value.
 */
package tech.i4m.tacho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tech.i4m.tacho.EcuStandInProcess.awaitEcuData;

import android.os.Looper;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Objects;

import tech.i4m.tacho.EcuComs.EcuData;

@RunWith(RobolectricTestRunner.class)
public class I4mApplicationTest {

    @Test
    public void pollsTheEcuWhileResumedAndStopsOnPause() throws Exception {
        I4mApplication app = (I4mApplication) RuntimeEnvironment.getApplication();
        try (EcuStandInProcess ecu = new EcuStandInProcess("periodGpio0=12345", "hectares=7.5")) {
            // The host's part: Android creates the manifest's providers before any screen
            Robolectric.setupContentProvider(InitializationProvider.class);
            // The controller exists as soon as the providers are created, before any screen.
            assertNotNull(app.getEcuComsController());
            ActivityController<ZeroHectaresActivity> screen =
                    Robolectric.buildActivity(ZeroHectaresActivity.class).setup();

            EcuData ecuData = awaitEcuData(Objects::nonNull);
            assertEquals(4860, ecuData.getSpinnerRpmRoundedToNearestTen());
            assertEquals(7.5, ecuData.getHectares(), 0);
            assertEquals(true, Globals.isEcuConnectedLiveData.getValue());

            // With the process gone, each request fails to connect, so EcuHttpClient calls
            // onFailure and Globals goes back to null.
            ecu.close();
            awaitEcuData(Objects::isNull);
            assertEquals(false, Globals.isEcuConnectedLiveData.getValue());

            // The process pauses 700 ms after its last screen
            screen.pause();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            try (EcuStandInProcess ecuBack = new EcuStandInProcess()) {
                Thread.sleep(1500);
                shadowOf(Looper.getMainLooper()).idle();
                assertNull(Globals.ecuDataMutableLiveData.getValue());
                assertEquals(false, Globals.isEcuConnectedLiveData.getValue());
            }
        }
    }
}
