// Stand-in for the RM module maker's reader SDK (not served by any registry): only the members our code calls.
package android.rmapi;

import android.rmapi.listener.CallbackListener;
import android.rmapi.listener.RFID_Callbacklistener;
import android.rmapi.listener.Read_Callbacklistener;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import sim.SimTag;
import sim.TagException;
import sim.TagField;

/**
 * Serial-port driver for the RM UHF module, over the simulated tag field (sim.TagField). Each command
 * answers inside the call through the listener passed to it, with a success flag and the module's
 * text; a port that is not open (no port name given, or closed) answers nothing. Continuous
 * inventory reports "PC,EPC,RSSI[,DATA]" rows from the reader's own thread until stopped, then
 * "盘点结束". The module keeps its settings while this driver lives.
 * <p>
 * Select mask banks: the bank code modulo 4 is the memory bank (the RM SDK adds 4, 8 or 12 for kill,
 * lock and write); the data is matched from the start of the EPC (after PC) or of the TID or user
 * bank; empty data or the reserved bank selects every tag. Lock areas are SimTag.AREA_* (kill,
 * access, EPC, TID, user); 6C lock actions are Gen2's: 0 open, 1 perma-open (kept as open), 2 locked,
 * 3 perma-locked; GB lock banks 0..3 lock the access, EPC, TID and user areas, actions 0 open,
 * 1 locked, 2 perma-locked. Regions: 5 CHINA-1, 0 CHINA-2, 4 ETSI, 1 FCC; frequencies in kHz.
 * Read mode 0 reports EPC rows, 1 adds TID words, 2 adds user words (from the start address, the
 * word count or the whole bank when 0). A battery notice of 25 (%) limits the power in effect to 20
 * dBm, one of 40 to 27 dBm. The loss power test reports the power in effect plus the compensation
 * of the section holding it; the temperature is 25 °C, plus half the power in effect while
 * inventory runs. A firmware image is a non-empty file; its name without extension becomes the
 * firmware version.
 */
public class RmMoudleApi {
    private static final int MIN_POWER = 5, MAX_POWER = 33;

    private String port;
    private int baudRate;
    private volatile boolean opened;

    private int power = 30;
    private int batteryCap = MAX_POWER;
    private int region = 0;
    private int[] points = channels(920125, 250, 20);
    private int[] mask = null;
    private String maskData = "";
    private String hardware = "RM70-H1.2";
    private String firmware = "RM70-V3.1.0";
    private int readMode = 0, readStart = 0, readWords = 0;
    private int inventoryModel = 0;
    private int[] query = {4, 0, 0, 0};
    private int protocol = 0;
    private int scanTime = 1000, waitTime = 0;
    private int[] compensation = {5, 20, 0, 21, 33, 0};
    private volatile Thread inventory;
    private volatile boolean stopping;

    public RmMoudleApi() {
    }

    // Serial port

