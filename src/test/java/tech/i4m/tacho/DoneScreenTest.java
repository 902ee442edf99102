/*
 * Checks that DoneScreen closes itself once a second of main-looper time has passed, and not
 * before.
 */
package tech.i4m.tacho;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DoneScreenTest {

    @Test
    public void closesItselfAfterAMoment() {
        DoneScreen doneScreen = Robolectric.buildActivity(DoneScreen.class).setup().get();
        // Robolectric's main looper is paused, so the finish DoneScreen posts for 1000 ms later
        // has not run yet.
        assertFalse(doneScreen.isFinishing());
        // Advancing the clock by exactly that delay runs the posted finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(doneScreen.isFinishing());
    }
}
