package com.velrabex.traxer;

/**
 * Notified when the device with the given address is enabled or disabled.
 */
public interface IDeviceConfigurationChangeListener {
    public void onDeviceConfigurationChange(String deviceAddress, boolean isEnabled);
}
