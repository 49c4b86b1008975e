// Stand-in for the UM module maker's reader SDK (not served by any registry): only the members our code calls.
package cn.com.example.rfid.driver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.Consumer;

import sim.SimTag;
import sim.TagException;
import sim.TagField;

/**
 * Serial-port implementation of {@link Driver}, talking to the UM module over the simulated tag
 * field ({@link TagField}). The module answers 1000 when the port opens (a port name and the
 * module's 115200 baud are needed), 0 when it closes, 1 for power, region, filter, FastID and
 * frequency settings, 1020 when inventory starts and 0 for tag read/write/lock/kill. It answers
 * -1000 when the port is not open or it refuses a parameter, and -1020 when a tag operation fails
 * (no tag matches, wrong password, locked memory, killed tag); a failed read gives null.
 * <p>
 * Tag operations take a match group (bank, word address, word count, hex data; a count of 0
 * matches every tag) and act on the first tag that matches. Lock areas are Gen2's: 0 kill
 * password, 1 access password, 2 EPC, 3 TID, 4 user; lock type 0 locks, 1 locks permanently;
 * unlock takes type 0.
 * <p>
 * Inventory rows ({@link #GetBufData}) are PC + EPC + extra + RSSI (4 hex digits, tenths of dBm,
 * two's complement) + antenna (2 hex digits); the extra is the TID when FastID is on or the read
 * mode is 1, and the TID followed by the user words of the read mode when it is 2. One inventory
 * round reads every live tag that the inventory filter matches, once per scan + wait time.
 * <p>
 * Settings given with save kept (and region) survive the module's power-up, which opening the port
 * stands for; others, and FastID, go back to what was last saved.
 */
public class RfidDriver implements Driver {
    public static final int OK_OPEN = 1000, OK = 0, OK_SET = 1, OK_INVENTORY = 1020;
    public static final int FAIL = -1000, FAIL_TAG = -1020;
    private static final int BAUD = 115200, ANTENNA = 1;
    private static final String HW_VERSION = "070100";
    private static final int[] REGIONS = {0x01, 0x02, 0x04, 0x08, 0x16, 0x32, 0xff};

    /** The module's settings: those in use and those saved in its flash. */
    private static final class Settings {
        int readPower = 30, writePower = 30;
        int region = 0x01;
        int[] freqTable = new int[0];
        int[] gen2 = {0x01, 0x00, 0x04, 0x05, 0x00, 0x01, 0x00, 0x00};
        int inventoryModel;
        int scanTime = 100, waitTime = 0;
        int readMode, readStart, readCount;
        int filterBank = 1, filterPtr, filterCount;
        String filterData = "";

        Settings copy() {
            Settings c = new Settings();
            c.readPower = readPower; c.writePower = writePower; c.region = region; c.freqTable = freqTable;
            c.gen2 = gen2.clone(); c.inventoryModel = inventoryModel; c.scanTime = scanTime; c.waitTime = waitTime;
            c.readMode = readMode; c.readStart = readStart; c.readCount = readCount;
            c.filterBank = filterBank; c.filterPtr = filterPtr; c.filterCount = filterCount; c.filterData = filterData;
            return c;
        }
    }

    private boolean open;
    private Settings cur = new Settings();
    private final Settings saved = new Settings();
    private boolean fastId;
    private String firmware = "010203";
    private boolean reading;
    private long nextRound, inventoryStart, inventoryMillis;
    private final Deque<String> buffer = new ArrayDeque<>();

    public RfidDriver() {
    }

    /** Opens the port: the module then runs with its saved settings and FastID off, as after its power-up. */
    @Override
    public synchronized int initRFID(String path, int baudrate) {
        if (path == null || path.isEmpty() || baudrate != BAUD) {
            return FAIL;
        }
        open = true;
        fastId = false;
        cur = saved.copy();
        return OK_OPEN;
    }

    @Override
    public synchronized int Close_Com() {
        if (!open) {
            return FAIL;
        }
        stopRead();
        open = false;
        return OK;
    }

