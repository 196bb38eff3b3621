/*
 * Permission request result: either onGranted, or onDenied with the list of denied permission
 * names.
 */
package cc.caltevo.major.callback;

import java.util.List;

/**
 * 权限申请结果
 */
public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
