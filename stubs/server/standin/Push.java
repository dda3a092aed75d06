/*
 * The stand-in's push side: the devices that register, the delivery mode (MQTT or pull), and the
 * messages kept for each device.
 */
package standin;

import static standin.StandInServer.ok;
import static standin.StandInServer.table;

import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class Push {

    /** Registered devices by device token, each with the parameters of its last registration. */
    public final Map<String, Map<String, String>> devices = table();
    public volatile String mode = "auto";
    /** While set, registrations are refused with this message, as during an outage. */
    public volatile String unavailable;
    /** Messages kept for devices in pull mode, by device token. */
    public final Map<String, List<String>> pending = table();
    private final Map<String, Boolean> sessions = table();
    private static final String BROKER = "tcp://127.0.0.1:18080";

    /** Starts Debian's mosquitto on 127.0.0.1:18080 unless a broker already listens there. */
    public static synchronized void broker() throws Exception {
        for (int tries = 0; tries < 50; tries++) {
            try (Socket socket = new Socket("127.0.0.1", 18080)) {
                return;
            } catch (java.io.IOException e) {
                if (tries == 0) new ProcessBuilder("mosquitto", "-p", "18080", "-d").inheritIO().start().waitFor();
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("no MQTT broker on 127.0.0.1:18080");
    }

    private static String topic(String deviceToken) {
        return "mp/push/" + deviceToken;
    }

    /**
     * The app's client never subscribes: it connects with the device token as its id and a kept
     * session. So the broker is given that session, subscribed to the device's topic, once.
     */
    private void keepSession(String deviceToken) throws Exception {
        if (sessions.putIfAbsent(deviceToken, true) != null) return;
        broker();
        MqttClient client = new MqttClient(BROKER, deviceToken, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(false);
        client.connect(options);
        client.subscribe(topic(deviceToken), 1);
        client.disconnect();
        client.close();
    }

    /**
     * Sends a push message to a device: through the broker, or kept for its pull in pull mode.
     * The message is the app's payload, a JSON array of one message object.
     */
    public void send(String deviceToken, Map<String, Object> message) throws MqttException {
        String payload = StandInServer.GSON.toJson(Collections.singletonList(message));
        if ("pull".equals(mode)) {
            pending.computeIfAbsent(deviceToken, k -> new CopyOnWriteArrayList<>()).add(payload);
            return;
        }
        MqttClient client = new MqttClient(BROKER, "standin-" + StandInServer.token(), new MemoryPersistence());
        client.connect();
        client.publish(topic(deviceToken), payload.getBytes(java.nio.charset.StandardCharsets.UTF_8), 1, false);
        client.disconnect();
        client.close();
    }

    void register(StandInServer server) {
        server.route("/apns/device_reg", call -> {
            if (unavailable != null) return new StandInServer.Raw(503, "text/plain", unavailable.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            devices.put(call.param("device_token"), StandInServer.copy(call.params));
            keepSession(call.param("device_token"));
            return ok(null);
        });
        server.route("/apns/message_delivery_mode", call -> mode);
        server.route("/apns/get_single_msg", call -> {
            List<String> queue = pending.get(call.param("devicetoken"));
            return queue == null || queue.isEmpty() ? "[]" : queue.remove(0);
        });
    }
}