    /** "{Ant1:read,write}" */
    @Override
    public synchronized String GetTxPower() {
        return open ? "{Ant" + ANTENNA + ":" + cur.readPower + "," + cur.writePower + "}" : String.valueOf(FAIL);
    }

    @Override
    public synchronized int SetTxPower(int readPower, int writePower, int antenna, int save) {
        if (!open || antenna != ANTENNA || !inRange(readPower, 0, 33) || !inRange(writePower, 0, 33)) {
            return FAIL;
        }
        apply(save != 0, st -> {
            st.readPower = readPower;
            st.writePower = writePower;
        });
        return OK_SET;
    }

    @Override
    public synchronized int SetRegion(int region) {
        if (!open || Arrays.stream(REGIONS).noneMatch(r -> r == region)) {
            return FAIL;
        }
        apply(true, st -> st.region = region);
        return OK_SET;
    }

    /** "0x" and the region code in two hex digits. */
    @Override
    public synchronized String getRegion() {
        return open ? String.format("0x%02X", cur.region) : String.valueOf(FAIL);
    }

    /** "{num=N;}f1,f2,..." with the fixed frequencies in kHz; N = 0 when the module hops over its region. */
    @Override
    public synchronized String GetFreqTable() {
        if (!open) {
            return String.valueOf(FAIL);
        }
        StringBuilder sb = new StringBuilder("{num=" + cur.freqTable.length + ";}");
        for (int i = 0; i < cur.freqTable.length; i++) {
            sb.append(i == 0 ? "" : ",").append(cur.freqTable[i]);
        }
        return sb.toString();
    }

    /** Takes the first num frequencies (kHz, 840000 to 960000) of the list. */
    @Override
    public synchronized int SetFreqTable(int save, int num, int[] freqList) {
        if (!open || freqList == null || num < 1 || num > freqList.length || num > 50) {
            return FAIL;
        }
        for (int i = 0; i < num; i++) {
            if (!inRange(freqList[i], 840000, 960000)) {
                return FAIL;
            }
        }
        int[] table = Arrays.copyOf(freqList, num);
        apply(save != 0, st -> st.freqTable = table);
        return OK_SET;
    }

    /** Mode 0: continuous inventory. */
    @Override
    public synchronized int readMore(int mode) {
        if (!open || mode != 0) {
            return FAIL;
        }
        if (!reading) {
            reading = true;
            inventoryStart = System.currentTimeMillis();
            nextRound = inventoryStart;
        }
        return OK_INVENTORY;
    }

    @Override
    public synchronized int stopRead() {
        if (!open) {
            return FAIL;
        }
        if (reading) {
            inventoryMillis += System.currentTimeMillis() - inventoryStart;
        }
        reading = false;
        buffer.clear();
        return OK;
    }

    /** The next buffered tag row; "" when none is waiting. */
    @Override
    public synchronized String GetBufData() {
        if (!open) {
            return String.valueOf(FAIL);
        }
        long now = System.currentTimeMillis();
        if (buffer.isEmpty() && reading && now >= nextRound) {
            nextRound = now + Math.max(cur.scanTime + cur.waitTime, 10);
            inventoryRound();
        }
        return buffer.isEmpty() ? "" : buffer.poll();
    }

    private void inventoryRound() {
        Settings st = cur;
        for (SimTag tag : TagField.select(st.filterBank, st.filterPtr * 16, st.filterData, st.filterCount * 16)) {
            StringBuilder extra = new StringBuilder();
            if (fastId || st.readMode >= 1) {
                extra.append(tag.tid());
            }
            if (st.readMode == 2) {
                try {
                    extra.append(tag.read("", SimTag.USER, st.readStart, st.readCount > 0 ? st.readCount : tag.user().length() / 4 - st.readStart));
                } catch (TagException e) {
                    continue; // the tag does not answer the read of its user memory
                }
            }
            buffer.add(tag.pc() + tag.epc() + extra + String.format("%04X%02X", (tag.rssi * 10) & 0xFFFF, ANTENNA));
        }
    }

