package com.torbelor.njmotecpark.callback;

/**
 * The callback for check permission
 */

public abstract class CheckPermissionCallback implements ICheckPermissionCallback {

    /**
     * Both methods are empty, so subclasses override only the outcome they care about.
     */
    @Override
    public void granted() {

    }

    @Override
    public void deny() {

    }
}
