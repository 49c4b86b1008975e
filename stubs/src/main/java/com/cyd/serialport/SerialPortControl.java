// Stand-in for the SLR module maker's reader SDK (not served by any registry): only the members our code calls.
package com.cyd.serialport;

public class SerialPortControl {
}
