// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.Message;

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

  public boolean openAndroidSerial(String portAndBaud, int timeout) {
    return false;
  }

  public boolean close() {
    return false;
  }

  public void sendSynMsg(Message msg) {
  }
}