    /** The inventory filter; a count of 0 or no data clears it. */
    @Override
    public synchronized int Set_Filter_Data(int bank, int ptr, int cnt, String data, int save) {
        if (!open || bank < 1 || bank > 3 || ptr < 0 || cnt < 0) {
            return FAIL;
        }
        boolean none = cnt == 0 || data == null || data.isEmpty();
        if (!none && (data.length() < cnt * 4 || !data.matches("[0-9A-Fa-f]+"))) {
            return FAIL;
        }
        apply(save != 0, st -> {
            st.filterBank = bank;
            st.filterPtr = ptr;
            st.filterCount = none ? 0 : cnt;
            st.filterData = none ? "" : data.substring(0, cnt * 4);
        });
        return OK_SET;
    }

    @Override
    public synchronized int Lock_Tag_Data(String accessPwd, int bank, int ptr, int cnt, String data, int lockBank, int lockType) {
        if (lockType != 0 && lockType != 1) {
            return FAIL;
        }
        return lock(accessPwd, bank, ptr, cnt, data, lockBank, lockType == 0 ? SimTag.LockState.LOCKED : SimTag.LockState.PERMA_LOCKED);
    }

    @Override
    public synchronized int unLock_Tag_Data(String accessPwd, int bank, int ptr, int cnt, String data, int lockBank, int lockType) {
        if (lockType != 0) {
            return FAIL;
        }
        return lock(accessPwd, bank, ptr, cnt, data, lockBank, SimTag.LockState.OPEN);
    }

    private int lock(String accessPwd, int bank, int ptr, int cnt, String data, int lockBank, SimTag.LockState state) {
        if (!open) {
            return FAIL;
        }
        try {
            match(bank, ptr, cnt, data).lock(accessPwd, lockBank, state);
            return OK;
        } catch (TagException e) {
            return FAIL_TAG;
        }
    }

    /** Writes len1 words of data1 at word ptr1 of bank1 of the tag that the first group matches. */
    @Override
    public synchronized int Write_Data_Tag(String accessPwd, int bank, int ptr, int len, String data,
                                           int bank1, int ptr1, int len1, String data1) {
        if (!open || data1 == null || len1 < 1 || data1.length() != len1 * 4) {
            return FAIL;
        }
        try {
            match(bank, ptr, len, data).write(accessPwd, bank1, ptr1, data1);
            return OK;
        } catch (TagException e) {
            return FAIL_TAG;
        }
    }

    /** The hex of len1 words at word ptr1 of bank1 of the tag that the first group matches; null on failure. */
    @Override
    public synchronized String Read_Data_Tag(String accessPwd, int bank, int ptr, int len, String data,
                                             int bank1, int ptr1, int len1) {
        if (!open) {
            return null;
        }
        try {
            return match(bank, ptr, len, data).read(accessPwd, bank1, ptr1, len1);
        } catch (TagException e) {
            return null;
        }
    }

    @Override
    public synchronized int Kill_Tag(String killPwd, int bank, int ptr, int cnt, String data) {
        if (!open) {
            return FAIL;
        }
        try {
            match(bank, ptr, cnt, data).kill(killPwd);
            return OK;
        } catch (TagException e) {
            return FAIL_TAG;
        }
    }

    private static SimTag match(int bank, int ptr, int cnt, String data) throws TagException {
        if (cnt < 0 || ptr < 0) {
            throw new TagException(TagException.Reason.BAD_DATA);
        }
        return TagField.first(bank, ptr * 16, cnt == 0 ? "" : data, cnt * 16);
    }

    /** Three version bytes in hex. */
    @Override
    public synchronized String readUM7hwOnce() {
        return open ? HW_VERSION : String.valueOf(FAIL);
    }

    @Override
    public synchronized String readUM7fwOnce() {
        return open ? firmware : String.valueOf(FAIL);
    }

