package tech.i4m.tacho;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import tech.i4m.tacho.EcuComs.EcuData;
import tech.i4m.tacho.EcuComs.EcuHttpClient;

/**
 * Runs stubs/EcuStandIn.java as the README does, on a free port, and points the app at it.
 * Robolectric keeps androidx's static state, ProcessLifecycleOwner's among it, from one test to the
 * next in a JVM, so surefire gives each test class its own JVM, and a class has at most one test
 * that goes through the process lifecycle.
 */
class EcuStandInProcess implements AutoCloseable {

    private final Process process;

    EcuStandInProcess(String... settings) throws IOException {
        List<String> command = new ArrayList<>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/EcuStandIn.java", "0"));
        command.addAll(List.of(settings));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // "ECU stand-in listening on http://127.0.0.1:PORT/"
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        System.setProperty(EcuHttpClient.ECU_URL_PROPERTY, line.substring(line.indexOf("http")));
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /**
     * Runs the main looper, where the polled data is posted, until the data matches.
     */
    static EcuData awaitEcuData(Predicate<EcuData> predicate) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            EcuData ecuData = Globals.ecuDataMutableLiveData.getValue();
            if (predicate.test(ecuData)) {
                return ecuData;
            }
            Thread.sleep(20);
        }
        fail("No such ECU data within 5 s");
        return null;
    }
}
