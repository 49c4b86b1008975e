// Stand-in for the GX module maker's reader SDK (not served by any registry): the GX module behind the serial port, over sim.TagField.
package com.gg.reader.api.protocol.gx;

import com.gg.reader.api.dal.GClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import sim.SimTag;
import sim.TagException;
import sim.TagField;

/**
 * The module a GClient talks to: it keeps the reader's settings, carries out each message on the
 * simulated tag field and answers with a result code (0 success) and message. Inventories run on
 * the reader's own thread, which hands each tag and then the over event to the client's handlers.
 */
public final class GxModule {
  static final int OK = 0, NOT_OPEN = -1, PARAM = 1, NO_TAG = 2, PASSWORD = 3, LOCKED = 4,
      OVERRUN = 5, NOT_LOCKED = 6;
  /** Tag protocols, as filters and areas are numbered for them. */
  static final int EPC = 0, GB = 1, GJB = 3;
  /** Channels of each frequency range the module knows, by range index. */
  private static final int[] CHANNELS = {16, 16, 20, 50, 4};
  private static final String BASE_VERSION = "2.1.0.12";
  private static final long SINGLE_ROUND_MS = 30, ROUND_MS = 50;

  /** What the module answers when a message fails. */
  static final class Fail extends Exception {
    final int code;

    Fail(int code, String msg) {
      super(msg);
      this.code = code;
    }
  }

