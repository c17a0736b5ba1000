// Stand-in for the permission library's PermissionsResultAction (stubs/).
package com.anthonycr.grant;

public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
