package com.torbelor.njmotecpark.callback;

/**
 * The callback for check permission
 */
public interface ICheckPermissionCallback {
    /**
     * Exactly one of granted or deny is expected per permission check.
     */
    public void granted();

    public void deny();
}