  private final GClient client;
  private final ExecutorService air = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "gx-reader");
    t.setDaemon(true);
    return t;
  });
  private String port;
  private Inventory running;

  final Hashtable<Integer, Integer> power = new Hashtable<>();
  int freqRangeIndex = 0;
  List<Integer> freqCursors = allChannels(0);
  int session = 0;
  int qValue = 4;
  volatile int dormancyOnOff = 0;
  volatile int readTime = 0;
  volatile int freeTime = 0;

  public GxModule(GClient client) {
    this.client = client;
    power.put(1, 30);
  }

  /** Opens "PORT:BAUD"; a port that is no device path or a missing or bad baud rate fails. */
  public synchronized boolean open(String portAndBaud) {
    close();
    int colon = portAndBaud == null ? -1 : portAndBaud.lastIndexOf(':');
    if (colon < 0 || !portAndBaud.startsWith("/dev/") || colon == "/dev/".length() - 1) {
      return false;
    }
    try {
      if (Integer.parseInt(portAndBaud.substring(colon + 1)) <= 0) {
        return false;
      }
    } catch (NumberFormatException e) {
      return false;
    }
    port = portAndBaud;
    return true;
  }

  /** Closes the port, ending a running inventory; false when it was not open. */
  public synchronized boolean close() {
    stopInventory();
    boolean was = port != null;
    port = null;
    return was;
  }

  /** Carries the message out and sets its result code and message. */
  public void send(Message msg) {
    synchronized (this) {
      if (port == null) {
        msg.answer(NOT_OPEN, "Port not open");
        return;
      }
      try {
        msg.run(this);
        msg.answer(OK, "Success");
      } catch (Fail f) {
        msg.answer(f.code, f.getMessage());
      } catch (TagException e) {
        msg.answer(code(e), e.getMessage());
      }
    }
  }

  static int code(TagException e) {
    switch (e.reason) {
      case NO_TAG:
        return NO_TAG;
      case WRONG_PASSWORD:
        return PASSWORD;
      case LOCKED:
        return LOCKED;
      case OVERRUN:
        return OVERRUN;
      default:
        return PARAM;
    }
  }

  static List<Integer> allChannels(int rangeIndex) {
    List<Integer> list = new ArrayList<>();
    for (int i = 0; i < CHANNELS[rangeIndex]; i++) {
      list.add(i);
    }
    return list;
  }

  static void check(boolean ok, String what) throws Fail {
    if (!ok) {
      throw new Fail(PARAM, "Parameter error: " + what);
    }
  }

  static int channels(int rangeIndex) {
    return rangeIndex >= 0 && rangeIndex < CHANNELS.length ? CHANNELS[rangeIndex] : 0;
  }

  String version() {
    return BASE_VERSION;
  }

  /** The module has one antenna, antenna 1. */
  static void antenna(long antennaEnable) throws Fail {
    check(antennaEnable == 1L, "antenna");
  }

  static void password(String hex) throws Fail {
    check(hex == null || hex.matches("[0-9A-Fa-f]{0,8}"), "password");
  }

  static void hexMatch(String hex) throws Fail {
    check(hex != null && !hex.isEmpty() && hex.matches("[0-9A-Fa-f]*"), "match TID");
  }

  /** The memory bank a filter or an access of the protocol's area number addresses. */
  static int bank(int protocol, int area) throws Fail {
    int[] codes = protocol == GB ? new int[]{0x20, 0x10, 0x00, 0x30}
        : protocol == GJB ? new int[]{-1, 1, 0, 2} : new int[]{0, 1, 2, 3};
    for (int bank = 0; bank < 4; bank++) {
      if (codes[bank] == area) {
        return bank;
      }
    }
    throw new Fail(PARAM, "Parameter error: area " + area);
  }

  /** The tag's lockable areas that hold a memory bank. */
  static int[] lockAreas(int bank) {
    return bank == SimTag.RESERVED ? new int[]{SimTag.AREA_KILL, SimTag.AREA_ACCESS}
        : new int[]{bank == SimTag.EPC ? SimTag.AREA_EPC : bank == SimTag.TID ? SimTag.AREA_TID : SimTag.AREA_USER};
  }

  /** The tags a filter selects: all live tags without one. */
  static List<SimTag> select(int protocol, ParamEpcFilter filter) throws Fail {
    if (filter == null) {
      return TagField.inventory();
    }
    int bank = bank(protocol, filter.area);
    check(protocol != EPC || bank != SimTag.RESERVED, "filter area");
    check(filter.hexData != null && filter.hexData.matches("[0-9A-Fa-f]+") && filter.bitStart >= 0
        && filter.bitLength > 0 && filter.bitLength <= filter.hexData.length() * 4, "filter");
    return TagField.select(bank, filter.bitStart, filter.hexData, filter.bitLength);
  }

  /** The tags a checked filter selects, as each inventory round finds them. */
  static List<SimTag> inField(int protocol, ParamEpcFilter filter) {
    try {
      return select(protocol, filter);
    } catch (Fail f) {
      return new ArrayList<>();
    }
  }

  /** The live tags with this 6B UID; all of them when it is empty. */
  static List<SimTag> in6BField(String matchTid) {
    List<SimTag> tags = new ArrayList<>();
    for (SimTag tag : TagField.inventory()) {
      if (matchTid == null || matchTid.isEmpty() || tag.uid6B().equalsIgnoreCase(matchTid)) {
        tags.add(tag);
      }
    }
    return tags;
  }

  /** The tag a single-tag operation takes: the first the filter selects. */
  static SimTag first(int protocol, ParamEpcFilter filter) throws Fail, TagException {
    List<SimTag> tags = select(protocol, filter);
    if (tags.isEmpty()) {
      throw new TagException(TagException.Reason.NO_TAG);
    }
    return tags.get(0);
  }

  /** Reads words of a bank; a count of 0 reads to the end of the bank. */
  static String read(SimTag tag, String pwd, int bank, int start, int len) throws TagException {
    if (len == 0) {
      int words = bank == SimTag.RESERVED ? 4 : bank == SimTag.EPC
          ? 2 + (Integer.parseInt(tag.pc(), 16) >>> 11)
          : (bank == SimTag.TID ? tag.tid() : tag.user()).length() / 4;
      len = words - start;
    }
    return tag.read(pwd, bank, start, len);
  }

  static void checkRange(int start, int len) throws Fail {
    check(start >= 0 && len >= 0, "read range");
  }

  /** Ends a continuous inventory and answers once its over event has gone out. */
  synchronized void stopInventory() {
    if (running != null) {
      running.stop();
      running = null;
    }
  }

  /** Starts an inventory: mode 0 one round, mode 1 rounds until stopped. */
  synchronized void inventory(int mode, Runnable round, Runnable over) throws Fail {
    check(mode == 0 || mode == 1, "inventory mode");
    stopInventory();
    Inventory inventory = new Inventory(mode == 1, round, over);
    if (mode == 1) {
      running = inventory;
    }
    air.execute(inventory);
  }

  GClient client() {
    return client;
  }

  String readerName() {
    return port;
  }

  private final class Inventory implements Runnable {
    private final boolean continuous;
    private final Runnable round;
    private final Runnable over;
    private final CountDownLatch done = new CountDownLatch(1);
    private Thread thread;
    private boolean stopped;

    Inventory(boolean continuous, Runnable round, Runnable over) {
      this.continuous = continuous;
      this.round = round;
      this.over = over;
    }

    void stop() {
      synchronized (this) {
        stopped = true;
        notifyAll();
      }
      try {
        if (Thread.currentThread() != thread) {
          done.await(1, TimeUnit.SECONDS);
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }

    /** Waits ms unless stopped; true while the inventory goes on. */
    private synchronized boolean pause(long ms) {
      long end = System.currentTimeMillis() + ms;
      try {
        for (long left = ms; !stopped && left > 0; left = end - System.currentTimeMillis()) {
          wait(left);
        }
      } catch (InterruptedException e) {
        stopped = true;
      }
      return !stopped;
    }

    @Override
    public void run() {
      thread = Thread.currentThread();
      try {
        inventory();
      } finally {
        done.countDown();
      }
    }

    private void inventory() {
      if (!continuous) {
        pause(SINGLE_ROUND_MS);
        round.run();
      } else {
        // With auto dormancy on, the module reads for readTime ms, then rests freeTime ms.
        long since = System.currentTimeMillis();
        while (pause(0)) {
          round.run();
          pause(ROUND_MS);
          if (dormancyOnOff == 1 && readTime > 0 && System.currentTimeMillis() - since >= readTime) {
            pause(freeTime);
            since = System.currentTimeMillis();
          }
        }
      }
      over.run();
    }
  }
}
