/*
 * Drives a UHF RFID module over a serial port through RmMoudleApi and turns its asynchronous
 * callback replies into blocking calls. Most command methods set CmdType and send a command with
 * callbackListener. They then either sleep a fixed 100 or 200 ms or poll writeType or Type until
 * the callback has parsed the reply into a result field, choosing the parse by CmdType. The method
 * then reads that field and resets it. Tag read, write, lock and kill first send a select mask
 * through filterSet, and the ISO variants send a second mask with bank 0 and empty data
 * afterwards. Continuous inventory feeds tag strings into a lock-guarded list that
 * readTagFromBuffer drains oldest first. powerOn opens the port and registers a battery receiver
 * that calls powerTransmitted when the level falls below 40 and then 25, and powerOff undoes both.
 */
package rm.rfidlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.rmapi.RmMoudleApi;
import android.rmapi.listener.CallbackListener;
import android.rmapi.listener.RFID_Callbacklistener;
import android.rmapi.listener.Read_Callbacklistener;
import android.util.Log;

import com.uhf.base.UHFFunction;
import com.uhf.base.UHFManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Adapts RmMoudleApi to the UHFFunction interface on top of UHFManager's power handling. Interface
 * methods that send no module command here return a fixed false, 0, null or empty array without
 * touching the port.
 */
