// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.dal;

public interface HandlerDebugLog {

  void sendDebugLog(String log);

  void receiveDebugLog(String log);

  void crcErrorLog(String log);
}
