/*
 * Check result that carries the device ID when granted.
 */
package com.torbelor.njmotecpark.callback;

public interface ICheckDeviceIDCallback {
    public void granted(String deviceId);

    public void deny();
}