    /** Loads the firmware image filePath/fileName; its first three bytes are its version. Answers 1 when done. */
    @Override
    public synchronized int Down_LoadFw(String filePath, String fileName) {
        if (!open || filePath == null || fileName == null || reading) {
            return FAIL;
        }
        byte[] image;
        try {
            image = Files.readAllBytes(new File(filePath, fileName).toPath());
        } catch (IOException e) {
            return FAIL;
        }
        if (image.length < 3) {
            return FAIL;
        }
        firmware = String.format("%02X%02X%02X", image[0] & 0xFF, image[1] & 0xFF, image[2] & 0xFF);
        return 1;
    }

    /** Mode 0: EPC; 1: EPC and TID; 2: EPC, TID and wordCnt (up to 32; 0: to the bank's end) user words from startAddr. */
    @Override
    public synchronized boolean Read_Tag_Mode_Set(int mode, int startAddr, int wordCnt, int save) {
        if (!open || mode < 0 || mode > 2 || (mode == 2 && (startAddr < 0 || !inRange(wordCnt, 0, 32)))) {
            return false;
        }
        apply(save != 0, st -> {
            st.readMode = mode;
            st.readStart = startAddr;
            st.readCount = wordCnt;
        });
        return true;
    }

    /** The read mode in decimal. */
    @Override
    public synchronized String Read_Tag_Mode_Get() {
        return String.valueOf(open ? cur.readMode : FAIL);
    }

    /** The 8 Gen2 parameter bytes in hex; bits 4-5 of byte 3 are the session. */
    @Override
    public synchronized String GetGen2Para() {
        if (!open) {
            return String.valueOf(FAIL);
        }
        StringBuilder sb = new StringBuilder();
        for (int b : cur.gen2) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** Takes the first 8 bytes; answers 1. */
    @Override
    public synchronized int SetGen2Para(int save, int[] gen2) {
        if (!open || gen2 == null || gen2.length < 8) {
            return FAIL;
        }
        for (int i = 0; i < 8; i++) {
            if (!inRange(gen2[i], 0, 255)) {
                return FAIL;
            }
        }
        apply(save != 0, st -> st.gen2 = Arrays.copyOf(gen2, 8));
        return OK_SET;
    }

    /** Mode 0: standard; 1: low-frequency link mode. */
    @Override
    public synchronized boolean Inventory_Model_Set(int mode, boolean save) {
        if (!open || (mode != 0 && mode != 1)) {
            return false;
        }
        apply(save, st -> st.inventoryModel = mode);
        return true;
    }

    @Override
    public synchronized int Inventory_Model_Get() {
        return open ? cur.inventoryModel : FAIL;
    }

    /** Scan (1 to 65535 ms) and wait (0 to 65535 ms) time of each inventory round. */
    @Override
    public synchronized boolean ScanWaitTime_Set(int scanTime, int waitTime, boolean save) {
        if (!open || !inRange(scanTime, 1, 0xFFFF) || !inRange(waitTime, 0, 0xFFFF)) {
            return false;
        }
        apply(save, st -> {
            st.scanTime = scanTime;
            st.waitTime = waitTime;
        });
        return true;
    }

    /** "0x" and scan and wait time, each in four hex digits. */
    @Override
    public synchronized String ScanWaitTime_Get() {
        return open ? String.format("0x%04X%04X", cur.scanTime, cur.waitTime) : String.valueOf(FAIL);
    }

    /** Degrees Celsius: 30 at rest, warming by 0.1 for each second the module has spent in inventory, up to 60. */
    @Override
    public synchronized float Get_Temp() {
        if (!open) {
            return FAIL;
        }
        long millis = inventoryMillis + (reading ? System.currentTimeMillis() - inventoryStart : 0);
        return 30f + Math.min(300, millis / 1000) / 10f;
    }

    /** 0: off; 1: on (inventory rows carry the TID). */
    @Override
    public synchronized int SetFastIDStatus(int mode) {
        if (!open || (mode != 0 && mode != 1)) {
            return FAIL;
        }
        fastId = mode == 1;
        return OK_SET;
    }

    private void apply(boolean save, Consumer<Settings> change) {
        change.accept(cur);
        if (save) {
            change.accept(saved);
        }
    }

    private static boolean inRange(int value, int min, int max) {
        return value >= min && value <= max;
    }
}
