/*
 * Reads OS, manufacturer and model strings and derives name-based device UUIDs. Both UUID methods
 * hash the ANDROID_ID, or the telephony device ID when ANDROID_ID equals one fixed value. They
 * fall back to a random UUID when no ID is usable. The push ID uses the tagged variant, keyed by
 * an app string resource.
 */
package com.jalsalia.mp.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.applog.core.Logger;
import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;

import java.util.UUID;

public final class DeviceUtils {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The tag is appended before hashing, so one device gives stable but different UUIDs per tag.
     * A null device ID, or any exception, produces a random UUID that changes on every call.
     */
    public static UUID generateDeviceUuid(Context context, String tag) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!"9774d56d682e549c".equals(androidId)) {
            try {
                return UUID.nameUUIDFromBytes((androidId + tag).getBytes("utf8"));
            } catch (Exception e) {
                // ignored.
            }
        } else {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = tm.getDeviceId();
                if (deviceId == null) {
                    return UUID.randomUUID();
                }

                return UUID.nameUUIDFromBytes((deviceId + tag).getBytes("utf8"));
            } catch (Exception e) {
                // ignored.
            }
        }

        return UUID.randomUUID();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        String device = Build.MODEL;
        // Removes all whitespace, e.g. "Pixel 4 XL" becomes "Pixel4XL". A null model gives an
        // empty string.
        return device != null ? device.trim().replaceAll("\\s*", "") : "";
    }

    public static UUID getDeviceUuid() {
        String androidId = Settings.Secure.getString(MPApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!"9774d56d682e549c".equals(androidId)) {
            try {
                // A null ANDROID_ID throws here, is logged, and ends in the random UUID below.
                return UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        } else {
            try {
                TelephonyManager tm = (TelephonyManager) MPApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = tm.getDeviceId();
                if (deviceId == null) {
                    return UUID.randomUUID();
                }

                return UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }

        return UUID.randomUUID();
    }

    public static String getPushDeviceId() {
        return generateDeviceUuid(MPApplication.getInstance(), MPApplication.getInstance().getString(R.string.app_name_push)).toString();
    }
}
