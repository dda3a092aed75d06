/*
 * Receives the outcome of a permission request, keyed by its request code.
 */
package com.jalsalia.mp.view.activity.callback;

import java.util.List;

public interface PermissionCallback {

    public void onPermissionsGranted(int requestCode);

    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions);
}
