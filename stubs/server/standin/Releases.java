/*
 * The stand-in's releases: the current app version with its APK and the current H5 bundle,
 * answered to the version check and served for download.
 */
package standin;

import static standin.StandInServer.map;
import static standin.StandInServer.ok;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Releases {

    public volatile int versionCode = 24;
    public volatile String versionName = "2.6.2";
    public volatile String description = "";
    public volatile boolean mustUpdate;
    public volatile byte[] apk = new byte[0];
    public volatile String h5Version = "2.9";
    public volatile String h5Description = "";
    public volatile byte[] h5Bundle = new byte[0];
    /** While set, the version check answers that the upgrade service is down, with this text. */
    public volatile String unavailable;

    /** Publishes a new app version; its APK is a file of the given bytes. */
    public void releaseApp(int code, String name, String notes, boolean forced, byte[] apkBytes) {
        versionName = name;
        description = notes;
        mustUpdate = forced;
        apk = apkBytes;
        versionCode = code;
    }

    /**
     * Publishes a new H5 bundle: the app's index.html with the given text added, zipped and
     * encrypted as the app reads it.
     */
    public void releaseH5(String version, String notes, String marker) throws Exception {
        String page = new String(Files.readAllBytes(Paths.get("src/main/h5/index.html")), StandardCharsets.UTF_8)
                .replace("<body>", "<body><p id=\"bundle\">" + marker + "</p>");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write(page.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        h5Description = notes;
        h5Bundle = encrypted(zip.toByteArray());
        h5Version = version;
    }

    /** A zip encrypted as the app reads an H5 bundle. */
    public static byte[] encrypted(byte[] zip) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("WKD_FILE_AES_VIS".getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(zip);
    }

    void register(StandInServer server) {
        server.route("/victory/upgrade/getVersion", call -> {
            if (unavailable != null) return StandInServer.answer(503, unavailable, null);
            String origin = "https://" + call.host;
            return ok(map("version", String.valueOf(versionCode), "versionName", versionName,
                    "url", origin + "/apk/MPApp_" + versionName + ".apk", "description", description,
                    "mustUpdate", mustUpdate ? "1" : "0", "h5Version", h5Version,
                    "h5Url", origin + "/h5/" + h5Version + "/build.zip", "h5Description", h5Description,
                    "h5MustUpdate", "0"));
        });
        server.prefix("/apk/", call -> call.path.equals("/apk/MPApp_" + versionName + ".apk")
                ? new StandInServer.Raw(200, "application/vnd.android.package-archive", apk) : null);
        server.prefix("/h5/", call -> call.path.equals("/h5/" + h5Version + "/build.zip")
                ? new StandInServer.Raw(200, "application/zip", h5Bundle) : null);
    }
}
