/*
 * Drives a UHF RFID reader over an Android serial link and exposes it through the UHFManager API.
 * Most calls build one protocol message, send it with client.sendSynMsg, and count a return code
 * of 0 as success. Tag reports arrive through callbacks that are installed on the client just
 * before each inventory or single read, and those callbacks push String arrays onto a shared
 * concurrent queue. readTagFromBuffer and the single-read methods take results off that queue.
 * rfidProtocol (0 to 3) chooses which message and callback family is used, and readTagMode,
 * fasTidMode and readFilter shape the next continuous inventory, so all of them must be set before
 * startInventoryTag is called.
 */
package gx.rfidlib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gg.reader.api.dal.GClient;
import com.gg.reader.api.dal.HandlerDebugLog;
import com.gg.reader.api.dal.HandlerTag6bLog;
import com.gg.reader.api.dal.HandlerTag6bOver;
import com.gg.reader.api.dal.HandlerTagEpcLog;
import com.gg.reader.api.dal.HandlerTagEpcOver;
import com.gg.reader.api.dal.HandlerTagGJbLog;
import com.gg.reader.api.dal.HandlerTagGJbOver;
import com.gg.reader.api.dal.HandlerTagGbLog;
import com.gg.reader.api.dal.HandlerTagGbOver;
import com.gg.reader.api.protocol.gx.Hybrid6bParam;
import com.gg.reader.api.protocol.gx.HybridEpcParam;
import com.gg.reader.api.protocol.gx.LogBase6bInfo;
import com.gg.reader.api.protocol.gx.LogBase6bOver;
import com.gg.reader.api.protocol.gx.LogBaseEpcInfo;
import com.gg.reader.api.protocol.gx.LogBaseEpcOver;
import com.gg.reader.api.protocol.gx.LogBaseGJbInfo;
import com.gg.reader.api.protocol.gx.LogBaseGJbOver;
import com.gg.reader.api.protocol.gx.LogBaseGbInfo;
import com.gg.reader.api.protocol.gx.LogBaseGbOver;
import com.gg.reader.api.protocol.gx.MsgAppGetBaseVersion;
import com.gg.reader.api.protocol.gx.MsgBaseDestroyEpc;
import com.gg.reader.api.protocol.gx.MsgBaseDestroyGJb;
import com.gg.reader.api.protocol.gx.MsgBaseDestroyGb;
import com.gg.reader.api.protocol.gx.MsgBaseGetAutoDormancy;
import com.gg.reader.api.protocol.gx.MsgBaseGetBaseband;
import com.gg.reader.api.protocol.gx.MsgBaseGetFreqRange;
import com.gg.reader.api.protocol.gx.MsgBaseGetFrequency;
import com.gg.reader.api.protocol.gx.MsgBaseGetPower;
import com.gg.reader.api.protocol.gx.MsgBaseInventory6b;
import com.gg.reader.api.protocol.gx.MsgBaseInventoryEpc;
import com.gg.reader.api.protocol.gx.MsgBaseInventoryGJb;
import com.gg.reader.api.protocol.gx.MsgBaseInventoryGb;
import com.gg.reader.api.protocol.gx.MsgBaseInventoryHybrid;
import com.gg.reader.api.protocol.gx.MsgBaseLock6b;
import com.gg.reader.api.protocol.gx.MsgBaseLock6bGet;
import com.gg.reader.api.protocol.gx.MsgBaseLockEpc;
import com.gg.reader.api.protocol.gx.MsgBaseLockGJb;
import com.gg.reader.api.protocol.gx.MsgBaseLockGb;
import com.gg.reader.api.protocol.gx.MsgBaseSetAutoDormancy;
import com.gg.reader.api.protocol.gx.MsgBaseSetBaseband;
import com.gg.reader.api.protocol.gx.MsgBaseSetFreqRange;
import com.gg.reader.api.protocol.gx.MsgBaseSetFrequency;
import com.gg.reader.api.protocol.gx.MsgBaseSetPower;
import com.gg.reader.api.protocol.gx.MsgBaseStop;
import com.gg.reader.api.protocol.gx.MsgBaseWrite6b;
import com.gg.reader.api.protocol.gx.MsgBaseWriteEpc;
import com.gg.reader.api.protocol.gx.MsgBaseWriteGJb;
import com.gg.reader.api.protocol.gx.MsgBaseWriteGb;
import com.gg.reader.api.protocol.gx.Param6bReadUserdata;
import com.gg.reader.api.protocol.gx.ParamEpcFilter;
import com.gg.reader.api.protocol.gx.ParamEpcReadEpc;
import com.gg.reader.api.protocol.gx.ParamEpcReadReserved;
import com.gg.reader.api.protocol.gx.ParamEpcReadTid;
import com.gg.reader.api.protocol.gx.ParamEpcReadUserdata;
import com.gg.reader.api.protocol.gx.ParamFastId;
import com.gg.reader.api.protocol.gx.ParamGbReadUserdata;
import com.gg.reader.api.utils.BitBuffer;
import com.gg.reader.api.utils.HexUtils;
import com.uhf.base.UHFManager;
import com.uhf.base.UHFModuleType;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GXLib extends UHFManager {

  /**
   * Reader connection used by every method; it is opened in powerOn and closed in powerOff, and
   * its handler fields are replaced on each inventory or read.
   */
  private final GClient client = new GClient();
  /**
   * Shared between the reader callbacks (producers) and readTagFromBuffer or the single reads
   * (consumers); a concurrent queue lets the callback thread and the caller thread touch it
   * without extra locking.
   */
  private final ConcurrentLinkedQueue<String[]> queue;
  /**
   * Chooses which extra data an inventory attaches and how callTagEvent lays out each row; it is
   * set by readTagModeSet and read when startInventoryTag runs.
   */
  private int readTagMode = 0;
  /**
   * When true, EPC inventories ask for FastID and every EPC row carries the TID in slot 0,
   * whatever readTagMode is.
   */
  private boolean fasTidMode = false;
  /**
   * Null means no filter; it is only applied by startInventoryTag for protocols 0, 1 and 3, never
   * for protocol 2.
   */
  private ParamEpcFilter readFilter;
  /**
   * readTid, readUserdata and readReserved are only filled by readTagModeSet while rfidProtocol is
   * 0, so each stays null until a matching mode has been set.
   */
  private ParamEpcReadTid readTid;
  private ParamEpcReadUserdata readUserdata;
  private ParamEpcReadReserved readReserved;
  /**
   * 0 selects the Epc message and handler family, 1 Gb, 2 6b and 3 GJb; setRFIDProtocolStandard
   * only accepts 0 to 3, and powerOn resets it to 0.
   */
  private int rfidProtocol = 0;
  /**
   * Serves only as the monitor that the single reads wait on and that the over callbacks notify.
   */
  private final Object[] singleLock = new Object[]{};
  /**
   * Set by the over callbacks under singleLock, so a single read that ends before its caller
   * waits is not waited out.
   */
  private volatile boolean singleOver;

  public GXLib() {
    queue = new ConcurrentLinkedQueue<>();
  }

  /**
   * Stores the application context rather than the given one in the static UHFManager.con, which
   * every instance shares.
   */
  public GXLib(Context con) {
    UHFManager.con = con.getApplicationContext();
    this.queue = new ConcurrentLinkedQueue<>();
  }

  @Override
  public boolean powerOn() {
    // The serial port is opened even when super.powerOn fails, and the result is only true when
    // both steps succeed.
    boolean power = super.powerOn();
    // The port name comes from mKeyInfo and has ":115200" appended, so the link always opens at
    // that baud rate.
    boolean open = client.openAndroidSerial(mKeyInfo.getSerialPortName() + ":115200", 0);
    // Routes the raw sent, received and CRC-error traffic to logcat at error level.
    client.debugLog = new HandlerDebugLog() {

      @Override
      public void sendDebugLog(String log) {
        Log.e("send", log);
      }

      @Override
      public void receiveDebugLog(String log) {
        Log.e("receive", log);
      }

      @Override
      public void crcErrorLog(String log) {
        Log.e("crcError", log);
      }
    };
    // Each power-on starts over with protocol 0, so a standard chosen earlier has to be set again
    // after powering on.
    rfidProtocol = 0;
    return power && open;
  }

  @Override
  public boolean powerOff() {
    // The non-short-circuit & makes client.close run even when super.powerOff returns false.
    return super.powerOff() & client.close();
  }

  /**
   * Installs the continuous-inventory callbacks for the current rfidProtocol only; handlers left
   * on the client for other protocols are not touched. Each accepted tag adds a row of {extra
   * data, identifier, RSSI}.
   */
  private void callTagEvent() {
    if (rfidProtocol == 0) {
      client.onTagEpcLog = new HandlerTagEpcLog() {
        @Override
        public void log(String readerName, LogBaseEpcInfo logBaseEpcInfo) {
          // Reports with a non-zero result are dropped, so failed reads never reach the queue.
          if (logBaseEpcInfo.getResult() == 0) {
            // FastID rows always hold the TID in slot 0, ahead of any readTagMode choice.
            if (fasTidMode) {
              queue.offer(new String[]{
                  logBaseEpcInfo.getTid(),
                  logBaseEpcInfo.getEpc(),
                  String.valueOf(logBaseEpcInfo.getRssi())
              });
            } else {
              // Slot 0 depends on readTagMode: 0 gives null, 1 TID, 2 user data, 3 TID followed by
              // user data, 4 TID followed by reserved, and 5 reserved; any other mode queues
              // nothing at all.
              switch (readTagMode) {
                case 0:
                  queue.offer(new String[]{
                      null,
                      logBaseEpcInfo.getEpc(),
                      String.valueOf(logBaseEpcInfo.getRssi())
                  });
                  break;
                case 1:
                  queue.offer(new String[]{
                      logBaseEpcInfo.getTid(),
                      logBaseEpcInfo.getEpc(),
                      String.valueOf(logBaseEpcInfo.getRssi())
                  });
                  break;
                case 2:
                  queue.offer(new String[]{
                      logBaseEpcInfo.getUserdata(),
                      logBaseEpcInfo.getEpc(),
                      String.valueOf(logBaseEpcInfo.getRssi())
                  });
                  break;
                case 3:
                  // The two hex strings are joined with no separator, so a caller splits them by
                  // known length; with the 6-word TID set in readTagModeSet the first 24
                  // characters are the TID.
                  queue.offer(new String[]{
                      logBaseEpcInfo.getTid() + logBaseEpcInfo.getUserdata(),
                      logBaseEpcInfo.getEpc(),
                      String.valueOf(logBaseEpcInfo.getRssi())
                  });
                  break;
                case 4:
                  queue.offer(new String[]{
                      logBaseEpcInfo.getTid() + logBaseEpcInfo.getReserved(),
                      logBaseEpcInfo.getEpc(),
                      String.valueOf(logBaseEpcInfo.getRssi())
                  });
                  break;
                case 5:
                  queue.offer(new String[]{
                      logBaseEpcInfo.getReserved(),
                      logBaseEpcInfo.getEpc(),
                      String.valueOf(logBaseEpcInfo.getRssi())
                  });
                  break;
              }
            }
          }
        }
      };
      // The over callback here only logs; continuous inventories end through stopInventory, not by
      // waiting on this event.
      client.onTagEpcOver = new HandlerTagEpcOver() {
        @Override
        public void log(String readerName, LogBaseEpcOver logBaseEpcOver) {
          Log.e("LogBaseEpcOver", "LogBaseEpcOver");
        }
      };
    } else if (rfidProtocol == 2) {
      // For 6b tags the TID takes the identifier slot 1, since rows carry no EPC.
      client.onTag6bLog = new HandlerTag6bLog() {
        @Override
        public void log(String readerName, LogBase6bInfo logBase6bInfo) {
          if (logBase6bInfo.getResult() == 0) {
            if (readTagMode == 0) {
              queue.offer(new String[]{
                  null,
                  logBase6bInfo.getTid(),
                  String.valueOf(logBase6bInfo.getRssi())
              });
            } else if (readTagMode == 1) {
              queue.offer(new String[]{
                  logBase6bInfo.getUserdata(),
                  logBase6bInfo.getTid(),
                  String.valueOf(logBase6bInfo.getRssi())
              });
            } else if (readTagMode == 2) {
              // Mode 2 leaves slot 1 null, so only user data and RSSI are present.
              queue.offer(new String[]{
                  logBase6bInfo.getUserdata(),
                  null,
                  String.valueOf(logBase6bInfo.getRssi())
              });
            }
          }
        }
      };
      client.onTag6bOver = new HandlerTag6bOver() {
        @Override
        public void log(String readerName, LogBase6bOver logBase6bOver) {
          Log.e("LogBase6bOver", "LogBase6bOver");
        }
      };
    } else if (rfidProtocol == 3) {
      client.onTagGJbOver = new HandlerTagGJbOver() {
        @Override
        public void log(String readerName, LogBaseGJbOver logBaseGJbOver) {
          Log.e("LogBaseGJbOver", "LogBaseGJbOver");
        }
      };
      client.onTagGJbLog = new HandlerTagGJbLog() {
        @Override
        public void log(String readerName, LogBaseGJbInfo logBaseGJbInfo) {
          if (logBaseGJbInfo.getResult() == 0) {
            // GJb rows support modes 0 to 2 only; modes 3 to 5 queue nothing for this protocol.
            switch (readTagMode) {
              case 0:
                queue.offer(new String[]{
                    null,
                    logBaseGJbInfo.getEpc(),
                    String.valueOf(logBaseGJbInfo.getRssi())
                });
                break;
              case 1:
                queue.offer(new String[]{
                    logBaseGJbInfo.getTid(),
                    logBaseGJbInfo.getEpc(),
                    String.valueOf(logBaseGJbInfo.getRssi())
                });
                break;
              case 2:
                queue.offer(new String[]{
                    logBaseGJbInfo.getUserdata(), logBaseGJbInfo.getEpc(),
                    String.valueOf(logBaseGJbInfo.getRssi())
                });
                break;
            }
          }
        }
      };
    } else if (rfidProtocol == 1) {
      client.onTagGbLog = new HandlerTagGbLog() {
        @Override
        public void log(String readerName, LogBaseGbInfo logBaseGbInfo) {
          if (logBaseGbInfo.getResult() == 0) {
            // Gb follows the same 0 to 2 layout as GJb.
            switch (readTagMode) {
              case 0:
                queue.offer(new String[]{
                    null,
                    logBaseGbInfo.getEpc(),
                    String.valueOf(logBaseGbInfo.getRssi())
                });
                break;
              case 1:
                queue.offer(new String[]{
                    logBaseGbInfo.getTid(),
                    logBaseGbInfo.getEpc(),
                    String.valueOf(logBaseGbInfo.getRssi())
                });
                break;
              case 2:
                queue.offer(new String[]{
                    logBaseGbInfo.getUserdata(),
                    logBaseGbInfo.getEpc(),
                    String.valueOf(logBaseGbInfo.getRssi())
                });
                break;
            }
          }
        }
      };
      client.onTagGbOver = new HandlerTagGbOver() {
        @Override
        public void log(String readerName, LogBaseGbOver logBaseGbOver) {
          Log.e("LogBaseGbOver", "LogBaseGbOver");
        }
      };
    }
  }

  /**
   * Sets up the callbacks for a one-shot read: each accepted tag queues a one-element row, and the
   * over event wakes the caller waiting on singleLock. area is the bank the caller asked for and
   * picks which field is queued.
   */
  private void callSingleTagEvent(int area) {
    // Cleared before the read is sent so a flag left over from an earlier read cannot end the new
    // wait at once.
    singleOver = false;
    if (rfidProtocol == 0) {
      client.onTagEpcLog = new HandlerTagEpcLog() {
        @Override
        public void log(String readerName, LogBaseEpcInfo logBaseEpcInfo) {
          if (logBaseEpcInfo.getResult() == 0) {
            // Area numbers follow the Gen2 bank order: 0 reserved, 1 EPC (whole bank data), 2 TID
            // and 3 user; any other value queues nothing.
            switch (area) {
              case 0:
                queue.offer(new String[]{logBaseEpcInfo.getReserved()});
                break;
              case 1:
                queue.offer(new String[]{logBaseEpcInfo.getEpcData()});
                break;
              case 2:
                queue.offer(new String[]{logBaseEpcInfo.getTid()});
                break;
              case 3:
                queue.offer(new String[]{logBaseEpcInfo.getUserdata()});
                break;
            }
          }
        }
      };
      client.onTagEpcOver = new HandlerTagEpcOver() {
        @Override
        public void log(String readerName, LogBaseEpcOver logBaseEpcOver) {
          Log.e("LogBaseEpcOver", "LogBaseEpcOver");
          // Setting the flag and calling notify under the same lock the reader waits on means a
          // notify that arrives before the wait starts is still seen through singleOver.
          synchronized (singleLock) {
            singleOver = true;
            singleLock.notify();
          }
        }
      };
    } else if (rfidProtocol == 2) {
      client.onTag6bLog = new HandlerTag6bLog() {
        @Override
        public void log(String readerName, LogBase6bInfo logBase6bInfo) {
          if (logBase6bInfo.getResult() == 0) {
            // For 6b, area 0 queues the TID and any other value queues user data, matching the
            // area readTag6B sets on the message.
            if (area == 0) {
              queue.offer(new String[]{logBase6bInfo.getTid()});
            } else {
              queue.offer(new String[]{logBase6bInfo.getUserdata()});
            }
          }
        }
      };
      client.onTag6bOver = new HandlerTag6bOver() {
        @Override
        public void log(String readerName, LogBase6bOver logBase6bOver) {
          Log.e("LogBase6bOver", "LogBase6bOver");
          synchronized (singleLock) {
            singleOver = true;
            singleLock.notify();
          }
        }
      };
    } else if (rfidProtocol == 3) {
      client.onTagGJbLog = new HandlerTagGJbLog() {
        @Override
        public void log(String readerName, LogBaseGJbInfo logBaseGJbInfo) {
          if (logBaseGJbInfo.getResult() == 0) {
            // GJb numbers its areas differently from Epc: 0 TID, 1 EPC, 2 user data.
            switch (area) {
              case 0:
                queue.offer(new String[]{logBaseGJbInfo.getTid()});
                break;
              case 1:
                queue.offer(new String[]{logBaseGJbInfo.getEpc()});
                break;
              case 2:
                queue.offer(new String[]{logBaseGJbInfo.getUserdata()});
                break;
            }
          }
        }
      };
      client.onTagGJbOver = new HandlerTagGJbOver() {
        @Override
        public void log(String readerName, LogBaseGJbOver logBaseGJbOver) {
          Log.e("LogBaseGJbOver", "LogBaseGJbOver");
          synchronized (singleLock) {
            singleOver = true;
            singleLock.notify();
          }
        }
      };
    } else if (rfidProtocol == 1) {
      client.onTagGbLog = new HandlerTagGbLog() {
        @Override
        public void log(String readerName, LogBaseGbInfo logBaseGbInfo) {
          if (logBaseGbInfo.getResult() == 0) {
            // Gb treats every area of 2 or more as user data, which matches readTagGB mapping
            // those areas onto user-data sections.
            switch (area) {
              case 0:
                queue.offer(new String[]{logBaseGbInfo.getTid()});
                break;
              case 1:
                queue.offer(new String[]{logBaseGbInfo.getEpc()});
                break;
              default:
                queue.offer(new String[]{logBaseGbInfo.getUserdata()});
                break;
            }
          }
        }
      };
      client.onTagGbOver = new HandlerTagGbOver() {
        @Override
        public void log(String readerName, LogBaseGbOver logBaseGbOver) {
          Log.e("LogBaseGbOver", "LogBaseGbOver");
          synchronized (singleLock) {
            singleOver = true;
            singleLock.notify();
          }
        }
      };
    }
  }

  /**
   * Installs both Epc and 6b handlers no matter what rfidProtocol is, because a hybrid inventory
   * reports both kinds of tag. Rows are {"6C" or "6B", TID, EPC, user data}, four elements instead
   * of three.
   */
  public void call6BAnd6CTagEvent() {
    client.onTagEpcLog = new HandlerTagEpcLog() {
      @Override
      public void log(String readerName, LogBaseEpcInfo logBaseEpcInfo) {
        if (logBaseEpcInfo.getResult() == 0) {
          queue.offer(new String[]{
              "6C",
              logBaseEpcInfo.getTid(),
              logBaseEpcInfo.getEpc(),
              logBaseEpcInfo.getUserdata()
          });
        }
      }
    };
    client.onTag6bLog = new HandlerTag6bLog() {
      @Override
      public void log(String readerName, LogBase6bInfo logBase6bInfo) {
        if (logBase6bInfo.getResult() == 0) {
          // 6B rows put an empty string where 6C rows hold the EPC, which keeps the column
          // positions the same.
          queue.offer(new String[]{"6B", logBase6bInfo.getTid(), "", logBase6bInfo.getUserdata()});
        }
      }
    };
  }

  @Override
  public int powerGet() {
    // Reads the power map and returns the value stored under key 1, the only key powerSet writes;
    // it returns -1 on a failed query.
    MsgBaseGetPower msg = new MsgBaseGetPower();
    client.sendSynMsg(msg);
    return msg.getRtCode() == 0
        ? msg.getDicPower().get(1)
        : -1;
  }

  @Override
  public boolean powerSet(int power) {
    MsgBaseSetPower msg = new MsgBaseSetPower();
    // Only key 1 is written, so just that one power entry changes.
    Hashtable<Integer, Integer> hashtable = new Hashtable<>();
    hashtable.put(1, power);
    msg.setDicPower(hashtable);
    client.sendSynMsg(msg);
    return msg.getRtCode() == 0;
  }

  @Override
  public boolean frequencyModeSet(int freMode) {
    // Maps API modes to reader index values: 0 to 1, 1 to 0, 2 to 4 and 3 to 3. Other modes set no
    // index, but the message is still sent and its return code decides the result.
    MsgBaseSetFreqRange msg = new MsgBaseSetFreqRange();
    switch (freMode) {
      case 0:
        msg.setFreqRangeIndex(1);
        break;
      case 1:
        msg.setFreqRangeIndex(0);
        break;
      case 2:
        msg.setFreqRangeIndex(4);
        break;
      case 3:
        msg.setFreqRangeIndex(3);
        break;
      default:
        break;
    }
    client.sendSynMsg(msg);
    return msg.getRtCode() == 0;
  }

  @Override
  public int frequencyModeGet() {
    MsgBaseGetFreqRange msg = new MsgBaseGetFreqRange();
    client.sendSynMsg(msg);
    int freqRangeIndex = msg.getFreqRangeIndex();
    // The inverse of frequencyModeSet: index 0 gives 1, 1 gives 0, 4 gives 2, and any other index
    // such as 3 comes back unchanged; a failed query gives -1.
    return msg.getRtCode() != 0
        ? -1
        : freqRangeIndex == 0
            ? 1
            : freqRangeIndex == 1
                ? 0
                : freqRangeIndex == 4
                    ? 2
                    : freqRangeIndex;
  }

  @Override
  public int frequencyModeGetNotFixedFreq() {
    // There is no separate unfixed-frequency query, so this returns the same value as
    // frequencyModeGet.
    return frequencyModeGet();
  }

  @Override
  public boolean startInventoryTag() {
    // Clearing first means readTagFromBuffer only returns rows from this inventory, and the
    // handlers are in place before the start command goes out.
    queue.clear();
    this.callTagEvent();
    if (rfidProtocol == 0) {
      MsgBaseInventoryEpc msg = new MsgBaseInventoryEpc();
      // Every command in this class enables the same antenna mask, 0x01L, with only bit 0 set.
      msg.setAntennaEnable(0x01L);
      // Inventory mode 1 is used for continuous scanning, while the single reads send mode 0 and
      // wait for the over event.
      msg.setInventoryMode(1);
      // Attaches the parameters that readTagModeSet stored, so that method has to run first;
      // otherwise these fields are still null.
      switch (readTagMode) {
        case 1:
          msg.setReadTid(readTid);
          break;
        case 2:
          msg.setReadUserdata(readUserdata);
          break;
        case 3:
          msg.setReadTid(readTid);
          msg.setReadUserdata(readUserdata);
          break;
        case 4:
          msg.setReadTid(readTid);
          msg.setReadReserved(readReserved);
          break;
        case 5:
          msg.setReadReserved(readReserved);
          break;
        default:
          break;
      }
      if (fasTidMode) {
        // FastID is added on top of any readTagMode choice, and callTagEvent then always puts the
        // TID in slot 0.
        msg.setParamFastId(new ParamFastId(1, 0));
      }
      if (readFilter != null) {
        msg.setFilter(readFilter);
      }
      client.sendSynMsg(msg);
      return msg.getRtCode() == 0;
    } else if (rfidProtocol == 2) {
      MsgBaseInventory6b msg = new MsgBaseInventory6b();
      msg.setAntennaEnable(0x01L);
      msg.setInventoryMode(1);
      // 6b uses fixed areas tied to readTagMode, and modes 1 and 2 both read 24 words of user data
      // starting at 0; startaddr and wordcnt from readTagModeSet are ignored here.
      if (readTagMode == 0) {
        msg.setArea(0);
      } else if (readTagMode == 1) {
        msg.setArea(1);
        msg.setReadUserdata(new Param6bReadUserdata(0, 24));
      } else if (readTagMode == 2) {
        msg.setArea(2);
        msg.setReadUserdata(new Param6bReadUserdata(0, 24));
      }
      client.sendSynMsg(msg);
      return msg.getRtCode() == 0;
    } else if (rfidProtocol == 3) {
      MsgBaseInventoryGJb msg = new MsgBaseInventoryGJb();
      msg.setAntennaEnable(0x01L);
      msg.setInventoryMode(1);
      // GJb and Gb use fixed lengths: a 6-word TID, and user data of 12 words (GJb) or 6 words
      // (Gb, section 0).
      switch (readTagMode) {
        case 1:
          msg.setReadTid(new ParamEpcReadTid(0, 6));
          break;
        case 2:
          msg.setReadUserdata(new ParamEpcReadUserdata(0, 12));
          break;
        default:
          break;
      }
      if (readFilter != null) {
        msg.setFilter(readFilter);
      }
      client.sendSynMsg(msg);
      return msg.getRtCode() == 0;
    } else if (rfidProtocol == 1) {
      MsgBaseInventoryGb msg = new MsgBaseInventoryGb();
      msg.setAntennaEnable(0x01L);
      msg.setInventoryMode(1);
      switch (readTagMode) {
        case 1:
          msg.setReadTid(new ParamEpcReadTid(0, 6));
          break;
        case 2:
          msg.setReadUserdata(new ParamGbReadUserdata(0, 0, 6));
          break;
        default:
          break;
      }
      if (readFilter != null) {
        msg.setFilter(readFilter);
      }
      client.sendSynMsg(msg);
      return msg.getRtCode() == 0;
    }
    // Only reachable if rfidProtocol held a value outside 0 to 3.
    return false;
  }

  @Override
  public boolean stopInventory() {
    // One stop message is sent whatever inventory is running; queued rows stay available to
    // readTagFromBuffer.
    MsgBaseStop msg = new MsgBaseStop();
    this.client.sendSynMsg(msg);
    return msg.getRtCode() == 0;
  }

  @Override
  public boolean inventoryISO6BAnd6CTag(boolean isUser, int start, int len) {
    // Hybrid inventories are started without regard to rfidProtocol and always read a 6-word TID
    // from 6C tags; the start and len values apply to both tag kinds only when isUser is true.
    queue.clear();
    this.call6BAnd6CTagEvent();
    MsgBaseInventoryHybrid msg = new MsgBaseInventoryHybrid();
    msg.setAntennaEnable(0x01L);
    msg.setInventoryMode(1);
    HybridEpcParam hybridEpcParam = new HybridEpcParam();
    hybridEpcParam.setReadTid(new ParamEpcReadTid(0, 6));
    if (isUser) {
      hybridEpcParam.setReadUserdata(new ParamEpcReadUserdata(start, len));
    }
    msg.setHybridEpcParam(hybridEpcParam);
    Hybrid6bParam hybrid6bParam = new Hybrid6bParam();
    // Area 0 means 6B tags report their TID, and user data is added only on request.
    hybrid6bParam.setArea(0);
    if (isUser) {
      hybrid6bParam.setReadUserdata(new Param6bReadUserdata(start, len));
    }
    msg.setHybrid6bParam(hybrid6bParam);
    client.sendSynMsg(msg);
    return msg.getRtCode() == 0;
  }

  /**
   * setBaud and the gen2 and firmware methods that follow are not supported by this reader; they
   * return false, 0 or null without sending anything.
   */
  @Override
  public boolean setBaud(int baud) {
    return false;
  }

  @Override
  public boolean setGen2Decode(int mode) {
    return false;
  }

  @Override
  public int getGen2Decode() {
    return 0;
  }

  @Override
  public boolean setGen2Target(int mode) {
    return false;
  }

  @Override
  public int getGen2Target() {
    return 0;
  }

  /**
   * Returns null once the queue is empty, so callers keep polling until they get null.
   */
  @Override
  public String[] readTagFromBuffer() {
    return queue.poll();
  }

  @Override
  public boolean filterSet(int bank, int ptr, int cnt, String data, int save) {
    // Passing bank, ptr and cnt all as 0 clears the filter; save is never used, and the method
    // always returns true because nothing is sent until the next inventory.
    if (bank == 0 && ptr == 0 && cnt == 0) {
      this.readFilter = null;
    } else {
      this.readFilter = new ParamEpcFilter();
      this.readFilter.setArea(bank);
      this.readFilter.setBitStart(ptr);
      this.readFilter.setBitLength(cnt);
      this.readFilter.setHexData(data);
    }
    return true;
  }

  @Override
  public boolean lockMen(String accessPwd, int bank, int ptr, int cnt, String data, int bank1,
      int locktype) {
    // Writes the access password into reserved bank word 2 first, then locks bank1 with that
    // password; the lock is only sent if the write returned 0.
    MsgBaseWriteEpc writePass = new MsgBaseWriteEpc();
    writePass.setAntennaEnable(0x01L);
    writePass.setArea(0);
    writePass.setStart(2);
    ParamEpcFilter filter = new ParamEpcFilter(bank, ptr, cnt, data);
    // bank 0 means no filter, so the first tag to answer is the one written and locked.
    if (bank != 0) {
      writePass.setFilter(filter);
    }
    writePass.setHexWriteData(accessPwd);
    client.sendSynMsg(writePass);
    Log.e("lockPass", writePass.getRtCode() + "-->" + writePass.getRtMsg());
    if (writePass.getRtCode() == 0) {
      MsgBaseLockEpc lockEpc = new MsgBaseLockEpc();
      lockEpc.setAntennaEnable(0x01L);
      lockEpc.setArea(bank1);
      // locktype 0 gives mode 1, 1 gives mode 3, and any other value falls back to mode 1.
      lockEpc.setMode(
          locktype == 0
              ? 1
              : locktype == 1
                  ? 3
                  : 1
      );
      if (bank != 0) {
        lockEpc.setFilter(filter);
      }
      lockEpc.setHexPassword(accessPwd);
      client.sendSynMsg(lockEpc);
      Log.e("lock", lockEpc.getRtCode() + "-->" + lockEpc.getRtMsg());
      return lockEpc.getRtCode() == 0;
    }
    return false;
  }

  @Override
  public boolean unlockMen(String accessPwd, int bank, int ptr, int cnt, String data, int bank1,
      int locktype) {
    MsgBaseLockEpc msg = new MsgBaseLockEpc();
    msg.setAntennaEnable(0x01L);
    // The mirror of lockMen: locktype 0 gives mode 0, 1 gives mode 2, and anything else gives 0.
    // The password is not written again first.
    msg.setMode(
        locktype == 0
            ? 0
            : locktype == 1
                ? 2
                : 0
    );
    msg.setArea(bank1);
    if (bank != 0) {
      msg.setFilter(new ParamEpcFilter(bank, ptr, cnt, data));
    }
    msg.setHexPassword(accessPwd);
    client.sendSynMsg(msg);
    Log.e("unLock", msg.getRtCode() + "-->" + msg.getRtMsg());
    return msg.getRtCode() == 0;
  }

  @Override
  public boolean writeDataToEpc(String accessPwd, int ptr, int cnt, String data) {
    // Writes to the EPC bank (area 1) starting at word ptr with cnt words of data.
    MsgBaseWriteEpc msg = new MsgBaseWriteEpc();
    msg.setAntennaEnable(0x01L);
    msg.setArea(1);
    msg.setStart(ptr);
    msg.setHexPassword(accessPwd);
    // Gen2 keeps the PC word at word 1 of the EPC bank, so a write that starts there is prefixed
    // with a PC that carries the new length cnt.
    String pc = ptr == 1 ? this.getPc(cnt) : "";
    // cnt words are cnt*4 hex characters; shorter data has '0' appended on the right. For example
    // cnt 6 and "ABCD" gives "ABCD" followed by twenty '0's.
    msg.setHexWriteData(pc + padLeft(data, cnt * 4, '0'));
    client.sendSynMsg(msg);
    Log.e("writeEpc", msg.getRtCode() + "-->" + msg.getRtMsg());
    return msg.getRtCode() == 0;
  }

  @Override
  public boolean writeTag(String accessPwd, int bank, int ptr, int len, String data, int bank1,
      int ptr1, int len1, String data1) {
    MsgBaseWriteEpc msg = new MsgBaseWriteEpc();
    msg.setAntennaEnable(0x01L);
    msg.setHexPassword(accessPwd);
    if (bank != 0) {
      msg.setFilter(new ParamEpcFilter(bank, ptr, len, data));
    }
    msg.setArea(bank1);
    msg.setStart(ptr1);
    // Only a write to bank 1 at word 1 gets the PC prefix; every other target is just padded to
    // len1 words.
    if (bank1 == 1 && ptr1 == 1) {
      String pc = this.getPc(len1);
      msg.setHexWriteData(pc + padLeft(data1, len1 * 4, '0'));
    } else {
      msg.setHexWriteData(padLeft(data1, len1 * 4, '0'));
    }
    client.sendSynMsg(msg);
    Log.e("writeTag", msg.getRtCode() + "-->" + msg.getRtMsg());
    return msg.getRtCode() == 0;
  }

  @Override
  public String readTag(String accessPwd, int bank, int ptr, int len, String data, int bank1,
      int ptr1, int len1) {
    queue.clear();
    // Handlers follow rfidProtocol while the message is always an Epc inventory, so the reply
    // reaches the queue through the Epc handlers only when the protocol is 0.
    this.callSingleTagEvent(bank1);
    MsgBaseInventoryEpc msg = new MsgBaseInventoryEpc();
    msg.setAntennaEnable(0x01L);
    msg.setHexPassword(accessPwd);
    if (bank != 0) {
      msg.setFilter(new ParamEpcFilter(bank, ptr, len, data));
    }
    // Only the requested bank is read, from word ptr1 for len1 words; banks outside 0 to 3 attach
    // no read parameter.
    switch (bank1) {
      case 0:
        msg.setReadReserved(new ParamEpcReadReserved(ptr1, len1));
        break;
      case 1:
        msg.setReadEpc(new ParamEpcReadEpc(ptr1, len1));
        break;
      case 2:
        msg.setReadTid(new ParamEpcReadTid(ptr1, len1));
        break;
      case 3:
        msg.setReadUserdata(new ParamEpcReadUserdata(ptr1, len1));
        break;
      default:
        break;
    }
    // Mode 0 makes this a single inventory that ends with the over event that wakes the wait
    // below.
    msg.setInventoryMode(0);
    client.sendSynMsg(msg);
    if (msg.getRtCode() != 0) {
      return null;
    } else {
      // Wait for the "over" callback, at most 2 s
      synchronized (singleLock) {
        try {
          // The deadline is fixed before the loop, so wakeups from other causes only wait out the
          // time that is left, and the wait never goes past 2 s.
          long end = System.currentTimeMillis() + 2000L;
          while (!singleOver && System.currentTimeMillis() < end) {
            // Math.max keeps the timeout at 1 ms or more, because wait(0) would block with no time
            // limit.
            singleLock.wait(Math.max(1L, end - System.currentTimeMillis()));
          }
        } catch (InterruptedException e) {
          // An interrupt is rethrown unchecked, so the caller gets an exception instead of null.
          throw new RuntimeException(e);
        }
      }
      // Only the first queued row is used; if several tags answered, the rest are left in the
      // queue until the next clear. A timeout with nothing queued returns null.
      String[] poll = queue.poll();
      return poll == null ? null : poll[0];
    }
  }

  @Override
  public boolean killTag(String killPwd, int bank, int ptr, int cnt, String data) {
    // Writes the kill password into reserved bank word 0, then sends the destroy command with the
    // same password and filter, but only after the write returned 0.
    MsgBaseWriteEpc writePass = new MsgBaseWriteEpc();
    writePass.setAntennaEnable(0x01L);
    writePass.setArea(0);
    writePass.setStart(0);
    ParamEpcFilter filter = new ParamEpcFilter(bank, ptr, cnt, data);
    if (bank != 0) {
      writePass.setFilter(filter);
    }
    writePass.setHexWriteData(killPwd);
    client.sendSynMsg(writePass);
    Log.e("killPass", writePass.getRtCode() + "-->" + writePass.getRtMsg());
    if (writePass.getRtCode() == 0) {
      MsgBaseDestroyEpc destroyEpc = new MsgBaseDestroyEpc();
      destroyEpc.setAntennaEnable(0x01L);
      if (bank != 0) {
        destroyEpc.setFilter(filter);
      }
      destroyEpc.setHexPassword(killPwd);
      client.sendSynMsg(destroyEpc);
      Log.e("destroy", destroyEpc.getRtCode() + "-->" + destroyEpc.getRtMsg());
      return destroyEpc.getRtCode() == 0;
    }
    return false;
  }

  @Override
  public String hardwareVerGet() {
    // The reader reports a single base version, which serves as both the hardware and the firmware
    // answer.
    return firmwareVerGet();
  }

  @Override
  public String firmwareVerGet() {
    MsgAppGetBaseVersion msg = new MsgAppGetBaseVersion();
    client.sendSynMsg(msg);
    // Returns null when the version query fails.
    return msg.getRtCode() == 0
        ? msg.getBaseVersions()
        : null;
  }

  @Override
  public boolean updateFirmware(String filePath, String fileName) {
    return false;
  }

  @Override
  public boolean readTagModeSet(int mode, int startaddr, int wordcnt, int ifSave) {
    // The mode is always stored, but its parameters are only built for protocol 0; the other
    // protocols use fixed lengths in startInventoryTag. ifSave is ignored.
    this.readTagMode = mode;
    if (rfidProtocol == 0) {
      switch (mode) {
        case 1:
          // The TID is always read from word 0 for 6 words, no matter what startaddr and wordcnt
          // are.
          readTid = new ParamEpcReadTid(0, 6);
          break;
        case 2:
          readUserdata = new ParamEpcReadUserdata(startaddr, wordcnt);
          break;
        case 3:
          readTid = new ParamEpcReadTid(0, 6);
          readUserdata = new ParamEpcReadUserdata(startaddr, wordcnt);
          break;
        case 4:
          readTid = new ParamEpcReadTid(0, 6);
          // A wordcnt of 0 for reserved reads becomes 4 words, so mode 4 or 5 with (0, 0) reads
          // reserved words 0 to 3.
          readReserved = new ParamEpcReadReserved(startaddr, wordcnt == 0 ? 4 : wordcnt);
          break;
        case 5:
          readReserved = new ParamEpcReadReserved(startaddr, wordcnt == 0 ? 4 : wordcnt);
          break;
        default:
          break;
      }
    }
    return true;
  }

  @Override
  public int readTagModeGet() {
    return readTagMode;
  }

  @Override
  public boolean sessionModeSet(int sessionValue) {
    // Reads the baseband settings first and returns true without writing when the session already
    // matches, which saves a set command.
    MsgBaseGetBaseband getBaseband = new MsgBaseGetBaseband();
    client.sendSynMsg(getBaseband);
    if (getBaseband.getRtCode() != 0) {
      return false;
    }
    if (getBaseband.getSession() == sessionValue) {
      return true;
    }
    MsgBaseSetBaseband msg = new MsgBaseSetBaseband();
    msg.setSession(sessionValue);
    client.sendSynMsg(msg);
    return msg.getRtCode() == 0;
  }

  @Override
  public int sessionModeGet() {
    // Returns the session from the baseband query, or -1 if the query fails.
    MsgBaseGetBaseband getBaseband = new MsgBaseGetBaseband();
    client.sendSynMsg(getBaseband);
    if (getBaseband.getRtCode() != 0) {
      return -1;
    } else {
      return getBaseband.getSession();
    }
  }

  @Override
  public boolean inventoryModelSet(int mode, boolean save) {
    MsgBaseSetBaseband msg = new MsgBaseSetBaseband();
    // Mode 0 sends Q value 0, mode 1 sends 4, and any other mode sends -1, which the reader
    // decides to accept or reject.
    msg.setqValue(
        mode == 0
            ? 0
            : mode == 1
                ? 4
                : -1
    );
    client.sendSynMsg(msg);
    return msg.getRtCode() == 0;
  }

  @Override
  public int inventoryModelGet() {
    MsgBaseGetBaseband msg = new MsgBaseGetBaseband();
    client.sendSynMsg(msg);
    int q = msg.getqValue();
    // Only Q values 0 and 4 map back to a mode; any other value, or a failed query, comes out
    // as -1.
    if (msg.getRtCode() != 0) {
      return -1;
    }
    return q == 0
        ? 0
        : q == 4
            ? 1
            : -1;
  }

  @Override
  public boolean slrInventoryModeSet(int mode) {
    return false;
  }

  @Override
  public int slrInventoryModelGet() {
    return 0;
  }

  @Override
  public String getUHFModuleType() {
    return UHFModuleType.GX_MODULE.name();
  }

  @Override
  public boolean inventoryWaitTime_Set(int scanTime, int waitTime, boolean save) {
    // Always switches auto dormancy on, with waitTime as the free time and scanTime as the read
    // time; save is ignored.
    MsgBaseSetAutoDormancy msg = new MsgBaseSetAutoDormancy();
    msg.setOnOff(1);
    msg.setFreeTime(waitTime);
    // A negative scanTime is sent as Integer.MIN_VALUE, which inventoryWaitTime_Get reports back
    // as -1.
    msg.setReadTime(scanTime < 0 ? Integer.MIN_VALUE : scanTime);
    client.sendSynMsg(msg);
    return msg.getRtCode() == 0;
  }

  @Override
  public int[] inventoryWaitTime_Get() {
    MsgBaseGetAutoDormancy msg = new MsgBaseGetAutoDormancy();
    client.sendSynMsg(msg);
    if (msg.getRtCode() != 0) {
      return null;
    }
    // Returns {read time, free time}; any negative read time comes back as -1.
    return new int[]{
        msg.getReadTime() < 0 ? -1 : msg.getReadTime(),
        msg.getFreeTime()
    };
  }

  @Override
  public int frequenceRange_Set(int save, int num, int[] freqlist, int frequency) {
    // Sends an explicit, non-automatic list of frequency indices taken from every entry of
    // freqlist. num and frequency are not used, and save is passed on as the power-down save flag.
    MsgBaseSetFrequency msg = new MsgBaseSetFrequency();
    msg.setAutomatically(false);
    List<Integer> listFreqCursor = new ArrayList<>();
    for (int k = 0; k < freqlist.length; k++) {
      listFreqCursor.add(freqlist[k]);
    }
    msg.setListFreqCursor(listFreqCursor);
    msg.setPowerDownSave(save);
    client.sendSynMsg(msg);
    Log.e("SetFrequency", msg.getRtCode() + "-->" + msg.getRtMsg());
    // Returns 1 on success and -1 on failure instead of a boolean.
    return msg.getRtCode() == 0 ? 1 : -1;
  }

  @Override
  public int[] frequenceRange_Get() {
    MsgBaseGetFrequency msg = new MsgBaseGetFrequency();
    client.sendSynMsg(msg);
    // The list size is read before the return code is checked, and a failed query returns null
    // instead of the array.
    int size = msg.getListFreqCursor().size();
    int[] result = new int[size];
    if (msg.getRtCode() == 0) {
      for (int k = 0; k < size; k++) {
        result[k] = msg.getListFreqCursor().get(k);
      }
    }
    return msg.getRtCode() == 0 ? result : null;
  }

  @Override
  public String getLibVer() {
    return "1.4.03";
  }

  @Override
  public int getRFIDProtocolStandard() {
    return rfidProtocol;
  }

  @Override
  public boolean setRFIDProtocolStandard(int RFIDProtocolStandard) {
    // Values outside 0 to 3 are rejected and leave the current protocol as it was.
    if (RFIDProtocolStandard >= 0 && RFIDProtocolStandard <= 3) {
      this.rfidProtocol = RFIDProtocolStandard;
      return true;
    }
    return false;
  }

  @Override
  public boolean updateFirmwareRm(String filePath, String fileName) {
    return false;
  }

  @Override
  public boolean filterSetGB(int bank, String data) {
    return false;
  }

  @Override
  public boolean lockGBTag(String accessPwd, int bank, int ptr, int cnt, String data, int bank1, int cfg, int action) {
    return false;
  }

  @Override
  public boolean unlockGBTag(String accessPwd, int bank, int ptr, int cnt, String data, int bank1, int cfg, int action) {
    return false;
  }

  @Override
  public String readGBTag(String accessPwd, int bank, int ptr, int len, String data, int bank1, int ptr1, int len1) {
    return null;
  }

  @Override
  public boolean writeGBTag(String accessPwd, int bank, int ptr, int len, String data, int bank1, int ptr1, int len1,
      String data1) {
    return false;
  }

  @Override
  public boolean killGBTag(String killPwd, int bank, int ptr, int cnt, String data) {
    return false;
  }

  @Override
  public String getModuleTemp() {
    return null;
  }

  @Override
  public int getLossPower(int time) {
    return 0;
  }

  @Override
  public int[] getPowerCompensationr() {
    return new int[0];
  }

  @Override
  public boolean setPowerCompensationr(int sec1_start, int sec1_end, int sec1_value, int sec2_start, int sec2_end, int sec2_value) {
    return false;
  }

  @Override
  public boolean setWriteMode(int mode) {
    return false;
  }

  @Override
  public boolean setFasTidMode(int mode) {
    // Any positive mode turns FastID on and 0 or a negative one turns it off; this takes effect at
    // the next startInventoryTag.
    fasTidMode = mode > 0;
    return true;
  }

  @Override
  public boolean setTidRepetition(boolean repetition) {
    return false;
  }

  @Override
  public boolean powerTransmitted(int power) {
    return false;
  }

  @Override
  public boolean setQuickModeParams(int time, int num, int readTime, int sleepTime, int newTagNum) {
    return false;
  }

  @Override
  public boolean setReadWritePower(int readPower, int writePower) {
    return false;
  }

  @Override
  public int[] getReadWritePower() {
    return new int[0];
  }

  @Override
  public String readTag6B(int area, int start, int len, String matchTid) {
    // One-shot 6b read: area 0 reads the TID, and any positive area reads len user-data words from
    // start. matchTid, when given, picks out a single tag.
    queue.clear();
    this.callSingleTagEvent(area);
    MsgBaseInventory6b msg = new MsgBaseInventory6b();
    msg.setAntennaEnable(0x01L);
    msg.setInventoryMode(0);
    // The message area is only ever 0 or 2, the values the 6b inventory uses for TID-only and
    // user-data reads.
    msg.setArea(area == 0 ? 0 : 2);
    if (area > 0) {
      // Bad bounds return null before anything is sent, but the handlers have already been
      // replaced and the queue cleared by then.
      if (start < 0 || len <= 0) {
        return null;
      }
      msg.setReadUserdata(new Param6bReadUserdata(start, len));
    }

    if (!TextUtils.isEmpty(matchTid)) {
      msg.setHexMatchTid(matchTid);
    }
    client.sendSynMsg(msg);
    if (msg.getRtCode() != 0) {
      return null;
    } else {
      synchronized (singleLock) {
        try {
          long end = System.currentTimeMillis() + 2000L;
          while (!singleOver && System.currentTimeMillis() < end) {
            singleLock.wait(Math.max(1L, end - System.currentTimeMillis()));
          }
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
      }
      String[] poll = queue.poll();
      return poll == null ? null : poll[0];
    }
  }

  @Override
  public boolean writeTag6B(int start, String matchTid, String writeData) {
    // Writes hex data to a 6b tag starting at start; an empty matchTid sends the write with no
    // match, so the first tag to answer gets it.
    MsgBaseWrite6b msg = new MsgBaseWrite6b();
    msg.setAntennaEnable(0x01L);
    if (!TextUtils.isEmpty(matchTid)) {
      msg.setHexMatchTid(matchTid);
    }
    msg.setStart(start);
    // Empty or null data returns false and nothing is sent.
    if (!TextUtils.isEmpty(writeData)) {
      msg.setHexWriteData(writeData);
    } else {
      return false;
    }
    client.sendSynMsg(msg);
    Log.e("writeTag6B", msg.getRtCode() + "-->" + msg.getRtMsg());
    return msg.getRtCode() == 0;
  }

  @Override
  public boolean lockTag6B(int lockIndex, String matchTid) {
    MsgBaseLock6b msg = new MsgBaseLock6b();
    // A lock is only sent with a TID to match; an empty matchTid returns false at once.
    if (!TextUtils.isEmpty(matchTid)) {
      msg.setAntennaEnable(0x01L);
      msg.setHexMatchTid(matchTid);
      msg.setLockIndex(lockIndex);
      client.sendSynMsg(msg);
      Log.e("lockTag6B", msg.getRtCode() + "-->" + msg.getRtMsg());
      return msg.getRtCode() == 0;
    } else {
      return false;
    }
  }

  @Override
  public boolean checkLockTag6B(int lockIndex, String matchTid) {
    // The result only tells whether the query returned code 0; no lock-state field of the reply is
    // read.
    MsgBaseLock6bGet msg = new MsgBaseLock6bGet();
    msg.setAntennaEnable(0x01L);
    msg.setLockIndex(lockIndex);
    msg.setHexMatchTid(matchTid);
    client.sendSynMsg(msg);
    Log.e("lockTag6B", msg.getRtCode() + "-->" + msg.getRtMsg());
    return msg.getRtCode() == 0;
  }

  @Override
  public String readTagGJB(
      String password, int area, int start, int len, String data,
      int readArea, int readStart, int readLen
  ) {
    queue.clear();
    // One-shot GJb read; readArea 0 reads the TID and 2 reads user data, while 1 attaches no read
    // parameter and the callback then queues the EPC from the inventory reply.
    this.callSingleTagEvent(readArea);
    MsgBaseInventoryGJb msg = new MsgBaseInventoryGJb();
    msg.setAntennaEnable(0x01L);
    msg.setInventoryMode(0);
    // A filter is only added when start, len and data are all set; a filter starting at bit 0 is
    // therefore never applied.
    if (start != 0 && len != 0 && !TextUtils.isEmpty(data)) {
      msg.setFilter(new ParamEpcFilter(area, start, len, data));
    }
    if (readArea == 0) {
      msg.setReadTid(new ParamEpcReadTid(readStart, readLen));
    } else if (readArea == 2) {
      msg.setReadUserdata(new ParamEpcReadUserdata(readStart, readLen));
    }
    // The password is optional and only sent when it is not empty.
    if (!TextUtils.isEmpty(password)) {
      msg.setHexPassword(password);
    }
    client.sendSynMsg(msg);
    if (msg.getRtCode() != 0) {
      return null;
    } else {
      synchronized (singleLock) {
        try {
          long end = System.currentTimeMillis() + 2000L;
          while (!singleOver && System.currentTimeMillis() < end) {
            singleLock.wait(Math.max(1L, end - System.currentTimeMillis()));
          }
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
      }
      String[] poll = queue.poll();
      return poll == null ? null : poll[0];
    }
  }

  @Override
  public boolean writeTagGJB(
      String password, int area, int start, int len, String data,
      int writeArea, int writeStart, String writeData
  ) {
    MsgBaseWriteGJb msg = new MsgBaseWriteGJb();
    msg.setAntennaEnable(0x01L);
    // Area 0 is refused before sending, so GJb writes only go to areas 1 and up.
    if (writeArea == 0) {
      return false;
    }
    msg.setArea(writeArea);
    msg.setStart(writeStart);
    msg.setHexWriteData(writeData);
    if (start != 0 && len != 0 && !TextUtils.isEmpty(data)) {
      msg.setFilter(new ParamEpcFilter(area, start, len, data));
    }
    if (!TextUtils.isEmpty(password)) {
      msg.setHexPassword(password);
    }
    client.sendSynMsg(msg);
    Log.e("writeTagGJB", msg.getRtCode() + "-->" + msg.getRtMsg());
    return msg.getRtCode() == 0;
  }

  @Override
  public boolean lockTagGJB(String password, int area, int start, int len, String data,
      int lockArea, int lockType) {
    MsgBaseLockGJb msg = new MsgBaseLockGJb();
    msg.setAntennaEnable(0x01L);
    // Lock and kill use the same filter and password rules as the GJb read and write.
    if (start != 0 && len != 0 && !TextUtils.isEmpty(data)) {
      msg.setFilter(new ParamEpcFilter(area, start, len, data));
    }
    msg.setArea(lockArea);
    msg.setLockParam(lockType);
    if (!TextUtils.isEmpty(password)) {
      msg.setHexPassword(password);
    }
    client.sendSynMsg(msg);
    Log.e("lockTagGJB", msg.getRtCode() + "-->" + msg.getRtMsg());
    return msg.getRtCode() == 0;
  }

  @Override
  public boolean killTagGJB(String password, int area, int start, int len, String data) {
    // Destroys the GJb tag that matches the filter, or whichever tag answers when there is no
    // filter.
    MsgBaseDestroyGJb msg = new MsgBaseDestroyGJb();
    msg.setAntennaEnable(0x01L);
    if (start != 0 && len != 0 && !TextUtils.isEmpty(data)) {
      msg.setFilter(new ParamEpcFilter(area, start, len, data));
    }
    if (!TextUtils.isEmpty(password)) {
      msg.setHexPassword(password);
    }
    client.sendSynMsg(msg);
    Log.e("killTagGJB", msg.getRtCode() + "-->" + msg.getRtMsg());
    return msg.getRtCode() == 0;
  }

  @Override
  public String readTagGB(
      String password, int area, int start, int len, String data,
      int readArea, int readStart, int readLen
  ) {
    queue.clear();
    // One-shot Gb read; readArea 0 reads the TID, readArea 2 and up read user data, and 1 queues
    // the EPC from the reply.
    this.callSingleTagEvent(readArea);
    MsgBaseInventoryGb msg = new MsgBaseInventoryGb();
    msg.setAntennaEnable(0x01L);
    msg.setInventoryMode(0);
    if (start != 0 && len != 0 && !TextUtils.isEmpty(data)) {
      // API area numbers are turned into Gb area codes: 0 to 0x00, 1 to 0x10, 2 to 0x20, 3 to 0x30
      // and 4 to 0x31. Each value of 3 or more adds one to 0x30.
      msg.setFilter(new ParamEpcFilter(area < 3 ? 0x10 * area : 0x30 + area - 3, start, len, data));
    }
    if (readArea == 0) {
      msg.setReadTid(new ParamEpcReadTid(readStart, readLen));
    } else if (readArea >= 2) {
      // User-data areas are numbered from 2, so readArea 2 reads section 0 and readArea 3 reads
      // section 1.
      msg.setReadUserdata(new ParamGbReadUserdata(readArea - 2, readStart, readLen));
    }
    if (!TextUtils.isEmpty(password)) {
      msg.setHexPassword(password);
    }
    client.sendSynMsg(msg);
    if (msg.getRtCode() != 0) {
      return null;
    } else {
      synchronized (singleLock) {
        try {
          long end = System.currentTimeMillis() + 2000L;
          while (!singleOver && System.currentTimeMillis() < end) {
            singleLock.wait(Math.max(1L, end - System.currentTimeMillis()));
          }
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
      }
      String[] poll = queue.poll();
      return poll == null ? null : poll[0];
    }
  }

  @Override
  public boolean writeTagGB(String password, int area, int start, int len, String data,
      int writeArea, int writeStart, String writeData) {
    MsgBaseWriteGb msg = new MsgBaseWriteGb();
    msg.setAntennaEnable(0x01L);
    if (start != 0 && len != 0 && !TextUtils.isEmpty(data)) {
      msg.setFilter(new ParamEpcFilter(area < 3 ? 0x10 * area : 0x30 + area - 3, start, len, data));
    }
    if (!TextUtils.isEmpty(password)) {
      msg.setHexPassword(password);
    }
    msg.setStart(writeStart);
    msg.setHexWriteData(writeData);
    // The message is built before this check, but area 0 still returns false without sending.
    if (writeArea == 0) {
      return false;
    }
    // The write area uses the same code mapping as the filter, so writeArea 3 becomes 0x30.
    msg.setArea(writeArea < 3 ? 0x10 * writeArea : 0x30 + writeArea - 3);
    client.sendSynMsg(msg);
    Log.e("writeTagGB", msg.getRtCode() + "-->" + msg.getRtMsg());
    return msg.getRtCode() == 0;
  }

  @Override
  public boolean lockTagGB(String password, int area, int start, int len, String data,
      int lockArea, int lockType) {
    MsgBaseLockGb msg = new MsgBaseLockGb();
    msg.setAntennaEnable(0x01L);
    if (start != 0 && len != 0 && !TextUtils.isEmpty(data)) {
      msg.setFilter(new ParamEpcFilter(area < 3 ? 0x10 * area : 0x30 + area - 3, start, len, data));
    }
    if (!TextUtils.isEmpty(password)) {
      msg.setHexPassword(password);
    }
    // The lock area goes through the same mapping, and lockType is passed as the lock parameter
    // unchanged.
    msg.setArea(lockArea < 3 ? 0x10 * lockArea : 0x30 + lockArea - 3);
    msg.setLockParam(lockType);
    client.sendSynMsg(msg);
    Log.e("lockTagGB", msg.getRtCode() + "-->" + msg.getRtMsg());
    return msg.getRtCode() == 0;
  }

  @Override
  public boolean killTagGB(String password, int area, int start, int len, String data) {
    // Destroys the Gb tag matching the mapped filter, or whichever tag answers when there is no
    // filter.
    MsgBaseDestroyGb msg = new MsgBaseDestroyGb();
    msg.setAntennaEnable(0x01L);
    if (start != 0 && len != 0 && !TextUtils.isEmpty(data)) {
      msg.setFilter(new ParamEpcFilter(area < 3 ? 0x10 * area : 0x30 + area - 3, start, len, data));
    }
    if (!TextUtils.isEmpty(password)) {
      msg.setHexPassword(password);
    }
    client.sendSynMsg(msg);
    Log.e("killTagGB", msg.getRtCode() + "-->" + msg.getRtMsg());
    return msg.getRtCode() == 0;
  }

  /**
   * Returns src unchanged when it already has len characters or more; otherwise it copies src and
   * fills the rest on the right with ch, so "AB" with len 4 and '0' becomes "AB00".
   */
  private String padLeft(String src, int len, char ch) {
    int diff = len - src.length();
    if (diff <= 0) {
      return src;
    }
    char[] charr = new char[len];
    System.arraycopy(src.toCharArray(), 0, charr, 0, src.length());
    for (int i = src.length(); i < len; i++) {
      charr[i] = ch;
    }
    return new String(charr);
  }

  // Builds the 16-bit PC word with the EPC length (in words) in its top five bits
  private String getPc(int pcLen) {
    // The length shifted left by 11 lands in bits 15 to 11. For example 6 << 11 = 12288 = 0x3000,
    // and lengths above 31 don't fit in those five bits.
    int iPc = pcLen << 11;
    BitBuffer buffer = BitBuffer.allocateDynamic();
    buffer.put(iPc);
    // Skips the first 16 bits written, then reads two bytes of the value and hex-encodes them into
    // the four-character PC that writeDataToEpc and writeTag put in front of the data.
    buffer.position(16);
    byte[] pcBytes = new byte[2];
    buffer.get(pcBytes);
    return HexUtils.bytes2HexString(pcBytes);
  }
}
