package tech.i4m.tacho.EcuComs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POSTs each message to the ECU off the calling thread, and calls back on that request's thread.
 */
public class EcuHttpClient {

    /**
     * The ECU's URL is read from this system property on each request.
     */
    public static final String ECU_URL_PROPERTY = "ecu.url";
    private static final String DEFAULT_ECU_URL = "http://127.0.0.1:8080/";
    /**
     * Short, so an ECU that stops answering shows as not connected within a few polls.
     */
    private static final int TIMEOUT_IN_MILLISECONDS = 1000;

    private final ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Never throws: an IO error, a bad URL or a status other than 2xx calls onFailure.
     */
    public void send(String message, EcuHttpCallback callback) {
        executorService.execute(() -> {
            String responseString;
            try {
                responseString = post(message);
            } catch (IOException | RuntimeException e) {
                callback.onFailure();
                return;
            }
            callback.onSuccess(responseString);
        });
    }

    private String post(String message) throws IOException {
        URL url = new URL(System.getProperty(ECU_URL_PROPERTY, DEFAULT_ECU_URL));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_IN_MILLISECONDS);
            connection.setReadTimeout(TIMEOUT_IN_MILLISECONDS);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(message.getBytes(StandardCharsets.UTF_8));
            }
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                throw new IOException("ECU answered " + responseCode);
            }
            try (InputStream inputStream = connection.getInputStream()) {
                ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int count; (count = inputStream.read(buffer)) != -1; ) {
                    responseBytes.write(buffer, 0, count);
                }
                return responseBytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
