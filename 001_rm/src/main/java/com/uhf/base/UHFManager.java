/*
 * Keeps at most one module implementation per UHFModuleType, built on first request from the
 * static Context `con`, and records the most recently requested type for getType. `con` must be
 * set before the first request for a type, because each constructor receives whatever it holds at
 * that moment and the result is cached. Power switching writes "1" or "0" to a node file whose
 * path is looked up on every write, so changing the property takes effect on the next powerOn or
 * powerOff.
 */
package com.uhf.base;

import android.content.Context;
import android.util.Log;

import gx.rfidlib.GXLib;
import realid.rfidlib.MyLib;
import slr.rfidlib.SLRLib;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Base of the module implementations: the module's power supply, the handheld's device info and
 * one implementation per module type.
 */
public abstract class UHFManager implements UHFFunction {
    /** The handheld's power node for the UHF module; the system property of this name overrides it. */
    public static final String POWER_NODE = "uhf.power.node";
    private static final String DEFAULT_POWER_NODE = "/sys/class/uhf/power";

    /**
     * Read only when an implementation is first built; changing it later does not affect instances
     * already cached.
     */
    public static Context con;
    /**
     * Static cache shared by every caller, guarded by the synchronized factory.
     */
    private static final Map<UHFModuleType, UHFManager> instances = new EnumMap<>(UHFModuleType.class);
    /**
     * Null until the first factory call.
     */
    private static UHFModuleType type;

    protected KeyInfo mKeyInfo = new KeyInfo();

    /**
     * A cache hit returns the same object every time, so state held by one implementation persists
     * across calls.
     */
    public static synchronized UHFManager getUHFImplSigleInstance(UHFModuleType moduleType) {
        UHFManager manager = instances.get(moduleType);
        if (manager == null) {
            switch (moduleType) {
                case UM_MODULE:
                    manager = new MyLib(con);
                    break;
                case SLR_MODULE:
                    manager = new SLRLib(con);
                    break;
                default:
                    manager = new GXLib(con);
                    break;
            }
            instances.put(moduleType, manager);
        }
        // Set on hits as well as misses, so getType follows the last request and not the last
        // construction.
        type = moduleType;
        return manager;
    }

    public static UHFModuleType getType() {
        return type;
    }

    public KeyInfo getDeviceInfo() {
        return mKeyInfo;
    }

    @Override
    public boolean powerOn() {
        return writePowerNode("1");
    }

    @Override
    public boolean powerOff() {
        return writePowerNode("0");
    }

    private boolean writePowerNode(String value) {
        // Java system property, not an Android one.
        try (FileOutputStream out = new FileOutputStream(System.getProperty(POWER_NODE, DEFAULT_POWER_NODE))) {
            out.write(value.getBytes());
            return true;
        } catch (IOException e) {
            Log.e("UHFSDK", "power node: " + e.getMessage());
            // Any open or write failure, such as a missing directory, ends here as false.
            return false;
        }
    }

    public boolean ifJ06() {
        return "J06".equals(mKeyInfo.getDeviceCode());
    }

    public void isHighUHFBaud(boolean isChange) {
    }
}
