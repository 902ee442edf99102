// A stand-in for the ECU, the controller on the spreader, which is a device and not part of this
// project. It answers the app's HTTP commands on this machine so that the app can run without one.
//
// Run: java stubs/EcuStandIn.java [port] [key=value ...]
// It listens on 127.0.0.1 (port 8080 unless given; 0 takes a free one). Its state is the reply's
// keys; key=value arguments set their starting values, its sensor readings and settings.
// Each POST body is one command {"command": n, "data": ...}; it answers 200 with its whole state.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EcuStandIn {

    private static final Pattern COMMAND = Pattern.compile(
            "^\\s*\\{\\s*\"command\"\\s*:\\s*(\\d+)\\s*,\\s*\"data\"\\s*:\\s*(null|true|false|-?\\d+)\\s*}\\s*$");

    private final Map<String, String> startingState = new LinkedHashMap<>();
    private final Map<String, String> state = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = 8080;
        EcuStandIn ecu = new EcuStandIn();
        for (String arg : args) {
            String[] keyValue = arg.split("=", 2);
            if (keyValue.length == 1) {
                port = Integer.parseInt(arg);
            } else if (ecu.startingState.containsKey(keyValue[0])) {
                ecu.startingState.put(keyValue[0], keyValue[1]);
            } else {
                throw new IllegalArgumentException("Unknown key " + keyValue[0]);
            }
        }
        ecu.state.putAll(ecu.startingState);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ecu::handle);
        server.start();
        System.out.println("ECU stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private EcuStandIn() {
        startingState.put("swathWidthX100", "1200");
        startingState.put("periodGpio0", "12345");
        startingState.put("periodGpio2", "20000");
        startingState.put("binSensorLevel", "1");
        startingState.put("binSensorInstalled", "1");
        startingState.put("hectares", "3.5");
        startingState.put("hardwareVer", "1.0");
        startingState.put("softwareVer", "1.0");
        startingState.put("wheelSensorPulsesPerMetreX100", "1000");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher matcher = COMMAND.matcher(body);
        boolean done = "POST".equals(exchange.getRequestMethod()) && matcher.matches()
                && act(Integer.parseInt(matcher.group(1)), matcher.group(2));
        if (!done) {
            System.out.println("Rejected: " + body);
            reply(exchange, 400, "{}");
            return;
        }
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> entry : state.entrySet()) {
            boolean isText = entry.getKey().endsWith("Ver");
            json.append(json.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":")
                    .append(isText ? "\"" + entry.getValue() + "\"" : entry.getValue());
        }
        reply(exchange, 200, json.append('}').toString());
    }

    /**
     * Returns false for an unknown command, or one whose data is not what it needs.
     */
    private boolean act(int command, String data) {
        boolean isNumber = data.matches("-?\\d+");
        switch (command) {
            case 0:
                return true;
            case 3:
                state.put("hectares", "0");
                break;
            case 4:
                if (!isNumber)
                    return false;
                state.put("swathWidthX100", data);
                break;
            case 5:
                state.put("binSensorInstalled", "1".equals(state.get("binSensorInstalled")) ? "0" : "1");
                break;
            case 6:
                if (!isNumber)
                    return false;
                state.put("wheelSensorPulsesPerMetreX100", data);
                break;
            case 95:
                state.putAll(startingState);
                state.put("hectares", "0");
                break;
            default:
                return false;
        }
        System.out.println("Command " + command + " (data " + data + "): " + state);
        return true;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(bytes);
        }
    }
}
