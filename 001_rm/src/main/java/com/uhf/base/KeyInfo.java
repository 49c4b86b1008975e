package com.uhf.base;

import realid.rfidlib.CommonUtil;

import java.util.Arrays;

/**
 * What the handheld says of itself through its system properties: the UHF module's serial port,
 * the device code and whether it is a trigger handheld (N2, N3, P6, P7).
 */
public class KeyInfo {
    public static final String PROP_SERIAL_PORT = "ro.uhf.serialport";
    public static final String PROP_DEVICE_CODE = "ro.uhf.devicecode";

    private final String serialPortName;
    private final String deviceCode;

    public KeyInfo() {
        serialPortName = CommonUtil.getSystemProp(PROP_SERIAL_PORT);
        deviceCode = CommonUtil.getSystemProp(PROP_DEVICE_CODE);
    }

    public String getSerialPortName() {
        return serialPortName;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public boolean isIfHaveTrigger() {
        return Arrays.asList("N2", "N3", "P6", "P7").contains(deviceCode);
    }
}
