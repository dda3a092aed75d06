package com.synerel.mchat.data

/**
 * The permissions a request code needs, and the message shown when they must be granted in the
 * system settings.
 */
class PermissionData(val requestCode: Int, val needPermissions: Array<String>, val toSettingString: Int)
