/* Working replacement for the Grant permission library (not served): the answer to a permission
 * request made through PermissionsManager. */
package com.anthonycr.grant;

public abstract class PermissionsResultAction {

    /** Every requested permission is granted. */
    public abstract void onGranted();

    /** The first requested permission that was refused. */
    public abstract void onDenied(String permission);
}
