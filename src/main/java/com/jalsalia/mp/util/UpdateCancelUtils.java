/*
 * Tracks how often an update prompt was cancelled for a version, stored in default preferences as
 * "version,count". recordCancelVersion must create the record before incrementCancelCount has any
 * effect. getCancelCount reads the count back.
 */
package com.jalsalia.mp.util;

import com.applog.core.Logger;

public class UpdateCancelUtils {
    public static void incrementCancelCount() {
        SpUtils spUtils = SpUtils.getDefault();
        String versionAndCancelTimes = spUtils.getString("update_cancel_version_and_times");
        if (StringUtils.isEmpty(versionAndCancelTimes)) return;

        try {
            String[] split = versionAndCancelTimes.split(",");
            int version = Integer.parseInt(split[0]);
            // For example, "12,2" is stored back as "12,3". A malformed value is logged and left
            // unchanged.
            int cancelTimes = Integer.parseInt(split[1]) + 1;

            spUtils.putString("update_cancel_version_and_times", version + "," + String.valueOf(cancelTimes));
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public static void recordCancelVersion(int version) {
        SpUtils spUtils = SpUtils.getDefault();
        String versionAndCancelTimes = spUtils.getString("update_cancel_version_and_times");
        if (StringUtils.isEmpty(versionAndCancelTimes)) {
            spUtils.putString("update_cancel_version_and_times", version + ",0");
            return;
        }

        try {
            String[] split = versionAndCancelTimes.split(",");
            // Only a higher version resets the count: "12,3" with version 13 becomes "13,0", while
            // 12 or lower keeps it. An unparseable record is replaced.
            if (version > Integer.parseInt(split[0]))
                spUtils.putString("update_cancel_version_and_times", version + ",0");
        } catch (Exception e) {
            Logger.error(e.getMessage());
            spUtils.putString("update_cancel_version_and_times", version + ",0");
        }
    }

    public static int getCancelCount() {
        int cancelTimes = 0;
        String versionAndCancelTimes = SpUtils.getDefault().getString("update_cancel_version_and_times");
        // Returns 0 when no record exists or when the count cannot be parsed.
        if (StringUtils.isEmpty(versionAndCancelTimes)) return cancelTimes;

        try {
            String[] split = versionAndCancelTimes.split(",");
            cancelTimes = Integer.parseInt(split[1]);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return cancelTimes;
    }
}