    public void setPort(String port) {
        this.port = port;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void open() {
        opened = port != null && !port.isEmpty() && baudRate > 0;
    }

    public void close() {
        stop();
        opened = false;
    }

    // Antenna power

    public void HSURM_Get_ANT_PWR(CallbackListener listener) {
        answer(listener, true, "获取天线功率:" + effectivePower());
    }

    public void HSURM_Set_ANT_PWR(int power, CallbackListener listener) {
        boolean ok = power >= MIN_POWER && power <= MAX_POWER;
        if (ok) {
            this.power = power;
        }
        answer(listener, ok, ok ? "设置天线功率成功" : "设置天线功率失败:功率超出范围");
    }

    // Frequency

    public void HSURM_Multi_Set_Fre(int region, String startFrequency, int stepKhz, int channelCount,
            CallbackListener listener) {
        int[] table = null;
        try {
            table = channels((int) Math.round(Double.parseDouble(startFrequency) * 1000), stepKhz, channelCount);
        } catch (RuntimeException e) {
            // a start that is no number is refused below
        }
        boolean ok = table != null && stepKhz > 0 && channelCount > 0 && inBand(region, table);
        if (ok) {
            this.region = region;
            points = table;
        }
        answer(listener, ok, ok ? "设置射频工作频率成功" : "设置射频工作频率失败");
    }

    public void HSURM_Multi_Get_Fre(CallbackListener listener) {
        answer(listener, true, "地域索引:" + regionName(region) + ",信道数:" + points.length);
    }

    public void HSURM_SETFREQUENCY_POINT(int[] frequencies, int count, int region, CallbackListener listener) {
        boolean ok = frequencies != null && count > 0 && count <= frequencies.length && count <= 50
                && inBand(region, Arrays.copyOf(frequencies, count));
        if (ok) {
            this.region = region;
            points = Arrays.copyOf(frequencies, count);
        }
        answer(listener, ok, ok ? "设置频点成功" : "设置频点失败");
    }

    public void HSURM_GETFREQUENCY_POINT(CallbackListener listener) {
        StringBuilder sb = new StringBuilder();
        for (int p : points) {
            sb.append(sb.length() > 0 ? "," : "").append(p);
        }
        answer(listener, true, sb.toString());
    }

    // Inventory

    public void HSURM_INVENTORYISO_CONTINUE(int mode, int param, RFID_Callbacklistener listener) {
        startInventory(listener);
    }

    public void HSURM_STOP_INVENTORY() {
        stop();
    }

    public void IDATA_INVENTORY_GB(int mode, int param, RFID_Callbacklistener listener) {
        startInventory(listener);
    }

    public void IDATA_STOP_INVENTORY_GB() {
        stop();
    }

    // Select mask

    public void HSURM_SELECTMASK(String data, int bank, CallbackListener listener) {
        setMask(data, bank, listener);
    }

    public void IDATA_SET_SELECTMASK(String data, int bank, CallbackListener listener) {
        setMask(data, bank, listener);
    }

    // ISO 18000-6C tag operations

    public void HSURM_READ_TAG(String accessPassword, int bank, int address, int length,
            Read_Callbacklistener listener) {
        if (!opened) {
            return;
        }
        try {
            listener.read_Callback(true, target().read(accessPassword, bank, address, length));
        } catch (TagException e) {
            listener.read_Callback(false, "读取失败:" + e.reason);
        }
    }

    public void HSURM_WRITEISO_TAG(String accessPassword, int bank, int address, int length, String data,
            CallbackListener listener) {
        if (!opened) {
            return;
        }
        try {
            if (data == null || data.length() != length * 4) {
                throw new TagException(TagException.Reason.BAD_DATA);
            }
            target().write(accessPassword, bank, address, data);
            answer(listener, true, "写入成功");
        } catch (TagException e) {
            answer(listener, false, "写入失败:" + e.reason);
        }
    }

    public void HSURM_LOCKISO_TAG(String accessPassword, int bank, int action, CallbackListener listener) {
        SimTag.LockState[] states = {SimTag.LockState.OPEN, SimTag.LockState.OPEN, SimTag.LockState.LOCKED,
                SimTag.LockState.PERMA_LOCKED};
        lock(accessPassword, bank, action >= 0 && action < 4 ? states[action] : null, listener);
    }

    public void HSURM_KILLISO_TAG(String killPassword, CallbackListener listener) {
        if (!opened) {
            return;
        }
        try {
            target().kill(killPassword);
            answer(listener, true, "灭活成功");
        } catch (TagException e) {
            answer(listener, false, "灭活失败:" + e.reason);
        }
    }

    // GB tag operations

    public void IDATA_READ_GB_TAG(String accessPassword, int bank, int address, int length,
            Read_Callbacklistener listener) {
        HSURM_READ_TAG(accessPassword, bank, address, length, listener);
    }

    public void IDATA_WRITE_GB_TAG(String accessPassword, int bank, int address, int length, String data,
            CallbackListener listener) {
        HSURM_WRITEISO_TAG(accessPassword, bank, address, length, data, listener);
    }

    public void IDATA_LOCK_GB_TAG(String accessPassword, int bank, int config, int action,
            CallbackListener listener) {
        SimTag.LockState[] states = {SimTag.LockState.OPEN, SimTag.LockState.LOCKED, SimTag.LockState.PERMA_LOCKED};
        boolean known = bank >= 0 && bank < 4 && action >= 0 && action < 3;
        lock(accessPassword, known ? (bank == 0 ? SimTag.AREA_ACCESS : bank + 1) : -1, known ? states[action] : null,
                listener);
    }

    public void IDATA_KILL_GB_TAG(String killPassword, CallbackListener listener) {
        HSURM_KILLISO_TAG(killPassword, listener);
    }

    // Protocol

    public void GET_PROTO_MASK(CallbackListener listener) {
        answer(listener, true, String.valueOf(protocol));
    }

    public void SET_PROTO_MASK(int protocol, CallbackListener listener) {
        boolean ok = protocol >= 0 && protocol <= 2;
        if (ok) {
            this.protocol = protocol;
        }
        answer(listener, ok, ok ? "设置协议成功" : "设置协议失败");
    }

    // Module information and firmware

    public void HSURM_GET_INFO(CallbackListener listener) {
        answer(listener, true, "硬件版本:" + hardware + ",固件版本:" + firmware);
    }

    public void HSURM_Down_LoadFw(String fileName, String filePath, CallbackListener listener) {
        File image = new File(filePath == null ? "" : filePath, fileName == null ? "" : fileName);
        if (!opened) {
            return;
        }
        if (!image.isFile() || image.length() == 0) {
            answer(listener, false, "升级失败:固件文件无效");
            return;
        }
        for (int percent = 25; percent < 100; percent += 25) {
            answer(listener, true, "升级进度:" + percent + "%");
        }
        String name = image.getName();
        firmware = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        answer(listener, true, "升级成功");
    }

    public void HSURM_TEMPERATURE_GET(CallbackListener listener) {
        answer(listener, true, "获取温度:" + (25 + (inventory != null ? effectivePower() / 2 : 0)));
    }

    // Read, inventory and session modes

    public void IDATA_SET_READ_MODE(int mode, int startAddress, int wordCount, CallbackListener listener) {
        boolean ok = mode >= 0 && mode <= 2 && startAddress >= 0 && wordCount >= 0;
        if (ok) {
            readMode = mode;
            readStart = startAddress;
            readWords = wordCount;
        }
        answer(listener, ok, ok ? "设置读模式成功" : "设置读模式失败");
    }

    public void IDATA_GET_READ_MODE(CallbackListener listener) {
        answer(listener, true, "盘点模式:" + readMode);
    }

    public void IDATA_INVENTORY_MODEL_SET(int mode, CallbackListener listener) {
        boolean ok = mode >= 0 && mode <= 2;
        if (ok) {
            inventoryModel = mode;
        }
        answer(listener, ok, ok ? "设置盘点模式成功" : "设置盘点模式失败");
    }

    public void IDATA_INVENTORY_MODEL_GET(CallbackListener listener) {
        answer(listener, true, "盘点模式:" + inventoryModel);
    }

    public void IDATA_SET_QUERY(int param1, int param2, int session, int param4, CallbackListener listener) {
        boolean ok = session >= 0 && session <= 3;
        if (ok) {
            query = new int[]{param1, param2, session, param4};
        }
        answer(listener, ok, ok ? "设置Query参数成功" : "设置Query参数失败");
    }

    public void IDATA_GET_QUERY(int param, CallbackListener listener) {
        answer(listener, true, query[0] + "," + query[1] + "," + query[2] + "," + query[3]);
    }

    // Duty cycle

    public void HSURM_SET_DUTY_CYCLE(int scanTime, int waitTime, boolean save, CallbackListener listener) {
        boolean ok = scanTime > 0 && waitTime >= 0;
        if (ok) {
            this.scanTime = scanTime;
            this.waitTime = waitTime;
        }
        answer(listener, ok, ok ? "设置占空比成功" : "设置占空比失败");
    }

    public void HSURM_GET_DUTY_CYCLE(CallbackListener listener) {
        answer(listener, true, scanTime + "," + waitTime);
    }

    // Test and power compensation

    public void HSURM_LOSSPOWER_TEST(int time, CallbackListener listener) {
        int p = effectivePower();
        int comp = p >= compensation[3] && p <= compensation[4] ? compensation[5]
                : p >= compensation[0] && p <= compensation[1] ? compensation[2] : 0;
        answer(listener, time > 0, time > 0 ? String.valueOf(p + comp) : "借电测试失败");
    }

    public void HSURM_POWER_SCALE_GET_TEST(CallbackListener listener) {
        StringBuilder sb = new StringBuilder();
        for (int v : compensation) {
            sb.append(sb.length() > 0 ? "," : "").append(v);
        }
        answer(listener, true, sb.toString());
    }

    public void HSURM_POWER_SCALE_SET_TEST(int sec1Start, int sec1End, int sec1Value, int sec2Start,
            int sec2End, int sec2Value, CallbackListener listener) {
        boolean ok = section(sec1Start, sec1End, sec1Value) && section(sec2Start, sec2End, sec2Value);
        if (ok) {
            compensation = new int[]{sec1Start, sec1End, sec1Value, sec2Start, sec2End, sec2Value};
        }
        answer(listener, ok, ok ? "设置功补成功" : "设置功补失败");
    }

    // Battery level

    public void IDATA_Quantity_Notification(int batteryLevel) {
        if (opened) {
            batteryCap = batteryLevel <= 25 ? 20 : batteryLevel <= 40 ? 27 : MAX_POWER;
        }
    }

    // The module

    private void answer(CallbackListener listener, boolean success, String message) {
        if (opened) {
            listener.callback(success, message);
        }
    }

    private int effectivePower() {
        return Math.min(power, batteryCap);
    }

    private static boolean section(int start, int end, int value) {
        return start >= 0 && start <= end && end <= MAX_POWER && Math.abs(value) <= 10;
    }

    private static int[] channels(int startKhz, int stepKhz, int count) {
        int[] table = new int[Math.max(count, 0)];
        for (int i = 0; i < table.length; i++) {
            table[i] = startKhz + i * stepKhz;
        }
        return table;
    }

    private static final int[][] BANDS = {{920000, 925000}, {902000, 928000}, null, null, {865000, 868000},
            {840000, 845000}};

    private static boolean inBand(int region, int[] table) {
        if (region < 0 || region >= BANDS.length || BANDS[region] == null || table.length == 0) {
            return false;
        }
        for (int f : table) {
            if (f < BANDS[region][0] || f > BANDS[region][1]) {
                return false;
            }
        }
        return true;
    }

    private static String regionName(int region) {
        return region == 5 ? "CHINA-1" : region == 0 ? "CHINA-2" : region == 4 ? "ETSI" : "FCC";
    }

    private void setMask(String data, int bank, CallbackListener listener) {
        String hex = data == null ? "" : data;
        boolean ok = bank >= 0 && bank <= 15 && hex.matches("[0-9A-Fa-f]*");
        if (ok) {
            int b = bank % 4;
            mask = b == SimTag.RESERVED || hex.isEmpty() ? null : new int[]{b, b == SimTag.EPC ? 32 : 0};
            maskData = hex;
        }
        answer(listener, ok, ok ? "设置过滤成功" : "设置过滤失败");
    }

    private List<SimTag> selected() {
        return mask == null ? TagField.inventory() : TagField.select(mask[0], mask[1], maskData, maskData.length() * 4);
    }

    private SimTag target() throws TagException {
        List<SimTag> found = selected();
        if (found.isEmpty()) {
            throw new TagException(TagException.Reason.NO_TAG);
        }
        return found.get(0);
    }

    private void lock(String accessPassword, int area, SimTag.LockState state, CallbackListener listener) {
        if (!opened) {
            return;
        }
        try {
            if (state == null || area < 0 || area > 4) {
                throw new TagException(TagException.Reason.BAD_DATA);
            }
            target().lock(accessPassword, area, state);
            answer(listener, true, "锁定解锁成功");
        } catch (TagException e) {
            answer(listener, false, "锁定解锁失败:" + e.reason);
        }
    }

    private synchronized void startInventory(RFID_Callbacklistener listener) {
        if (!opened || inventory != null) {
            return;
        }
        stopping = false;
        inventory = new Thread(() -> {
            long roundStart = System.currentTimeMillis();
            while (!stopping) {
                for (SimTag tag : selected()) {
                    String row = row(tag);
                    if (row != null) {
                        listener.rfid_Callback(true, row);
                    }
                }
                pause(waitTime > 0 && System.currentTimeMillis() - roundStart >= scanTime ? waitTime : 20);
                if (System.currentTimeMillis() - roundStart >= scanTime + waitTime) {
                    roundStart = System.currentTimeMillis();
                }
            }
            listener.rfid_Callback(true, "盘点结束");
        }, "RM reader");
        inventory.start();
    }

    private String row(SimTag tag) {
        String row = tag.pc() + "," + tag.epc() + "," + tag.rssi;
        if (readMode == 0) {
            return row;
        }
        int bank = readMode == 1 ? SimTag.TID : SimTag.USER;
        String all = readMode == 1 ? tag.tid() : tag.user();
        int words = readWords > 0 ? readWords : all.length() / 4 - readStart;
        try {
            return row + "," + tag.read("", bank, readStart, words);
        } catch (TagException e) {
            return null;
        }
    }

    private void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!stopping && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(Math.min(10, ms));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void stop() {
        Thread running;
        synchronized (this) {
            running = inventory;
            stopping = true;
        }
        if (running != null && running != Thread.currentThread()) {
            try {
                running.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        inventory = null;
    }
}
