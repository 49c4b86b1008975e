// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.GxModule;
import com.gg.reader.api.protocol.gx.Message;

/**
 * The connection to the GX module: messages are sent synchronously and answered in their result
 * code; tags and over events reach the handlers set here from the reader's own thread.
 */
public class GClient {

  public HandlerDebugLog debugLog;
  public HandlerTagEpcLog onTagEpcLog;
  public HandlerTagEpcOver onTagEpcOver;
  public HandlerTag6bLog onTag6bLog;
  public HandlerTag6bOver onTag6bOver;
  public HandlerTagGJbLog onTagGJbLog;
  public HandlerTagGJbOver onTagGJbOver;
  public HandlerTagGbLog onTagGbLog;
  public HandlerTagGbOver onTagGbOver;

  private final GxModule module = new GxModule(this);

  /** Opens the serial port given as "PORT:BAUD", such as "/dev/ttyS4:115200". */
  public boolean openAndroidSerial(String portAndBaud, int timeout) {
    return module.open(portAndBaud);
  }

  public boolean close() {
    return module.close();
  }

  public void sendSynMsg(Message msg) {
    HandlerDebugLog log = debugLog;
    if (log != null) {
      log.sendDebugLog(msg.getClass().getSimpleName());
    }
    module.send(msg);
    if (log != null) {
      log.receiveDebugLog(msg.getClass().getSimpleName() + " " + msg.getRtCode() + " " + msg.getRtMsg());
    }
  }
}