public class RMLib extends UHFManager implements UHFFunction {
    /**
     * Inner, non-static receiver, so it can read and update the enclosing RMLib's
     * electricQuantityFlag and call its powerTransmitted.
     */
    public class PowerCapacityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_LEVEL defaults to 0 when the intent lacks it, which falls into the below-25
            // branch.
            int electricQuantity = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);//获取当前的电池电量
            Log.e("UHFSDK", "onReceive: "+electricQuantity );
            // The flag only rises, so each threshold is sent at most once per instance, and 40 is
            // never sent after 25. Example starting with flag 0: level 30 sends 40 and sets flag
            // 3. Level 20 then sends 25 and sets flag 4. A later 35 sends nothing, because 4 is
            // not below 3.
            if (electricQuantity < 25) {//当电池低电量时修改功率
                if (electricQuantityFlag < 4) {
                    powerTransmitted(25);
                    electricQuantityFlag = 4;
                }
            } else {
                if (electricQuantity < 40) {
                    if (electricQuantityFlag < 3) {
                        powerTransmitted(40);
                        electricQuantityFlag = 3;
                    }
                }

            }
        }
    }

    // Area define
    public final int RESERVED = 0x00;
    /**
     * writeDataToEpc passes EPC as the bank. These area codes match the 0x00 to 0x03 cases that
     * the bank switches below translate.
     */
    public final int EPC = 0x01;
    public final int TID = 0x02;
    public final int USR = 0x03;

    /**
     * One serial helper per RMLib. powerOn sets its port and baud rate and opens it, and powerOff
     * closes it.
     */
    private RmMoudleApi serialHelper = new RmMoudleApi();
    /**
     * Selects which branch of callbackListener interprets the next reply. It starts at -1, which
     * matches no case, so replies before any command are ignored. One field serves every command,
     * so only one command may be in flight at a time. A second caller changing it would route the
     * first command's reply into the wrong result field.
     */
    private int CmdType = -1;
    /**
     * 0 sends inventory, stop and filter through the ISO commands. Any other value, set only by a
     * successful setRFIDProtocolStandard, uses the GB commands.
     */
    private int protocolType = 0;

    public RMLib(Context con) {
        // The application context goes into the static UHFManager.con, which the battery receiver
        // registration and the wake lock use. The no-argument constructor leaves that field as it
        // is.
        UHFManager.con = con.getApplicationContext();
    }

    public RMLib() {

    }
    /**
     * Guards Alstr, which the inventory callback fills while callers drain or clear it.
     */
    Lock lockobj = new ReentrantLock();

    //UHF power on concrete implementation.
    @Override
    public boolean powerOn() {
        // The port below is opened whatever this returns, and this value alone decides the result.
        boolean flag = super.powerOn();
        // The port name comes from the inherited mKeyInfo, and the baud rate is fixed at 115200.
        serialHelper.setPort(mKeyInfo.getSerialPortName());
        serialHelper.setBaudRate(115200);
        serialHelper.open();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // to the receiver at once.
        registerPowerCapacity();
        return flag;
    }


    @Override
    public boolean powerOff() {
        // The result of super.powerOff is ignored and true is always returned. Unregistering is
        // skipped when no receiver is held, so a second powerOff does not fail there.
        super.powerOff();
        serialHelper.close();
        unRegisterPowerCapacity();
        return true;
    }

    //Get the UHF power
    @Override
    public int powerGet() {
        // CmdType 0 makes the callback accept only replies carrying its power marker text and take
        // the number after the colon.
        CmdType = 0;
        getPower = -1;
        serialHelper.HSURM_Get_ANT_PWR(callbackListener);
        SystemClock.sleep(100);
        // The result is read after a fixed 100 ms. If no reply has arrived by then, the method
        // returns -1. The field is reset before the command and straight after it, so a late
        // reply to an earlier call is not returned as this one's.
        // Most getters and setters below follow the same pattern with their own field and wait.
        int temp = getPower;
        getPower = -1;
        return temp;
    }

    //Set The UHF power
    @Override
    public boolean powerSet(int power) {
        // setPower is reset only after it is read, so it is false on entry unless a late reply
        // arrived after the last call.
        CmdType = 1;

        serialHelper.HSURM_Set_ANT_PWR(power, callbackListener);
        SystemClock.sleep(100);
        boolean temp = setPower;
        setPower = false;
        return temp;
    }

    //Switch frequency modes
    @Override
    public boolean frequencyModeSet(int freMode) {
        // Each freMode from 0 to 3 sends a fixed set of region parameters. Any other freMode sends
        // nothing, so the result stays false unless a stray reply sets it.
        CmdType = 2;
        if (freMode == 0) {
            //Set the RF index
            serialHelper.HSURM_Multi_Set_Fre(0x05, "840.125", 250, 20, callbackListener);
        } else if (freMode == 1) {
            //Set the RF index
            serialHelper.HSURM_Multi_Set_Fre(0x00, "920.125", 250, 20, callbackListener);
        } else if (freMode == 2) {
            //Set the RF index
            serialHelper.HSURM_Multi_Set_Fre(0x04, "865.700", 600, 4, callbackListener);
        } else if (freMode == 3) {
            //Set the RF index
            serialHelper.HSURM_Multi_Set_Fre(0x01, "902.750", 500, 50, callbackListener);
        }
        SystemClock.sleep(100);
        boolean temp = SetfrequencyMode;
        SetfrequencyMode = false;
        return temp;
    }

    //Get the frequency mode.
    @Override
    public int frequencyModeGet() {
        // Sets CmdType 3 and delegates. The delegate sets the same value again, so both methods
        // behave identically.
        CmdType = 3;
        return frequencyModeGetNotFixedFreq();
    }

    //Get the frequency mode.
    @Override
    public int frequencyModeGetNotFixedFreq() {
        CmdType = 3;
        // Callback case 3 maps the region names in the reply to 0 to 4. -1 means no usable reply
        // within 100 ms.
        serialHelper.HSURM_Multi_Get_Fre(callbackListener);
        SystemClock.sleep(100);
        int temp = GetfrequencyMode;
        GetfrequencyMode = -1;
        return temp;
    }

    //Start continuous inventory .
    @Override
    public boolean startInventoryTag() {
        // Clearing under the lock drops tags left from an earlier inventory before the new one
        // starts adding.
        lockobj.lock();
        Alstr.clear();
        lockobj.unlock();
        if (protocolType == 0) {
            // Tags arrive through rfid_callbacklistener, not callbackListener, so CmdType is left
            // unchanged. The method returns true without waiting for any reply.
            serialHelper.HSURM_INVENTORYISO_CONTINUE(2, 0, rfid_callbacklistener);
        } else {
            serialHelper.IDATA_INVENTORY_GB(0, 0, rfid_callbacklistener);
        }
        return true;
    }

    @Override
    public boolean stopInventory() {
        // This is the same protocolType test as startInventoryTag. Start and stop therefore use
        // one command family as long as protocolType does not change between them.
        if (protocolType == 0) {
            serialHelper.HSURM_STOP_INVENTORY();
        } else {
            serialHelper.IDATA_STOP_INVENTORY_GB();
        }
        // Returns true after a fixed 100 ms wait, whatever the module answers. Any tag callback
        // during that time still lands in Alstr.
        SystemClock.sleep(100);
        return true;
    }

    // read data from buffer.
    @Override
    public String[] readTagFromBuffer() {
        String[] temp = new String[4];
        // This size check runs without the lock as a quick exit and returns null when the buffer
        // is empty.
        if (Alstr.size() == 0) {
            return null;
        } else {
            // Entries leave oldest first, and each is split on commas. For example, "a,b,c" gives
            // {"a","b","c"}, so the element count follows the inventory reply.
            lockobj.lock();
            // Taken again under the lock, as startInventoryTag may have cleared the list since.
            temp = Alstr.isEmpty() ? null : Alstr.remove(0).split(",");
            lockobj.unlock();
            return temp;
        }

    }

    //filter
    @Override
    public boolean filterSet(int bank, int ptr, int cnt, String data, int save) {  // save data unused
        // Only bank and data reach the module; ptr, cnt and save are not sent. Callback case 4 has
        // no text check, so every reply in the 100 ms window overwrites filter. The tag methods
        // call this again with bank 0 and an empty string after their operation.
        CmdType = 4;

        if (protocolType == 0) {
            serialHelper.HSURM_SELECTMASK(data, bank, callbackListener);
        } else {
            serialHelper.IDATA_SET_SELECTMASK(data, bank, callbackListener);
        }
        SystemClock.sleep(100);
        boolean temp = filter;
        filter = false;
        return temp;
    }


    @Override
    public boolean lockMen(String accessPwd, int bank, int ptr, int cnt, String data, int targetBank, int locktype) {
        // Area codes are shifted into per-operation ranges before filterSet: read uses 0 to 3,
        // kill 4 to 7, lock and unlock 8 to 11, and write 12 to 15. Bank values outside 0 to 3
        // pass unchanged. Example: the EPC area 1 becomes 9 here, 5 for kill and 13 for write.
        switch (bank) {
            case 0x00:     //0x00表示保留区
                bank = 8;
                break;
            case 0x01:    //0x01表示EPC区
                bank = 9;
                break;
            case 0x02:    //0x02表示TID区
                bank = 10;
                break;
            case 0x03:    //0x03 USMEN区
                bank = 11;
                break;
        }
        //filter
        if (!filterSet(bank, 0, 0, data, 0)) {
            return false;
        }
        SystemClock.sleep(100);
        // CmdType 5 is set only after filterSet, because filterSet itself switches CmdType to 4.
        // writeType and Lock are reset before the send, so only a reply to this command can end
        // the wait and report success.
        writeType = -1;
        CmdType = 5;
        Lock = false;
        // lockMen passes 2 as the third argument, where unlockMen passes 0. accessPwd and
        // targetBank go to the module as given.
        serialHelper.HSURM_LOCKISO_TAG(accessPwd, targetBank, 2, callbackListener);
        // Polls every 2 ms until the callback has set writeType to 1, for up to 1 s (the GB
        // operations allow 100 s); with no reply the result stays false. For CmdType 5 that
        // happens only when the message contains the lock/unlock text.
        long end = SystemClock.uptimeMillis() + 1000;
        while (writeType < 0 && SystemClock.uptimeMillis() < end) {
            SystemClock.sleep(2);
        }
        writeType = -1;
        boolean temp = Lock;
        Lock = false;
        // Every ISO tag operation ends with a second filterSet using bank 0 and an empty string.
        // Its result does not affect the return value.
        filterSet(0, 0, 0, "", 0);
        return temp;
    }

    @Override
    public boolean unlockMen(String accessPwd, int bank, int ptr, int cnt, String data, int targetBank, int locktype) {
        // Same area mapping and flow as lockMen, but with a 50 ms pause instead of 100 ms and 0 as
        // the lock action.
        switch (bank) {
            case 0x00:     //0x00表示保留区
                bank = 8;
                break;
            case 0x01:    //0x01表示EPC区
                bank = 9;
                break;
            case 0x02:    //0x02表示TID区
                bank = 10;
                break;
            case 0x03:    //0x03 USMEN区
                bank = 11;
                break;
        }
        // filter
        if (!filterSet(bank, 0, 0, data, 0)) {
            return false;
        }

        SystemClock.sleep(50);
        writeType = -1;
        CmdType = 5;
        Lock = false;
        serialHelper.HSURM_LOCKISO_TAG(accessPwd, targetBank, 0, callbackListener);
        long end = SystemClock.uptimeMillis() + 1000;
        while (writeType < 0 && SystemClock.uptimeMillis() < end) {
            SystemClock.sleep(2);
        }
        writeType = -1;
        boolean temp = Lock;
        Lock = false;
        filterSet(0, 0, 0, "", 0);
        return temp;
    }


    @Override
    public boolean writeDataToEpc(String accessPwd, int ptr, int cnt, String data) {
        // Uses bank 0 with "0" as the mask data instead of a caller value, then writes with the
        // EPC area constant. accessPwd, ptr, cnt and data go to the module as given.
        if (!filterSet(0, 0, 0, "0", 0)) {
            return false;
        }

        SystemClock.sleep(50);
        writeType = -1;
        write = false;
        CmdType = 6;
        serialHelper.HSURM_WRITEISO_TAG(accessPwd, EPC, ptr, cnt, data, callbackListener);
        long end = SystemClock.uptimeMillis() + 1000;
        // writeType becomes 1 only when callback case 6 sees its write marker text, so write stays
        // false on timeout.
        while (writeType < 0 && SystemClock.uptimeMillis() < end) {
            SystemClock.sleep(2);
        }
        boolean temp = write;
        write = false;
        writeType = -1;
        filterSet(0, 0, 0, "", 0);
        return temp;
    }

    //write
    @Override
    public boolean writeTag(String accessPwd, int bank, int ptr, int len, String data, int targetBank, int targetPtr, int targetLen, String targetData) {
        // Write operations use 12 to 15 for areas 0 to 3. The mask is matched against data, while
        // targetBank, targetPtr, targetLen and targetData describe the write itself.
        switch (bank) {
            case 0x00:     //0x00表示保留区
                bank = 12;
                break;
            case 0x01:    //0x01表示EPC区
                bank = 13;
                break;
            case 0x02:    //0x02表示TID区
                bank = 14;
                break;
            case 0x03:    //0x03 USMEN区
                bank = 15;
                break;

        }
        //filter
        if (!filterSet(bank, 0, 0, data, 0)) {
            return false;
        }
        SystemClock.sleep(50);
        writeType = -1;
        write = false;
        CmdType = 6;
        serialHelper.HSURM_WRITEISO_TAG(accessPwd, targetBank, targetPtr, targetLen, targetData, callbackListener);
        long end = SystemClock.uptimeMillis() + 1000;
        while (writeType < 0 && SystemClock.uptimeMillis() < end) {
            // Polls every 1 ms instead of 2, still for up to 1 s.
            SystemClock.sleep(1);
        }
        boolean temp = write;
        Log.e("UHFSDK", "writeTag: " + write);
        write = false;
        writeType = -1;

        filterSet(0, 0, 0, "", 0);
        return temp;
    }

    //read
    @Override
    public String readTag(String accessPwd, int bank, int ptr, int len, String data, int targetBank, int targetPtr, int targetLen) {
        Log.e("UHFSDK", "readTag: " + bank);
        // Reads keep the area codes 0 to 3 as they are, so bank reaches filterSet unchanged for
        // those values.
        switch (bank) {
            case 0x00:     //0x00表示保留区
                bank = 0;
                break;
            case 0x01:    //0x01表示EPC区
                bank = 1;
                break;
            case 0x02:    //0x02表示TID区
                bank = 2;
                break;
            case 0x03:    //0x03 USMEN区
                bank = 3;
                break;
        }
        //filter
        if (!filterSet(bank, 0, 0, data, 0)) {
            return null;
        }
        SystemClock.sleep(50);
        writeType = -1;
        // ReadBuf is cleared, so a null result means either no reply or a failed read.
        ReadBuf = null;

        // Reads reply through read_callbacklistener, which sets writeType on success and failure
        // alike, so the wait ends at the first read reply. CmdType stays at 4 from filterSet.
        serialHelper.HSURM_READ_TAG(accessPwd, targetBank, targetPtr, targetLen, read_callbacklistener);
        long end = SystemClock.uptimeMillis() + 1000;
        while (writeType < 0 && SystemClock.uptimeMillis() < end) {
            SystemClock.sleep(2);
        }
        writeType = -1;
        String temp = ReadBuf;
        ReadBuf = null;
        filterSet(0, 0, 0, "", 0);
        return temp;
    }

    //kill
    @Override
    public boolean killTag(String killPwd, int bank, int ptr, int cnt, String data) {
        // bank2->bank 6;
        switch (bank) {
            case 0x00:     //0x00表示保留区
                bank = 4;
                break;
            case 0x01:    //0x01表示EPC区
                bank = 5;
                break;
            case 0x02:    //0x02表示TID区
                bank = 6;
                break;
            case 0x03:    //0x03 USMEN区
                bank = 7;
                break;
        }

        if (!filterSet(bank, 0, 0, data, 0)) {
            return false;
        }

        SystemClock.sleep(100);
        // CmdType 7 is set after the mask step, since filterSet changes it to 4.
        CmdType = 7;
        writeType = -1;
        write = false;
        serialHelper.HSURM_KILLISO_TAG(killPwd, callbackListener);
        long end = SystemClock.uptimeMillis() + 1000;
        while (writeType < 0 && SystemClock.uptimeMillis() < end) {
            SystemClock.sleep(2);
        }
        writeType = -1;
        // kill comes from callback case 7 and is cleared after it is read, so a timeout returns
        // false.
        boolean temp = kill;
        kill = false;
        filterSet(0, 0, 0, "", 0);
        return temp;
    }

    //Get Hardware Version.
    @Override
    public String hardwareVerGet() {
        // Hardware and firmware queries send the same info command. CmdType 8 or 9 alone decides
        // which comma field the callback keeps.
        CmdType = 8;
        serialHelper.HSURM_GET_INFO(callbackListener);
        SystemClock.sleep(100);
        String temp = hardwareVer;
        hardwareVer = null;
        return temp;
    }

    //Get Firmware Version.
    @Override
    public String firmwareVerGet() {
        CmdType = 9;
        serialHelper.HSURM_GET_INFO(callbackListener);
        SystemClock.sleep(100);
        String temp = firmwareVer;
        firmwareVer = null;
        return temp;
    }

    //Upgrade firmware.
    @Override
    public boolean updateFirmware(String filePath, String fileName) {
        return false;
    }

    //Read tag set mode
    @Override
    public boolean readTagModeSet(int mode, int startaddr, int wordcnt, int ifSave) {
        // readTagModeSet, inventoryModelSet and sessionModeSet all report through
        // setInventoryModel, with CmdType 20, 20 and 23.
        CmdType = 20;
        serialHelper.IDATA_SET_READ_MODE(mode, startaddr, wordcnt, callbackListener);
        SystemClock.sleep(200);
        boolean temp = setInventoryModel;
        setInventoryModel = false;
        return temp;
    }

    //Read tag get mode
    @Override
    public int readTagModeGet() {
        // CmdType 19 parses the number after the colon in a reply carrying the mode marker text.
        // inventoryModelGet uses the same case, and -1 means no usable reply.
        CmdType = 19;


        serialHelper.IDATA_GET_READ_MODE(callbackListener);
        SystemClock.sleep(100);
        int temp = inventoryModel;
        inventoryModel = -1;
        return temp;


    }

    //Session
    @Override
    public boolean sessionModeSet(int sessionValue) {
        CmdType = 23;
        // The session value is the third argument, and the other three are sent as 0.
        serialHelper.IDATA_SET_QUERY(0, 0, sessionValue, 0, callbackListener);
        SystemClock.sleep(100);
        boolean temp = setInventoryModel;
        setInventoryModel = false;
        return temp;
    }

    //Session Get
    @Override
    public int sessionModeGet() {
        // CmdType 24 takes the third comma field of the reply, e.g. "0,0,2" gives 2. Like the
        // other mode getters, it reads inventoryModel and resets it to -1.
        CmdType = 24;
        serialHelper.IDATA_GET_QUERY(0, callbackListener);
        SystemClock.sleep(200);
        int temp = inventoryModel;
        inventoryModel = -1;
        return temp;
    }

    //inventory set mode
    @Override
    public boolean inventoryModelSet(int mode, boolean save) {
        CmdType = 20;
        serialHelper.IDATA_INVENTORY_MODEL_SET(mode, callbackListener);
        SystemClock.sleep(100);
        boolean temp = setInventoryModel;
        setInventoryModel = false;
        return temp;
    }

    @Override
    public int inventoryModelGet() {
        CmdType = 19;
        serialHelper.IDATA_INVENTORY_MODEL_GET(callbackListener);
        SystemClock.sleep(200);
        int temp = inventoryModel;
        inventoryModel = -1;
        return temp;
    }

    // Selected EPC mode set .
    @Override
    public boolean slrInventoryModeSet(int mode) {
        return false;
    }

    // Get Selected EPC mode.
    @Override
    public int slrInventoryModelGet() {
        return 0;
    }

    //Get UHF Module Type.
    @Override
    public String getUHFModuleType() {
        return null;
    }

    //Set Inventory Wait Time.
    @Override
    public boolean inventoryWaitTime_Set(int scanTime, int waitTime, boolean save) {
        // Both times are capped at 5000 before sending. For example, scanTime 8000 and waitTime
        // 300 go out as 5000 and 300. Values below the cap, including negatives, pass unchanged.
        CmdType = 13;
        int maxTime = 5000;
        if (scanTime > maxTime) {
            scanTime = maxTime;
        }
        if (waitTime > maxTime) {
            waitTime = maxTime;
        }
        // setInventoryWaitTime changes only when the reply carries its marker text, so other
        // replies in the window leave it false.
        serialHelper.HSURM_SET_DUTY_CYCLE(scanTime, waitTime, save, callbackListener);
        SystemClock.sleep(100);
        boolean temp = setInventoryWaitTime;
        setInventoryWaitTime = false;
        return temp;
    }

   //Get Inventory Wait Time.
    @Override
    public int[] inventoryWaitTime_Get() {
        CmdType = 14;
        serialHelper.HSURM_GET_DUTY_CYCLE(callbackListener);
        SystemClock.sleep(100);
        // The field starts as a zero-filled int[2], so a first call with no reply returns {0, 0}.
        // After any call it is null until a reply fills it with the first two comma fields.
        int[] temp = getInventoryWaitTime;
        getInventoryWaitTime = null;
        return temp;
    }

    //Set Frequence Range.
    @Override
    public int frequenceRange_Set(int save, int num, int[] freqlist, int frequency) {
        CmdType = 12;
        // Arrays.sort orders the caller's array in place, so the caller sees freqlist sorted after
        // the call. A null freqlist throws before anything is sent.
        Arrays.sort(freqlist);

        // Region codes 0 to 3 become the module's indices 5, 0, 4 and 1, the same indices
        // frequencyModeSet sends. Other values pass unchanged.
        switch (frequency) {
            case 0: //中国一代
                frequency = 5;
                break;
            case 1: //中国二代
                frequency = 0;
                break;
            case 2: //欧洲
                frequency = 4;
                break;
            case 3: //美国/加拿大
                frequency = 1;
                break;

        }
        Log.e("UHFSDK", "frequenceRange_Set: " + Arrays.toString(freqlist));
        serialHelper.HSURM_SETFREQUENCY_POINT(freqlist, num, frequency, callbackListener);
        SystemClock.sleep(100);
        // Returns 1 when the callback reports success, and 0 on failure or no reply within 100 ms.
        // The field is then reset to 0.
        int temp = setFrequenceRange;
        Log.e("UHFSDK", "frequenceRange_Set: " + temp);
        setFrequenceRange = 0;
        return temp;
    }

    //Get Frequence Range .
    @Override
    public int[] frequenceRange_Get() {
        // The reply is a comma list parsed into ints. A single value without a comma gives null,
        // and so do failure and no reply within 200 ms.
        CmdType = 11;
        serialHelper.HSURM_GETFREQUENCY_POINT(callbackListener);
        SystemClock.sleep(200);
        int[] temp = getFrequenceRange;
        Log.e("UHFSDK", "frequenceRange_Set: " + temp);
        getFrequenceRange = null;
        return temp;
    }

    @Override
    public String getLibVer() {
        return null;
    }

    @Override
    public int getRFIDProtocolStandard() {
        CmdType = 21;
        // The whole reply text is parsed as the protocol number, and -1 is returned when none
        // arrives. This only reads the module and does not update protocolType.
        serialHelper.GET_PROTO_MASK(callbackListener);
        SystemClock.sleep(100);
        int temp = getProtocolType;
        getProtocolType = -1;
        return temp;
    }

    @Override
    public boolean setRFIDProtocolStandard(int type) {
        CmdType = 22;
        serialHelper.SET_PROTO_MASK(type, callbackListener);
        SystemClock.sleep(100);
        boolean temp = setProtocolType;
        setProtocolType = false;
        // protocolType changes only once the module accepts the set. From then on any non-zero
        // value sends inventory, stop and filter through the GB commands.
        if (temp) {
            protocolType = type;
        }
        return temp;

    }

    @Override
    public boolean updateFirmwareRm(String filePath, String fileName) {
        CmdType = 10;
        serialHelper.HSURM_Down_LoadFw(fileName, filePath, callbackListener);
        // Polls every 100 ms, for up to 100 s, until a reply reports upgrade success or failure.
        // Other progress messages leave Type at -1 and the wait continues.
        long end = SystemClock.uptimeMillis() + 100000;
        while (Type < 0 && SystemClock.uptimeMillis() < end) {
            SystemClock.sleep(100);
        }
        // Resetting Type to -1 readies the loop for the next upgrade. ifUpgrade stays false on
        // timeout.
        Type = -1;
        boolean temp = ifUpgrade;
        ifUpgrade = false;
        return temp;

    }


    //过滤
    @Override
    public boolean filterSetGB(int bank, String data) {
        // Sends a protocol query first with CmdType 21, which updates getProtocolType. It then
        // sends the GB select mask, whatever protocolType holds.
        CmdType = 21;
        serialHelper.GET_PROTO_MASK(callbackListener);
        SystemClock.sleep(100);

        CmdType = 4;

        serialHelper.IDATA_SET_SELECTMASK(data, bank, callbackListener);
        SystemClock.sleep(100);
        boolean temp = filter;
        filter = false;
        return temp;

    }


    //Lock Label
    @Override
    public boolean lockGBTag(String accessPwd, int bank, int ptr, int cnt, String data, int targetBank, int cfg, int action) {


        //filter
        if (!filterSet(bank, 0, 0, data, 0)) {
            return false;
        }


        // GB operations pass bank to filterSet as given, without the area remapping the ISO
        // methods use, and send no second mask afterwards.
        SystemClock.sleep(100);

        writeType = -1;
        CmdType = 5;
        Lock = false;

        // cfg and action are passed to the module as given.
        serialHelper.IDATA_LOCK_GB_TAG(accessPwd, targetBank, cfg, action, callbackListener);

        // GB operations wait up to 100 s instead of 1 s, but still end as soon as the callback
        // sets writeType.
        long end = SystemClock.uptimeMillis() + 100000;
        while (writeType < 0 && SystemClock.uptimeMillis() < end) {
            SystemClock.sleep(2);
        }
        writeType = -1;
        boolean temp = Lock;
        Lock = false;

        return temp;
    }

    // UnLock Lable
    @Override
    public boolean unlockGBTag(String accessPwd, int bank, int ptr, int cnt, String data, int targetBank, int cfg, int action) {
        return false;
    }

    //read
    @Override
    public String readGBTag(String accessPwd, int bank, int ptr, int len, String data, int targetBank, int targetPtr, int targetLen) {

        // Same flow as readTag, but through the GB read command, with bank unmapped and a 100 s
        // limit.
        if (!filterSet(bank, 0, 0, data, 0)) {
            return null;
        }
        SystemClock.sleep(100);
        writeType = -1;
        ReadBuf = null;

        serialHelper.IDATA_READ_GB_TAG(accessPwd, targetBank, targetPtr, targetLen, read_callbacklistener);
        long end = SystemClock.uptimeMillis() + 100000;
        while (writeType < 0 && SystemClock.uptimeMillis() < end) {
            SystemClock.sleep(2);
        }
        writeType = -1;
        String temp = ReadBuf;
        ReadBuf = null;
        return temp;
    }

    // Write Label
    @Override
    public boolean writeGBTag(String accessPwd, int bank, int ptr, int len, String data, int targetBank, int targetPtr, int targetLen, String targetData) {
        if (!filterSet(bank, 0, 0, data, 0)) {
            return false;
        }
        SystemClock.sleep(100);
        writeType = -1;
        write = false;
        CmdType = 6;
        // The write result comes from callback case 6, as for writeTag, with a 1 ms poll.
        serialHelper.IDATA_WRITE_GB_TAG(accessPwd, targetBank, targetPtr, targetLen, targetData, callbackListener);
        long end = SystemClock.uptimeMillis() + 100000;
        while (writeType < 0 && SystemClock.uptimeMillis() < end) {
            SystemClock.sleep(1);
        }
        boolean temp = write;
        Log.e("UHFSDK", "writeTag: " + write);
        write = false;
        writeType = -1;


        return temp;
    }

    ///kill Label
    @Override
    public boolean killGBTag(String killPwd, int bank, int ptr, int cnt, String data) {

        if (!filterSet(bank, 0, 0, data, 0)) {
            return false;
        }
        SystemClock.sleep(100);
        CmdType = 7;
        writeType = -1;
        write = false;
        // The kill result comes from callback case 7, with the same 100 s limit as the other GB
        // operations.
        serialHelper.IDATA_KILL_GB_TAG(killPwd, callbackListener);
        long end = SystemClock.uptimeMillis() + 100000;
        while (writeType < 0 && SystemClock.uptimeMillis() < end) {
            SystemClock.sleep(2);
        }
        writeType = -1;
        boolean temp = kill;
        kill = false;
        return temp;
    }

    // 读取天线借电数据
    @Override
    public int getLossPower(int time) {
        // time is passed to the test command as given. lossPower resets to 0, so 0 is returned for
        // failure, for no reply within 200 ms and for a genuine 0 alike.
        CmdType = 15;
        serialHelper.HSURM_LOSSPOWER_TEST(time, callbackListener);
        SystemClock.sleep(200);
        int Temp = lossPower;
        lossPower = 0;
        return Temp;
    }

    //获取功补值
    @Override
    public int[] getPowerCompensationr() {
        // Returns six ints from the comma fields in reply order, or null on failure, no comma or
        // no reply.
        CmdType = 16;
        serialHelper.HSURM_POWER_SCALE_GET_TEST(callbackListener);
        SystemClock.sleep(200);
        int[] Temp = getPowercompensationr;
        getPowercompensationr = null;
        return Temp;
    }

    //设置功补值
    @Override
    public boolean setPowerCompensationr(int sec1_start, int sec1_end, int sec1_value, int sec2_start, int sec2_end, int sec2_value) {
        // Two sections, each a start, end and value, go to the module in that order.
        CmdType = 17;
        serialHelper.HSURM_POWER_SCALE_SET_TEST(sec1_start, sec1_end, sec1_value, sec2_start, sec2_end, sec2_value, callbackListener);
        SystemClock.sleep(200);
        boolean Temp = setPowercompensationr;
        setPowercompensationr = false;
        return Temp;
    }

    @Override
    public boolean setWriteMode(int mode) {
        return false;
    }

    @Override
    public boolean setFasTidMode(int mode) {
        return false;
    }

    @Override
    public boolean setTidRepetition(boolean repetition) {
        return false;
    }

    // 设置设备的电量  25%-25   40%-40
    @Override
    public boolean powerTransmitted(int power) {
        // Sends the level without waiting for a reply, so true is always returned. The battery
        // receiver sends 40 and 25.
        serialHelper.IDATA_Quantity_Notification(power);
        return true;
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
        return null;
    }

    @Override
    public boolean writeTag6B(int start, String matchTid, String writeData) {
        return false;
    }

    @Override
    public boolean lockTag6B(int lockIndex, String matchTid) {
        return false;
    }

    @Override
    public boolean checkLockTag6B(int lockIndex, String matchTid) {
        return false;
    }

    @Override
    public String readTagGJB(String password, int area, int start, int len, String data, int readArea, int readStart, int readLen) {
        return null;
    }

    @Override
    public boolean writeTagGJB(String password, int area, int start, int len, String data, int writeArea, int writeStart, String writeData) {
        return false;
    }

    @Override
    public boolean lockTagGJB(String password, int area, int start, int len, String data, int lockArea, int lockType) {
        return false;
    }

    @Override
    public boolean killTagGJB(String password, int area, int start, int len, String data) {
        return false;
    }

    @Override
    public String readTagGB(String password, int area, int start, int len, String data, int readArea, int readStart, int readLen) {
        return null;
    }

    @Override
    public boolean writeTagGB(String password, int area, int start, int len, String data, int writeArea, int writeStart, String writeData) {
        return false;
    }

    @Override
    public boolean lockTagGB(String password, int area, int start, int len, String data, int lockArea, int lockType) {
        return false;
    }

    @Override
    public boolean killTagGB(String password, int area, int start, int len, String data) {
        return false;
    }

    @Override
    public boolean inventoryISO6BAnd6CTag(boolean isUser, int start, int len) {
        return false;
    }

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

    @Override
    public String getModuleTemp() {
        // Returns the text after the colon in the temperature reply as a string, or null if there
        // is none.
        CmdType = 18;
        serialHelper.HSURM_TEMPERATURE_GET(callbackListener);
        SystemClock.sleep(200);
        String temp = getTemp;
        getTemp = null;
        return temp;
    }

    // callback state =======================
    private volatile int writeType = -1;
    /**
     * The result slots below are written by the callbacks, then read and reset by the method that
     * sent the command. Each reset value is what that method returns when no reply arrives.
     */
    private int getPower = -1;
    private boolean setPower = false;
    private boolean SetfrequencyMode = false;
    private int GetfrequencyMode = -1;
    private boolean filter = false;
    private boolean Lock = false;
    private boolean write = false;
    private boolean kill = false;
    private String hardwareVer;
    private String firmwareVer;
    /**
     * Upgrade counterpart of writeType, set to 1 only by an upgrade success or failure reply.
     */
    private volatile int Type = -1;
    private boolean ifUpgrade = false;
    private int[] getFrequenceRange;
    private int setFrequenceRange = 0; //0=指令执行失败 1=指令执行成功
    private boolean setInventoryWaitTime = false;
    private int[] getInventoryWaitTime = new int[2];
    private int lossPower;
    private int[] getPowercompensationr;
    private boolean setPowercompensationr = false;
    private String getTemp;
    /**
     * Shared by readTagModeGet, inventoryModelGet and sessionModeGet.
     */
    private int inventoryModel = -1;
    private boolean setInventoryModel = false;
    private int getProtocolType = -1;
    private boolean setProtocolType = false;
    // callback state =======================


    // callback
    CallbackListener callbackListener = new CallbackListener() {
        @Override
        public void callback(boolean success, String message) {
            // Each case handles only its own command's replies. Most cases first check for
            // expected marker text, so unrelated messages leave the result unchanged.
            switch (CmdType){
                //获取功率
                case 0:
                    if(!message.contains("功率")){
                        break;
                    }
                    if(success){
                        // The number after the first colon becomes the power, e.g. "x:30" gives
                        // 30. A non-numeric part throws NumberFormatException.
                        String[] parts = message.split(":");
                        getPower = Integer.parseInt(parts[1]);
                    }
                    break;
                //设置功率
                case 1:
                    if(!message.contains("设置天线")){
                        break;
                    }
                    setPower = success;
                    break;
                //设置频率集成
                case 2:
                    if(!message.contains("设置射频工作频率")){
                        break;
                    }
                    SetfrequencyMode = success;
                    break;
                //读取频率集成
                case 3:
                    if(!message.contains("地域索引")){
                        break;
                    }
                    // The checks run in order without else, so if several names appear, the last
                    // match wins. A reply naming none leaves GetfrequencyMode at -1.
                    if(success){
                        if(message.contains("CHINA-2"))
                            GetfrequencyMode = 1;
                        if(message.contains("CHINA-1"))
                            GetfrequencyMode = 0;
                        if(message.contains("FCC"))
                            GetfrequencyMode = 3;
                        if(message.contains("ETSI"))
                            GetfrequencyMode = 2;
                        if(message.contains("自定义"))
                            GetfrequencyMode = 4;
                    }
                    break;
                //设置标签过滤
                case 4:
                    // There is no text check, so every reply during CmdType 4 overwrites filter.
                    filter = success;
                    break;
                //锁定和解锁操作
                case 5:
                    if(!message.contains("锁定解锁")){
                        break;
                    }
                    // The result is stored before writeType is set, because the polling loop reads
                    // the result as soon as writeType becomes 1.
                    Lock = success;
                    writeType = 1;
                    break;
                //写入操作
                case 6:
                    if(!message.contains("写入")){
                        break;
                    }
                    write = success;
                    writeType = 1;
                    break;
                //灭活操作
                case 7:
                    if(!message.contains("灭活")){
                        break;
                    }
                    kill = success;
                    writeType = 1;
                    break;
                //获取硬件信息
                case 8:
                    if(success){
                        if(message.contains(",")){
                            // Hardware takes field 0 and firmware field 1, each as the text after
                            // its first colon. For example, "a:1.2,b:3.4" gives "1.2" here and
                            // "3.4" in case 9.
                            String[] fields = message.split(",");
                            if(fields[0].contains(":")){
                                String[] parts = fields[0].split(":");
                                hardwareVer = parts[1];
                            }else{
                                hardwareVer = null;
                            }
                        }else{
                            hardwareVer = null;
                        }
                    }else{
                        hardwareVer = null;
                    }
                    break;
                //获取固件信息
                case 9:
                    if(success){
                        if(message.contains(",")){
                            String[] fields = message.split(",");
                            if(fields[1].contains(":")){
                                String[] parts = fields[1].split(":");
                                firmwareVer = parts[1];
                            }else{
                                firmwareVer = null;
                            }
                        }else{
                            firmwareVer = null;
                        }
                    }else{
                        firmwareVer = null;
                    }
                    break;
                //升级固件
                case 10:
                    // Only these two texts end the upgrade wait. Every other reply during the
                    // upgrade is ignored.
                    if(message.contains("升级失败")){
                        ifUpgrade = false;
                        Type = 1;
                        break;
                    }
                    if(message.contains("升级成功")){
                        ifUpgrade = true;
                        Type = 1;
                        break;
                    }
                    break;
                //get频率范围
                case 11:
                    if(success){
                        if(message.contains(",")){
                            // Each comma field becomes one int, e.g. "1,2,3" gives {1, 2, 3}.
                            String[] buf = message.split(",");
                            getFrequenceRange = new int[buf.length];
                            for(int i = 0 ; i < buf.length ; i++){
                                getFrequenceRange[i] = Integer.parseInt(buf[i]);
                            }
                        }else{
                            getFrequenceRange = null;
                        }
                    }else{
                        getFrequenceRange = null;
                    }
                    break;
                //set频率范围
                case 12:
                    // Success becomes 1 and failure 0, which frequenceRange_Set returns as is.
                    if(success){
                        setFrequenceRange = 1;
                    }else{
                        setFrequenceRange = 0;
                    }
                    break;
                //设置占空比
                case 13:
                    if(message.contains("占空比")){
                        setInventoryWaitTime = success;
                    }
                    break;
                //获取占空比
                case 14:
                    Log.e("UHFSDK", "callback: "+message );
                    if(success){
                        if(message.contains(",")){
                            // A fresh array holds the first two fields, e.g. "100,200" gives {100,
                            // 200}. Further fields are ignored.
                            getInventoryWaitTime = new int[2];
                            String[] buf = message.split(",");
                            getInventoryWaitTime[0] = Integer.valueOf(buf[0]);
                            getInventoryWaitTime[1] = Integer.valueOf(buf[1]);
                        }else{
                            getInventoryWaitTime = null;
                        }
                    }else{
                        getInventoryWaitTime = null;
                    }
                    break;
                //获取借电数据
                case 15:
                    if(success){
                        // The whole message is parsed as the number.
                        lossPower = Integer.valueOf(message);
                    }else{
                        lossPower = 0;
                    }
                    break;
                //获取功补值
                case 16:
                    if(success){
                        if(message.contains(",")){
                            // Exactly six fields are read. A reply with fewer throws
                            // ArrayIndexOutOfBoundsException inside the callback.
                            getPowercompensationr = new int[6];
                            String[] buf = message.split(",");
                            Log.e("UHFSDK", "callback: "+Arrays.toString(buf));
                            getPowercompensationr[0] = Integer.valueOf(buf[0]);
                            getPowercompensationr[1] = Integer.valueOf(buf[1]);
                            getPowercompensationr[2] = Integer.valueOf(buf[2]);
                            getPowercompensationr[3] = Integer.valueOf(buf[3]);
                            getPowercompensationr[4] = Integer.valueOf(buf[4]);
                            getPowercompensationr[5] = Integer.valueOf(buf[5]);
                        }else{
                            getPowercompensationr = null;
                        }
                    }else{
                        getPowercompensationr = null;
                    }
                    break;
                //设置功补值
                case 17:
                    setPowercompensationr = success;
                    break;
                //获取温度
                case 18:
                    if(success){
                        // The text after the first colon is kept as is, not parsed.
                        if(message.contains("获取温度:")){
                            String[] parts = message.split(":");
                            getTemp = parts[1];
                        }else{
                            getTemp = null;
                        }
                    }else{
                        getTemp = null;
                    }
                    break;
                //获取读模式
                case 19:
                    if(success){
                        // The number after the colon is the mode, e.g. marker text followed by
                        // ":1" gives 1.
                        if(message.contains("盘点模式:")){
                            inventoryModel = Integer.parseInt(message.split(":")[1]);
                        }else{
                            inventoryModel = -1;
                        }
                    }else{
                        inventoryModel = -1;
                    }
                    break;
                //设置读模式
                case 20:
                    setInventoryModel = success;
                    break;
                //获取协议
                case 21:
                    // Failure leaves getProtocolType unchanged, so the getter returns -1 from its
                    // own reset.
                    if(success)
                        getProtocolType = Integer.parseInt(message);
                    break;
                //设置协议
                case 22:
                    setProtocolType = success;
                    break;
                //设置session模式
                case 23:
                    setInventoryModel = success;
                    break;
                //获取session模式
                case 24:
                    // Takes the third comma field, e.g. "0,1,2" gives 2. Failure leaves
                    // inventoryModel at -1.
                    if(success)
                        inventoryModel = Integer.parseInt(message.split(",")[2]);
                    break;
            }
        }
    };
    /**
     * Holds the latest read result between read_callbacklistener and readTag or readGBTag.
     */
    private String ReadBuf;
    /**
     * Every read reply ends the wait. Data is kept only on success, so a failure yields null.
     */
    Read_Callbacklistener read_callbacklistener = new Read_Callbacklistener() {
        @Override
        public void read_Callback(Boolean success,String data) {
            if (success) {
                ReadBuf = data;
                writeType = 1;
            }else {
                ReadBuf = null;
                writeType = 1;
            }
        }
    };
    private String[] Buffer;
    /**
     * Raw tag strings from inventory, oldest first, guarded by lockobj.
     */
    private ArrayList<String> Alstr = new ArrayList<>();

    RFID_Callbacklistener rfid_callbacklistener = new  RFID_Callbacklistener(){
        @Override
        public void rfid_Callback(boolean success, String data) {
            if(success){
                // The end-of-inventory message is dropped, and failed callbacks add nothing.
                if (!data.contains("盘点结束")){
                    lockobj.lock();
                    Alstr.add(data);
                    lockobj.unlock();
                }

            }
        }
    };


    //电量获取广播
    public PowerCapacityBroadcastReceiver powerCapacity;
    /**
     * 0 means nothing has been sent yet, 3 means 40 was sent and 4 means 25 was sent.
     */
    private int electricQuantityFlag = 0;//为标志电量并没低于25%或者低于40，因为电量强度变化太快，所以只通知一次

    /**
     * 注册电池电量广播
     */
    private void registerPowerCapacity() {
        IntentFilter filter = new IntentFilter();
        // A new receiver is created on each call, so the field always holds the one most recently
        // registered.
        powerCapacity = new PowerCapacityBroadcastReceiver();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        con.registerReceiver(powerCapacity, filter);
    }

    /**
     * 注销广播
     */
    private void unRegisterPowerCapacity() {
        // The null check and reset make a second call do nothing.
        if (powerCapacity != null) {
            con.unregisterReceiver(powerCapacity);
            powerCapacity = null;
        }
    }

    /**
     * 唤醒锁
     */
    PowerManager.WakeLock wakeLock;

    /**
     * 申请唤醒锁
     */
    public void acquireWakeLock() {
        // Only the first call creates and acquires a lock. Later calls do nothing until
        // releaseWakeLock clears the field.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) con.getSystemService(Context.POWER_SERVICE);
            // The tag is the class's canonical name. SCREEN_DIM_WAKE_LOCK keeps the screen on,
            // dimmed, while held.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    /**
     * 释放唤醒锁
     */
    public void releaseWakeLock() {
        // Released only if still held. Otherwise the field stays set, and acquireWakeLock will not
        // create a new lock.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
