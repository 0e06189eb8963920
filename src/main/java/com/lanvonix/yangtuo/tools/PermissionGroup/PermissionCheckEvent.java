/*
 * Callback pair that checkPermission fires once a runtime permission request is answered.
 */
package com.lanvonix.yangtuo.tools.PermissionGroup;

public interface PermissionCheckEvent {
    void permissionSuccess();
    void permissionFailed();
}
