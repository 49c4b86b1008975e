package realid.rfidlib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.example.rfid.driver.Driver;
import cn.com.example.rfid.driver.RfidDriver;

import com.uhf.base.UHFManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the UHFManager operations by forwarding them to an RfidDriver on a serial port and
 * turning the driver's integer status codes into booleans. The success code differs by call: 1000
 * for opening the port, 0 for closing, locking, writing and killing, 1 for power, region, filter
 * and firmware download, and 1020 for starting inventory. Many overrides do not touch the driver
 * and return a fixed false, null, 0 or -1.
 */
public class MyLib extends UHFManager {
    /**
     * Memory-bank numbers. EPC is the one passed to the driver, by writeDataToEpc.
     */
    public final int RESERVED = 0;
    public final int EPC = 1;
    public final int TID = 2;
    public final int USR = 3;
    /**
     * A single driver instance is created with the object, and every hardware call in this class
     * goes through it.
     */
    private Driver driver = new RfidDriver();

    public MyLib(Context con) {
        // Keeps the application context rather than the caller's context, so the inherited con
        // field does not hold on to a shorter-lived component.
        this.con = con.getApplicationContext();
    }

    public MyLib() {
    }

    @Override
    public boolean powerOn() {
        // The base class is powered first, and the serial port named by the inherited key info is
        // then opened at 115200 baud. Both steps always run, and the result is true only when both
        // succeed.
        boolean flag = super.powerOn();

        boolean ifInit = openSerialPort(mKeyInfo.getSerialPortName(), 115200);
        // Each power-on starts a fresh session: no TIDs seen yet, no first-seen timestamps,
        // fast-TID mode reported as "0" and duplicate filtering off.
        dataMap.clear();
        epcTimeMap.clear();
        tidTimeMap.clear();
        ifFasTidMode = "0";
        ifRemoveDuplicates = false;
        Log.e("UHFSDK", "init = " + ifInit + " flag = " + flag + " portName = " + mKeyInfo.getSerialPortName());
        return flag && ifInit;
    }

    @Override
    public boolean powerOff() {
        // The caches are cleared and the serial port closed before handing off to super.powerOff().
        dataMap.clear();
        epcTimeMap.clear();
        tidTimeMap.clear();
        // The result of closing the port is ignored, so the return value reflects only
        // super.powerOff().
        free();
        return super.powerOff();
    }

