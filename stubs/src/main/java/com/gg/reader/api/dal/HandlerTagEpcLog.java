// Stand-in for the GX module maker's reader SDK (not served by any registry): only the members our code calls.
package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.LogBaseEpcInfo;

public interface HandlerTagEpcLog {

  void log(String readerName, LogBaseEpcInfo logBaseEpcInfo);
}
