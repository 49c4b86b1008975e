// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * One tag of an ISO 18000-6B inventory: its UID as the TID, the user bytes read, and the RSSI.
 */
public class LogBase6bInfo extends TagInfo {
}
