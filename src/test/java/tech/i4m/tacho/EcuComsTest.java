/*
 * Checks three parts the ECU link is built from, each through objects the test makes itself. These
 * are EcuDataFactory's mapping of reply fields, EcuComsController's handling of a reply it cannot
 * parse, and EcuHttpClient's handling of a command the ECU rejects.
 */
package tech.i4m.tacho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tech.i4m.tacho.EcuComs.EcuComsController;
import tech.i4m.tacho.EcuComs.EcuData;
import tech.i4m.tacho.EcuComs.EcuDataFactory;
import tech.i4m.tacho.EcuComs.EcuHttpCallback;
import tech.i4m.tacho.EcuComs.EcuHttpClient;

// The rules the ECU link rests on, below the jobs that use them
@RunWith(RobolectricTestRunner.class)
public class EcuComsTest {

    @Test
    public void ecuDataFactoryMapsTheReply() throws JSONException {
        assertEquals(0, EcuDataFactory.create("{\"periodGpio0\":0}").getSpinnerRpmRoundedToNearestTen());
        // 10000 µs is 6000 rpm
        assertEquals(5000, EcuDataFactory.create("{\"periodGpio0\":10000}").getSpinnerRpmRoundedToNearestTen());

        // binSensorLevel 0 reads as empty, and a binSensorInstalled of 2 reads as not installed
        // while 1 reads as installed.
        EcuData empty = EcuDataFactory.create("{\"binSensorLevel\":0,\"binSensorInstalled\":2}");
        assertTrue(empty.isHopperEmpty());
        assertFalse(empty.isHopperSensorInstalled());
        EcuData full = EcuDataFactory.create("{\"binSensorLevel\":3,\"binSensorInstalled\":1}");
        assertFalse(full.isHopperEmpty());
        assertTrue(full.isHopperSensorInstalled());

        // A reply that is not JSON makes the factory throw, which is the case the next test feeds
        // to the controller.
        assertThrows(JSONException.class, () -> EcuDataFactory.create("<html>"));
    }

    @Test
    public void aReplyThatIsNotJsonPostsNullAndFalse() {
        // Both values start non-null and true, so the asserts at the end show that the controller
        // overwrote them.
        MutableLiveData<EcuData> ecuData = new MutableLiveData<>(new EcuData.Builder().build());
        MutableLiveData<Boolean> isEcuConnected = new MutableLiveData<>(true);
        // Calls back at once, on the calling thread, with an HTML body, so no network is used.
        EcuHttpClient notJson = new EcuHttpClient() {
            @Override
            public void send(String message, EcuHttpCallback callback) {
                callback.onSuccess("<html>");
            }
        };
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        EcuComsController controller = new EcuComsController(executor, notJson, ecuData, isEcuConnected);
        controller.start();
        controller.refreshData();
        controller.stop();
        // The controller's updates land on the main looper, which Robolectric keeps paused until
        // it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ecuData.getValue());
        assertFalse(isEcuConnected.getValue());
        // Shutting down the executor keeps its thread from outliving the test.
        executor.shutdown();
    }

    @Test
    public void aCommandTheEcuRejectsIsAFailure() throws Exception {
        CompletableFuture<String> outcome = new CompletableFuture<>();
        EcuHttpCallback callback = new EcuHttpCallback() {
            @Override
            public void onSuccess(String responseString) {
                outcome.complete(responseString);
            }

            @Override
            public void onFailure() {
                outcome.complete("failure");
            }
        };
        try (EcuStandInProcess ecu = new EcuStandInProcess()) {
            new EcuHttpClient().send("{\"command\":7,\"data\":null}", callback);
            // The callback runs on the client's pool thread, so the future is awaited with a time
            // bound instead of being read at once.
            assertEquals("failure", outcome.get(5, TimeUnit.SECONDS));
        }
    }
}
