// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.LogBase6bOver;

public interface HandlerTag6bOver {

  void log(String readerName, LogBase6bOver logBase6bOver);
}
