/*
 * Receives the outcome of PermissionManager.checkPermissions: one of the two methods is called per
 * finished check, each with the current grant snapshot.
 */
package com.lordalio.datahub.managers.PermissionManager.callbacks;

import com.lordalio.datahub.managers.PermissionManager.Permission;

public interface OnCheckPermissionCompletedListener {
    void onCheckPermissionCompleted(Permission permission);

    /**
     * A permission was refused for good, so only the app settings can grant it now.
     */
    void onPermissionSettings(Permission permission);
}
