// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.protocol.gx;

/**
 * One tag of a GJB inventory, as LogBaseEpcInfo.
 */
public class LogBaseGJbInfo extends EpcTagInfo {
}
