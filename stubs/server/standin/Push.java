/*
 * The stand-in's push side: the devices that register, the delivery mode (MQTT or pull), and the
 * messages kept for each device.
 */
package standin;

import static standin.StandInServer.ok;
import static standin.StandInServer.table;

import java.util.Map;

public final class Push {

    /** Registered devices by device token, each with the parameters of its last registration. */
    public final Map<String, Map<String, String>> devices = table();
    public volatile String mode = "auto";

    void register(StandInServer server) {
        server.route("/apns/device_reg", call -> {
            devices.put(call.param("device_token"), StandInServer.copy(call.params));
            return ok(null);
        });
        server.route("/apns/message_delivery_mode", call -> mode);
    }
}
