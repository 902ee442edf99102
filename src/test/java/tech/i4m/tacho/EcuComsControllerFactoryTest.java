package tech.i4m.tacho;

import static org.junit.Assert.assertSame;
import static tech.i4m.tacho.EcuStandInProcess.awaitEcuData;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Objects;

import tech.i4m.tacho.EcuComs.EcuComsController;
import tech.i4m.tacho.EcuComs.EcuComsControllerFactory;

@RunWith(RobolectricTestRunner.class)
public class EcuComsControllerFactoryTest {

    @Test
    public void eachCommandShowsInTheNextReply() throws Exception {
        try (EcuStandInProcess ecu = new EcuStandInProcess("hectares=3", "swathWidthX100=1200",
                "binSensorInstalled=1", "wheelSensorPulsesPerMetreX100=1000")) {
            Robolectric.setupContentProvider(InitializationProvider.class);
            ZeroHectaresActivity screen = Robolectric.buildActivity(ZeroHectaresActivity.class).setup().get();
            // The factory is expected to hand back the application's own controller rather than a
            // new one.
            EcuComsController controller = EcuComsControllerFactory.create(screen);
            assertSame(((I4mApplication) RuntimeEnvironment.getApplication()).getEcuComsController(), controller);
            // Globals holds null until the first reply, so this waits until polling has started.
            awaitEcuData(Objects::nonNull);

            controller.zeroHectares();
            awaitEcuData(ecuData -> ecuData.getHectares() == 0);
            controller.setSwathWidthInMetres(6.25);
            awaitEcuData(ecuData -> ecuData.getSwathWidthInMetres() == 6.25);
            // binSensorInstalled starts at 1, so one toggle makes it 0, which reads as not
            // installed.
            controller.toggleHopperSensorInstalled();
            awaitEcuData(ecuData -> !ecuData.isHopperSensorInstalled());
            controller.setWheelSensorPulsesPerMetre(12.34);
            awaitEcuData(ecuData -> ecuData.getWheelSensorPulsesPerMetre() == 12.34);
            controller.factoryReset();
            awaitEcuData(ecuData -> ecuData.getSwathWidthInMetres() == 12 && ecuData.isHopperSensorInstalled()
                    && ecuData.getWheelSensorPulsesPerMetre() == 10);
        }
    }
}
