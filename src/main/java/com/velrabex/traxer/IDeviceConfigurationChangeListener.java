package com.velrabex.traxer;

/**
 * Notified when the Bluetooth device with the given name is selected or unselected.
 */
public interface IDeviceConfigurationChangeListener {
    public void onDeviceConfigurationChange(String deviceName, boolean configured);
}