    /**
     * 连接串口
     *
     * @return 启动状态
     */
    private boolean openSerialPort(String path, int baudrate) {
        int Status = 0;
        // Only the status 1000 counts as a successful open. Any other driver code gives false.
        Status = driver.initRFID(path, baudrate);
        if (1000 == Status) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 关闭串口
     *
     * @return 操作状态
     */
    private boolean free() {
        int Status = 0;
        // Close_Com reports success as 0, unlike most setters here, which use 1.
        Status = driver.Close_Com();
        if (0 == Status) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取发射功率
     *
     * @return 发射功率
     */
    @Override
    public int powerGet() {
        int value = 0;
        // The reply is read as text in which the read power follows the first ':' and ends at the
        // next ','. For example, "x:30,28}" gives 30.
        String reply = driver.GetTxPower();
        // A null or empty reply, or one of the driver error strings, gives -1 rather than a power
        // value.
        if (reply == null || TextUtils.isEmpty(reply)) {
            Log.e("UHFSDK", "powerGet: null");
            return -1;
        }
        if ("-1000".equals(reply) || "-1020".equals(reply)) {
            Log.e("UHFSDK", "powerGet: " + reply);
            return -1;
        }
        // A non-error reply with no ':' makes power[1] throw ArrayIndexOutOfBoundsException, and
        // non-numeric text makes Integer.valueOf throw NumberFormatException.
        String[] power = reply.split(":");
        String[] power1 = power[1].split(",");
        value = Integer.valueOf(power1[0]);

        return value;
    }

    /**
     * 设置发射功率
     *
     * @param power 发射功率
     * @return 操作状态
     */
    @Override
    public boolean powerSet(int power) {
        int value = 0;
        // The same value is sent as both read and write power, so this overwrites any separate
        // write power set through setReadWritePower. Only a status of 1 counts as success.
        value = driver.SetTxPower(power, power, 1, 1);
        if (value == 1) {
            return true;
        }

        return false;
    }


    /**
     * 设置频率模式
     *
     * @return 操作状态
     */
    @Override
    public boolean frequencyModeSet(int freMode) {
        // Maps the mode index 0–5 to the region code sent to the module, for example 2 becomes
        // 0x04. An index outside 0–5 is not remapped and reaches SetRegion unchanged.
        // frequencyModeGetNotFixedFreq applies the reverse mapping.
        switch (freMode) {
            case 0:
                freMode = 0x01;
                break;
            case 1:
                freMode = 0x02;
                break;
            case 2:
                freMode = 0x04;
                break;
            case 3:
                freMode = 0x08;
                break;
            case 4:
                freMode = 0x16;
                break;
            case 5:
                freMode = 0xff;
                break;
        }
        int Status = driver.SetRegion(freMode);
        if (Status == 1) {
            return true;
        }

        return false;
    }

    @Override
    public int frequencyModeGet() {
        String reply = driver.GetFreqTable();
        // Takes everything after the first '}' of the frequency-table reply as a single integer. A
        // value of 3 is reported as mode 4, and any other value falls back to querying the region.
        // frequenceRange_Get reads the same tail as a comma-separated list.
        int index = reply.indexOf("}");
        String tmp = reply.substring(index + 1);
        int freq = Integer.valueOf(tmp);
        return freq == 3 ? ++freq : frequencyModeGetNotFixedFreq();
    }

    @Override
    public int frequencyModeGetNotFixedFreq() {
        // The region reply is a hex string whose byte at characters 2–3 is the region code. For
        // example, "xx04yy" parses "04" as 4 and returns mode 2.
        String value = driver.getRegion();
        int region;
        if ("-1000".equals(value) || "-1020".equals(value)) {
            return -1;
        }
        // Guards the substring below. A reply shorter than four characters gives -1 instead of an
        // exception.
        if (value.length() < 4) {
            return -1;
        }
        String regionHex = value.substring(2, 4);
        region = Integer.parseInt(regionHex, 16);

        switch (region) {
            case 0x01:
                return 0;
            case 0x02:
                return 1;
            case 0x04:
                return 2;
            case 0x08:
                return 3;
            // Code 0x32 falls through to -1.
            case 0x16:
                return 4;
            case 0x32:
                break;
            case 0xff:
                return 5;
        }
        return -1;
    }

    /**
     * 开启循环识别标签
     *
     * @return 操作是否成功
     */
    @Override
    public boolean startInventoryTag() {
        int Status = 0;
        // Starts continuous inventory. Here the driver reports a successful start as 1020, not
        // 1000 or 1.
        Status = driver.readMore(0);//循环识别标签指令
        if (1020 == Status) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 停止盘存标签
     *
     * @return 操作是否成功
     */
    @Override
    public boolean stopInventory() {
        // The stop result from the driver is not checked, so this always reports success.
        driver.stopRead();
        return true;
    }

    /**
     * TIDs already returned while duplicate filtering is on. Only the presence of a key matters;
     * the stored value is always 1.
     */
    private Map<String, Integer> dataMap = new HashMap<>();
    /**
     * First-seen timestamp for each EPC, used when a buffered tag has no TID part.
     */
    private Map<String, String> epcTimeMap = new HashMap<>();
    /**
     * First-seen timestamp for each TID, used when a buffered tag carries a TID part.
     */
    private Map<String, String> tidTimeMap = new HashMap<>();
    private boolean ifRemoveDuplicates = false;
    /**
     * String form of the last mode given to setFasTidMode, copied into slot 4 of each tag array
     * when the timestamp branch runs.
     */
    private String ifFasTidMode = "0";
    /**
     * Gates the timestamp and fast-TID fields (slots 3 and 4) of readTagFromBuffer. When it is
     * false, those two slots stay null.
     */
    private boolean ifSFXBGCustomization = false;

    /**
     * 从内部缓冲区中读取标签
     *
     * @return 标签集合
     */
    @Override
    public String[] readTagFromBuffer() {
        String buf = driver.GetBufData();
        // An empty buffer or the "-1000" error string means there is no tag to return, and null
        // tells the caller to poll again.
        if (!TextUtils.isEmpty(buf) && !buf.equals("-1000")) {
            // Buffer entries starting with "Temp:" are not parsed as tags and give null.
            if(buf.startsWith("Temp:")){
                return null;
            }
            String[] tmp = new String[5];
            // The first two hex characters are a length field, characters 2–3 are skipped, and the
            // tag data starts at index 4.
            String text = buf.substring(4);
            String len = buf.substring(0,2);
            // Converts the length field to a count of EPC hex characters. For example, "30" is 48,
            // and 48/8*4 gives 24 characters.
            int epclen = Integer.parseInt(len, 16) / 8 * 4;
            // The last six characters of text are a trailer. If the EPC would run into them, the
            // entry is dropped rather than being cut short.
            if (epclen > text.length() - 6){
                return null;
            }
            // Whatever lies between the EPC and the trailer is the TID, in slot 0. It is empty
            // when the entry holds only an EPC. For a 30-character text with a 24-character EPC,
            // slot 0 is "".
            tmp[0] = text.substring(epclen, text.length() - 6);
            tmp[1] = text.substring(0, epclen);
            Log.e("UHFSDK", "buf.len = " + buf.length() + " epc = " + tmp[1] + "text =" + text + "");
            // The first four of the six trailer characters go to slot 2. The last two are not
            // used.
            String rssiBase = text.substring(text.length() - 6, text.length() - 2);
            tmp[2] = rssiBase;
            if(ifSFXBGCustomization){
                // The cache key is the EPC when there is no TID and the TID otherwise. The first
                // read stores the current time as yyyyMMddHHmmss, and every later read of the same
                // key returns that stored time until the caches are cleared by powerOn or
                // powerOff.
                if(TextUtils.isEmpty(tmp[0])){
                    String time = epcTimeMap.get(tmp[1]);
                    if(time == null){
                        Date dt = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        String time1 = sdf.format(dt);
                        epcTimeMap.put(tmp[1],time1);
                        tmp[3] = time1;
                    }else {
                        tmp[3] = time;
                    }
                }else {
                    String time = tidTimeMap.get(tmp[0]);
                    if(time == null){
                        Date dt = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        String time1 = sdf.format(dt);
                        tidTimeMap.put(tmp[0],time1);
                        tmp[3] = time1;
                    }else {
                        tmp[3] = time;
                    }
                }

                tmp[4] = ifFasTidMode;
            }
            // Only tags with a non-empty TID are filtered. A TID already in dataMap makes this
            // read return null, while EPC-only tags are always returned.
            if(ifRemoveDuplicates){
                if(!TextUtils.isEmpty(tmp[0])){
                    Integer number = dataMap.get(tmp[0]);
                    if(number != null){
                        return null;
                    }
                    dataMap.put(tmp[0],1);
                }
            }

            return tmp;
        } else {
            return null;
        }
    }

    /**
     * 过滤器
     *
     * @param bank    过滤的区域：1：EPCC：2：TID；3：U
     * @param ptr     过滤的起始位置
     * @param cnt     过滤的长度
     * @param data    过滤的数据是16进制的字符串
     * @param save    是否保存
     * @return 操作状态
     */
    @Override
    public boolean filterSet(int bank, int ptr, int cnt, String data, int save) {
        // Success is a status of 1.
        int Status = 0;
        Status = driver.Set_Filter_Data(bank, ptr, cnt, data, save);
        if (1 == Status) {
            return true;
        } else {
            return false;
        }//end else

    }

    /**
     * 锁定标签内存
     *
     * @param accessPwd 访问密码
     * @param bank      操作区域
     * @param ptr       操作字起始地址
     * @param cnt       操纵字长度
     * @param data      操作字
     * @param bank1     锁定区域
     * @param locktype  锁定类型
     * @return 操作状态
     */
    @Override
    public boolean lockMen(String accessPwd, int bank, int ptr, int cnt, String data, int bank1, int locktype) {
        int Status = 0;
        // Success is a status of 0. Any other driver code gives false.
        Status = driver.Lock_Tag_Data(accessPwd, bank, ptr, cnt, data, bank1, locktype);
        if (0 != Status) {
            return false;
        } else {
            return true;
        }//end else
    }

    /**
     * 解锁标签内存
     *
     * @param accessPwd 访问密码
     * @param bank      操作区域
     * @param ptr       操作字起始地址
     * @param cnt       操纵字长度
     * @param data      操作字
     * @param bank1     锁定区域
     * @param locktype  锁定类型
     * @return 操作状态
     */
    @Override
    public boolean unlockMen(String accessPwd, int bank, int ptr, int cnt, String data, int bank1, int locktype) {
        int Status = 0;
        // Same convention as lockMen: 0 means unlocked.
        Status = driver.unLock_Tag_Data(accessPwd, bank, ptr, cnt, data, bank1, locktype);
        if (0 != Status) {
            return false;
        } else {
            return true;
        }//end else
    }

    /**
     * 写epc
     *
     * @param accessPwd 访问密码
     * @param ptr       写入起始地址
     * @param cnt       写入字长度
     * @param data      写入的数据
     * @return 写入状态
     */
    @Override
    public boolean writeDataToEpc(String accessPwd, int ptr, int cnt, String data) {
        int Status = 0;
        // Fills the first four data slots of the write call with 0, 0, 0 and "", and puts EPC,
        // ptr, cnt and data in the last four, in the same argument order that writeTag passes
        // through. Success is 0.
        Status = driver.Write_Data_Tag(accessPwd, 0, 0, 0, "", EPC, ptr, cnt, data);
        if (0 != Status) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 写标签
     *
     * @param accessPwd 访问密码
     * @param bank      操作区域
     * @param ptr       起始地址
     * @param len       字长度
     * @param data      写入数据
     * @param bank1     选择的匹配区域
     * @param ptr1      匹配地址
     * @param len1      匹配字长度
     * @param data1     匹配数据
     * @return 操作状态
     */
    @Override
    public boolean writeTag(String accessPwd, int bank, int ptr, int len, String data, int bank1, int ptr1, int len1, String data1) {
        int Status = 0;
        // Parameters reach the driver in the order received, and success is 0.
        Status = driver.Write_Data_Tag(accessPwd, bank, ptr, len, data, bank1, ptr1, len1, data1);
        if (0 != Status) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 读标签
     *
     * @param accessPwd 访问密码
     * @param ptr       起始地址
     * @param len       字长度
     * @param bank      操作区域
     * @param bank1     选择的匹配区域
     * @param ptr1      匹配地址
     * @param len1      匹配字长度
     * @param data      匹配数据
     * @return 操作状态
     */
    @Override
    public String readTag(String accessPwd, int bank, int ptr, int len, String data, int bank1, int ptr1, int len1) {
        // The driver's string is returned unchanged, with no status check or decoding.
        return driver.Read_Data_Tag(accessPwd, bank, ptr, len, data, bank1, ptr1, len1);
    }

    /**
     * 销毁标签
     *
     * @param killPwd  灭活密码
     * @param bank     操作区域
     * @param ptr      操作地址
     * @param cnt      字长度
     * @param data     操作数据
     * @return 灭活状态
     */
    @Override
    public boolean killTag(String killPwd, int bank, int ptr, int cnt, String data) {
        int Status = 0;
        // Success is a status of 0.
        Status = driver.Kill_Tag(killPwd, bank, ptr, cnt, data);
        if (0 != Status) {
            return false;
        } else {
            return true;
        }//end else
    }

    /**
     * 获取硬件版本
     *
     * @return 硬件版本
     */
    @Override
    public String hardwareVerGet() {
        String baseStr = driver.readUM7hwOnce();
        // Either driver error string gives an empty version rather than null. Any other reply is
        // turned into a dotted version.
        boolean flag = "-1000".equals(baseStr) || "-1020".equals(baseStr);
        if (flag) {
            return "";
        } else {
            return getDesignatedDecimalData(baseStr);
        }
    }

    /**
     * 获取Firmware版本
     *
     * @return Firmware版本
     */
    @Override
    public String firmwareVerGet() {
        // Same handling as hardwareVerGet, but for the firmware reply.
        String baseStr = driver.readUM7fwOnce();
        boolean flag = "-1000".equals(baseStr) || "-1020".equals(baseStr);
        if (flag) {
            return "";
        } else {
            return getDesignatedDecimalData(baseStr);
        }
    }

    /**
     * 将前三个十六进制字节转换为点分十进制版本号
     */
    private String getDesignatedDecimalData(String hexString) {
        // Reads exactly three hex bytes from the start of the string and joins their decimal
        // values with dots, so "0A0B0C…" gives "10.11.12". The input needs at least six
        // characters, or substring throws.
        StringBuilder version = new StringBuilder();
        int n = 0;
        for (int i = 0; i < 3; i++) {
            int vals = Integer.parseInt(hexString.substring(n, n + 2), 16);
            String val;
            if (i < 2) {
                val = vals + ".";
            }else{
                val = vals + "";
            }

            version.append(val);

            n = n + 2;
        }
        return version.toString();
    }

    @Override
    public boolean updateFirmware(String filePath, String fileName) {
        // Success is when the download call returns 1.
        return 1 == driver.Down_LoadFw(filePath, fileName);
    }

    /**
     * 设置扫描区域
     *
     * @param mode      扫描模式
     * @param startaddr 起始地址
     * @param wordcnt   字数量
     * @param ifSave    是否保存至设备
     * @return 操作状态
     */
    @Override
    public boolean readTagModeSet(int mode, int startaddr, int wordcnt, int ifSave) {
        // The driver's boolean is returned as-is.
        return driver.Read_Tag_Mode_Set(mode, startaddr, wordcnt, ifSave);

    }

    /**
     * 获取扫描区域
     */
    @Override
    public int readTagModeGet() {
        // The driver's reply is parsed as a decimal integer. A non-numeric reply throws
        // NumberFormatException.
        return Integer.valueOf(driver.Read_Tag_Mode_Get());
    }

    /**
     * 设置Session
     *
     * @param sessionValue: 0,1,2,3
     */
    @Override
    public boolean sessionModeSet(int sessionValue) {
        // Only sessions 0 to 3 fit in the two-bit field written below.
        if (sessionValue < 0 || sessionValue > 3) {
            return false;
        }

        int status = 0;
        // Only the first eight bytes are filled from the reply, so slots 8 and 9 are sent as 0.
        int[] gen2 = new int[10];
        String val = driver.GetGen2Para();
        if (val.equals("-1000") || val.equals("-1020")) {
            return false;
        }
        // Decodes the first 16 hex characters of the Gen2 parameters into bytes. A shorter reply
        // makes substring throw.
        for (int i = 0; i < 8; i++) {
            gen2[i] = Integer.parseInt(val.substring(2 * i, 2 * (i + 1)), 16);
        }
        // Clears bits 4–5 of byte 3 and writes the session there, leaving the other bits as read.
        // For example, 0x35 & 0xcf is 0x05, and adding 2<<4 gives 0x25.
        gen2[3] = gen2[3] & 0xcf;
        gen2[3] += (sessionValue << 4);
        status = driver.SetGen2Para(1, gen2);

        // Only -1000 and 0 count as failure. Any other status, including -1020, gives true.
        if (-1000 == status || 0 == status) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * 获取Session
     */
    @Override
    public int sessionModeGet() {
        String val = driver.GetGen2Para();
        if (val.equals("-1000") || val.equals("-1020")) {
            return -1;
        } else {
            // Character 6 is the high nibble of byte 3, so masking with 3 yields bits 4–5, the
            // field sessionModeSet writes. For byte 0x25 this gives 2.
            int tmp = Integer.parseInt(val.substring(6, 7), 16);
            tmp = tmp & 0x03;
            return tmp;
        }
    }

    /**
     * 设置盘点模式
     *
     * @param mode: 0：标准设置；1：低频路模式
     * @param save:save to flash
     */
    @Override
    public boolean inventoryModelSet(int mode, boolean save) {
        return driver.Inventory_Model_Set(mode, save);
    }

    /**
     * 获取盘点模式
     */
    @Override
    public int inventoryModelGet() {
        // The driver error codes become -1, and any other value is returned as the mode.
        int val = driver.Inventory_Model_Get();
        if (val == -1000 || val == -1020) {
            return -1;
        } else {
            return val;
        }
    }

    /**
     * 1k拓展区域写入
     *
     * @param accessPwd 访问密码
     * @param ptr       写入起始地址
     * @param len       写入字长度
     * @param data      写入的数据
     * @return 写入状态
     */
    public boolean write1KData(String accessPwd, int bank, int ptr, int len, String data, int bank1, int ptr1, int len1, String data1) {
        int Status = 0;
        // Makes the same driver call as writeTag with the same argument order, so it differs only
        // in having no @Override.
        Status = driver.Write_Data_Tag(accessPwd, bank, ptr, len, data, bank1, ptr1, len1, data1);
        if (0 != Status) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 设置扫描等待时间
     */
    @Override
    public boolean inventoryWaitTime_Set(int scanTime, int waitTime, boolean save) {
        return driver.ScanWaitTime_Set(scanTime, waitTime, save);
    }

    /**
     * 获取扫描等待时间
     */
    @Override
    public int[] inventoryWaitTime_Get() {
        String val = driver.ScanWaitTime_Get();

        // Returns null on a null reply or either error string instead of parsing.
        if (val != null && !"-1000".equals(val) && !"-1020".equals(val)) {
            // Drops a two-character prefix, then reads two big-endian 16-bit values. For example,
            // "00C80064" gives a scan time of 0*256+200=200 and a wait time of 100.
            String tmp = val.substring(2);

            int scanTime = Integer.parseInt(tmp.substring(0, 2), 16) * 256 + Integer.parseInt(tmp.substring(2, 4), 16);
            int waitTime = Integer.parseInt(tmp.substring(4, 6), 16) * 256 + Integer.parseInt(tmp.substring(6, 8), 16);
            return new int[]{scanTime, waitTime};
        } else {
            return null;
        }
    }

    @Override
    public int frequenceRange_Set(int save, int num, int[] freqlist, int frequency) {
        // The frequency argument is not forwarded. The driver's status is returned without
        // conversion.
        return driver.SetFreqTable(save, num, freqlist);
    }

    @Override
    public int[] frequenceRange_Get() {
        String value = driver.GetFreqTable();
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // The entry count sits between '=' and the character just before '}'. A count of "0" gives
        // null.
        int index1 = value.indexOf("=");
        int index = value.indexOf("}");
        String tmp = value.substring(index + 1);
        String num = value.substring(index1 + 1, index - 1);
        if (num.equals("0")) {
            return null;
        }

        // The text after '}' is split on commas, and each item is parsed as a decimal integer, so
        // "920,925" gives {920, 925}.
        String[] temp = tmp.split(",");
        int[] freq = new int[temp.length];
        for (int i = 0; i < temp.length; i++) {
            freq[i] = Integer.valueOf(temp[i]);
        }

        return freq;
    }

    /**
     * 获取lib版本
     */
    @Override
    public String getLibVer() {
        // A fixed string, not read from the module.
        return "1.4.05";
    }

    /**
     * 获取模块温度
     */
    @Override
    public String getModuleTemp() {
        float temp = driver.Get_Temp();
        // The float temperature is compared against the two error codes, which give null. Any
        // other reading is returned as Float.toString text.
        if(temp != -1000 && temp != -1020){
            return String.valueOf(temp);
        }
        return null;
    }

    /**
     * 获取线路损耗值
     */
    @Override
    public int getLossPower(int time) {
        // Returns 0 without contacting the module.
        return 0;
    }

    /**
     * 获取功率补偿
     */
    @Override
    public int[] getPowerCompensationr() {
        // An empty array, not null, so callers can iterate it without a null check.
        return new int[0];
    }

    /**
     * 设置功率补偿
     */
    @Override
    public boolean setPowerCompensationr(int sec1_start, int sec1_end, int sec1_value, int sec2_start, int sec2_end, int sec2_value) {
        // Reports failure without sending anything to the module.
        return false;
    }

    /**
     * 3 BANK
     *
     * @param mode 0:写入单个BANK, 1:分开既可以写入Tid也可以写入User
     */
    @Override
    public boolean setWriteMode(int mode) {
        return false;
    }

    /**
     * 开启快速盘存
     *
     * @param mode:0：正常模式；1：快速模式
     */
    @Override
    public boolean setFasTidMode(int mode) {
        // The mode is stored before the driver call, so slot 4 of later tag arrays shows the
        // requested mode even when the driver does not return 1.
        ifFasTidMode = String.valueOf(mode);
        return driver.SetFastIDStatus(mode) == 1;
    }

    /**
     * 是否开启多个标签读取EPC相同的TID
     */
    @Override
    public boolean setTidRepetition(boolean repetition) {
        // Passing true turns on TID duplicate dropping in readTagFromBuffer. Turning it off does
        // not clear dataMap, so TIDs recorded earlier still block repeats if it is turned on again
        // before the next power cycle.
        ifRemoveDuplicates = repetition;
        return true;
    }

    /**
     * @param power 天线输入功率
     */
    @Override
    public boolean powerTransmitted(int power) {

        // Returns false without contacting the module.
        return false;
    }

    /**
     * 设置快速模式的一些参数
     */
    @Override
    public boolean setQuickModeParams(int time, int num, int readTime, int sleepTime, int newTagNum) {
        return false;
    }

    /**
     * @param readPower  读卡功率
     * @param writePower 写卡功率
     */
    @Override
    public boolean setReadWritePower(int readPower, int writePower) {
        // Unlike powerSet, read and write power are sent separately. Only a status of 1 counts as
        // success.
        int value = driver.SetTxPower(readPower, writePower, 1, 1);
        if (value == 1) {
            return true;
        }

        return false;
    }

    /**
     * @return deliver the result in index 0 is readPower , index 1 id writePower
     */
    @Override
    public int[] getReadWritePower() {
        int[] value = new int[2];
        String reply = driver.GetTxPower();
        if (reply == null || TextUtils.isEmpty(reply)) {
            Log.e("UHFSDK", "getReadWritePower: null");
            return null;
        }
        if ("-1000".equals(reply) || "-1020".equals(reply)) {
            Log.e("UHFSDK", "getReadWritePower: " + reply);
            return null;
        }
        // The reply must contain both ':' and ',', or null is returned before any split is
        // attempted.
        if(!reply.contains(":") || !reply.contains(",")){
            Log.e("UHFSDK", "getReadWritePower: result data does not match the communication protocol");
            return null;
        }
        String[] result = reply.split(":");
        String[] power = result[1].split(",");
        // The read power runs from after ':' to the first ','. The write power runs from that ','
        // to '}'. For example, "x:25,20}" gives {25, 20}.
        value[0] = Integer.parseInt(power[0]);
        value[1] = Integer.parseInt(power[1].substring(0, power[1].indexOf("}")));

        return value;
    }

    /**
     * 6B read tag
     */
    @Override
    public String readTag6B(int area, int start, int len, String matchTid) {

        // The 6B operations return null or false without calling the driver.
        return null;
    }

    /**
     * 6B write tag
     */
    @Override
    public boolean writeTag6B(int start, String matchTid, String writeData) {
        return false;
    }

    /**
     * 6B lock tag
     */
    @Override
    public boolean lockTag6B(int lockIndex, String matchTid) {
        return false;
    }

    /**
     * 6B check the lock tag
     */
    @Override
    public boolean checkLockTag6B(int lockIndex, String matchTid) {
        return false;
    }

    /**
     * GJB read tag
     */
    @Override
    public String readTagGJB(String password, int area, int start, int len, String data, int readArea, int readStart, int readLen) {
        // The GJB operations return null or false without calling the driver.
        return null;
    }

    /**
     * GJB write tag
     */
    @Override
    public boolean writeTagGJB(String password, int area, int start, int len, String data, int writeArea, int writeStart, String writeData) {
        return false;
    }

    /**
     * GJB lock tag
     */
    @Override
    public boolean lockTagGJB(String password, int area, int start, int len, String data, int lockArea, int lockType) {
        return false;
    }

    /**
     * GJB Kill tag
     */
    @Override
    public boolean killTagGJB(String password, int area, int start, int len, String data) {
        return false;
    }

    /**
     * GB read tag
     */
    @Override
    public String readTagGB(String password, int area, int start, int len, String data, int readArea, int readStart, int readLen) {
        // The GB operations through killTagGB return null or false without calling the driver.
        return null;
    }

    /**
     * GB write tag
     */
    @Override
    public boolean writeTagGB(String password, int area, int start, int len, String data, int writeArea, int writeStart, String writeData) {
        return false;
    }

    /**
     * GB lock tag
     */
    @Override
    public boolean lockTagGB(String password, int area, int start, int len, String data, int lockArea, int lockType) {
        return false;
    }

    /**
     * GB Kill tag
     */
    @Override
    public boolean killTagGB(String password, int area, int start, int len, String data) {
        return false;
    }

    /**
     * 6B&6C
     */
    @Override
    public boolean inventoryISO6BAnd6CTag(boolean isUser, int start, int len) {
        // Returns false without starting any inventory.
        return false;
    }

    /**
     * 设置波特率
     */
    @Override
    public boolean setBaud(int baud) {
        // The baud rate stays at the 115200 used by powerOn, because this does not reopen the
        // port.
        return false;
    }

    /**
     * @param mode 1：SPEED_BASED；2:DENSE_READER_M4；3：DENSE_READER_M4
     */
    @Override
    public boolean setGen2Decode(int mode) {
        return false;
    }

    @Override
    public int getGen2Decode() {
        // The decode and target getters return 0 without querying the module.
        return 0;
    }

    /**
     * @param mode
     * 0:A and B
     * 1: A and A
     * 2: B and B
     * 3: Repeat to A and B
     * 4:Repeat to A and A
     */
    @Override
    public boolean setGen2Target(int mode) {
        return false;
    }

    @Override
    public int getGen2Target() {
        return 0;
    }

    /**
     * Get RFID Protocol Standard
     * 1:EPCC1G2;
     * 2:ISO18000_6B
     * 3:EPCC1G2 and 6B
     */
    @Override
    public int getRFIDProtocolStandard() {
        // Returns 0, which is outside the 1–3 range documented for this getter.
        return 0;
    }

    /**
     * @param type
     * 1:EPCC1G2;
     * 2:ISO18000_6B
     * 3:EPCC1G2 and 6B
     */
    @Override
    public boolean setRFIDProtocolStandard(int type) {
        return false;
    }

    /**
     * 一些UKM7模块在升级时需要另一种按升级逻辑走
     */
    @Override
    public boolean updateFirmwareRm(String filePath, String fileName) {
        // Returns false without downloading anything. Firmware updates through the driver go
        // through updateFirmware.
        return false;
    }

    /**
     * 只针对G标国标选卡时使用
     * @param data 匹配的卡号
     */
    @Override
    public boolean filterSetGB(int bank, String data) {
        // Returns false without setting a filter.
        return false;
    }

    /**
     * @param accessPwd 访问密码
     * @param bank      操作区域
     * @param ptr       操作字起始地址
     * @param cnt       操纵字长度
     * @param data      操作字
     * @param bank1     锁定区域
     * @param cfg       锁定类型
     * @param action    当前分区锁定后的状态
     */
    @Override
    public boolean lockGBTag(String accessPwd, int bank, int ptr, int cnt, String data, int bank1, int cfg, int action) {
        // The GB lock, unlock, read, write and kill methods return false or null without calling
        // the driver.
        return false;
    }

    /**
     * @param accessPwd 访问密码
     * @param bank      操作区域
     * @param ptr       操作字起始地址
     * @param cnt       操纵字长度
     * @param data      操作字
     * @param bank1     锁定区域
     * @param cfg       锁定类型
     * @param action    当前分区锁定后的状态
     */
    @Override
    public boolean unlockGBTag(String accessPwd, int bank, int ptr, int cnt, String data, int bank1, int cfg, int action) {
        return false;
    }

    /**
     * @param accessPwd 访问密码
     * @param bank      操作区域
     * @param ptr       起始地址
     * @param len       字长度
     * @param data      匹配数据
     */
    @Override
    public String readGBTag(String accessPwd, int bank, int ptr, int len, String data, int bank1, int ptr1, int len1) {
        return null;
    }

    /**
     * @param accessPwd 访问密码
     * @param bank      操作区域
     * @param ptr       起始地址
     * @param len       字长度
     * @param data      写入数据
     */
    @Override
    public boolean writeGBTag(String accessPwd, int bank, int ptr, int len, String data, int bank1, int ptr1, int len1, String data1) {
        return false;
    }

    /**
     * @param killPwd  灭活密码
     * @param bank     操作区域
     * @param ptr      操作地址
     * @param cnt      字长度
     * @param data     操作数据
     */
    @Override
    public boolean killGBTag(String killPwd, int bank, int ptr, int cnt, String data) {
        return false;
    }

    @Override
    public boolean slrInventoryModeSet(int mode) {
        // Returns false without changing the inventory mode.
        return false;
    }

    /**
     * TAckel 模式查询
     */
    @Override
    public int slrInventoryModelGet() {
        // Returns -1, the same value other getters here use for a driver error.
        return -1;
    }

    @Override
    public String getUHFModuleType() {
        // Returns null rather than a module type string.
        return null;
    }
}
