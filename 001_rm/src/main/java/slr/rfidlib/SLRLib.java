/*
 * Drives a UHF RFID reader module over a serial port through the Reader object slreader,
 * implementing the operations that UHFManager declares. powerOn opens the port and registers the
 * listeners RL and REL. The parameter methods read or write module settings. Tag reads, writes,
 * locks and kills each set a temporary match filter, run one command on antenna opant, then clear
 * the filter. startInventoryTag and stopInventory both branch on inventoryModel, so that field
 * must not change between the two calls. Tag rows reach the list Alstr from RL or from polling
 * loops on threadPoolExecutor, always under lockobj, and readTagFromBuffer hands them out one at a
 * time; on T2X devices a delayed Handler task can move a running inventory to mode 4.
 */
package slr.rfidlib;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.uhf.api.cls.BackReadOption;
import com.uhf.api.cls.ErrInfo;
import com.uhf.api.cls.ReadExceptionListener;
import com.uhf.api.cls.ReadListener;
import com.uhf.api.cls.Reader;
import com.uhf.base.UHFManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import realid.rfidlib.CommonUtil;

/**
 * One instance owns one Reader handle; the fields below hold settings that later commands reuse,
 * so their values persist across calls until changed by the setters.
 */
public class SLRLib extends UHFManager {
    /**
     * Memory bank numbers; readTagModeSet uses TID and USR as the EmbededData_ST bank value.
     */
    public final int RESERVED = 0;
    public final int EPC = 1;
    public final int TID = 2;
    public final int USR = 3;
    /**
     * Single reader handle used by every command; powerOff and updateFirmware close it, and
     * powerOn and updateFirmware reopen it.
     */
    Reader slreader = new Reader();
    /**
     * Passed as the reader type to InitReader_Notype and also used as the antenna count when power
     * is set, so with 1 only antenna id 1 receives a power entry.
     */
    private int rtype = 1;
    /**
     * Antenna used by every inventory start and every single-tag command.
     */
    private int opant = 1;
    /**
     * Timeout in milliseconds, cast to short, for the lock, write, read and kill commands.
     */
    private int optime = 1000;
    /**
     * Set by readTagModeSet; 0 keeps rows without TID, while 1 and 2 make RL and the polling loops
     * keep only tags carrying embedded data.
     */
    int readTagMode = 0;
    private int inventoryModel = 2;// 0后退快速  1快速  2慢速
    /**
     * Scan and wait times from inventoryWaitTime_Set; mode 0 passes them as read duration and
     * interval, modes 1 and 6 turn their ratio into a duty step.
     */
    private int readtimout = 200;
    private int sleep = 0;
    /**
     * Buffered tag rows, comma-joined as tid, epc, rssi; every access goes through lockobj.
     */
    ArrayList<String> Alstr = new ArrayList<>();

    /**
     * Guards Alstr across the listener callback thread, the polling workers and readTagFromBuffer
     * callers.
     */
    Lock lockobj = new ReentrantLock();
    /**
     * Last option word built by startInventoryTag for an async start.
     */
    private int option = 0;
    /**
     * Runs the polling loops of modes 3, 4 and 6; each loop holds a worker until ifPost turns
     * false. ThreadPoolExecutor only grows past its core size of 3 when the 65536-slot queue is
     * full, so a fourth concurrent loop would wait in the queue.
     */
    private ThreadPoolExecutor threadPoolExecutor;
    /**
     * Selects 921600 instead of 115200 as the port suffix in powerOn.
     */
    private boolean isChangeBaud = false;

    public SLRLib(Context con)
    {
        // Keeps the application context, so a short-lived Context such as an Activity is not
        // retained by the base class.
        super.con=con.getApplicationContext();
        threadPoolExecutor = new ThreadPoolExecutor(3, 5, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1024 * 64));
    }

    public SLRLib()
    {
        // Same executor as the other constructor; the base-class con field is not assigned here.
        threadPoolExecutor = new ThreadPoolExecutor(3, 5, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1024 * 64));
    }

    /**
     * 是否是921600
     *
     * @param isChange true 时使用 921600 波特率
     */
    @Override
    public void isHighUHFBaud(boolean isChange) {
        // Only powerOn reads this flag, so it must be set before powerOn to affect the baud suffix
        // and the decode step.
        this.isChangeBaud = isChange;
    }

    @Override
    public boolean powerOn() {
        // The base-class power result is kept and combined with the reader init result on return.
        boolean flag = super.powerOn();
        // The reader is opened only after this 800 ms pause following the base power step.
        SystemClock.sleep(800);
        
        Reader.READER_ERR er = null;
        // The port string is the serial port name plus a baud suffix, for example portName:115200
        // when isChangeBaud is false.
        if (isChangeBaud)
            er = slreader.InitReader_Notype(mKeyInfo.getSerialPortName() + ":921600", rtype);
        else
            er = slreader.InitReader_Notype(mKeyInfo.getSerialPortName() + ":115200", rtype);
        
                
        // Listeners are attached only after a successful init, so a failed open leaves RL and REL
        // unregistered.
        if (er == Reader.READER_ERR.MT_OK_ERR) {
            slreader.addReadListener(RL);
            slreader.addReadExceptionListener(REL);
        }
        boolean ifInit = (er == Reader.READER_ERR.MT_OK_ERR) ? true : false;

        // One retry: close the handle, wait one second, init again with the same port string and
        // attach the listeners if that succeeds.
        if (!ifInit) {
            if (slreader != null) {
                slreader.CloseReader();
            }
            SystemClock.sleep(1000);
            if (isChangeBaud)
                er = slreader.InitReader_Notype(mKeyInfo.getSerialPortName() + ":921600", rtype);
            else
                er = slreader.InitReader_Notype(mKeyInfo.getSerialPortName() + ":115200", rtype);
            if (er == Reader.READER_ERR.MT_OK_ERR) {
                slreader.addReadListener(RL);
                slreader.addReadExceptionListener(REL);
            }
            ifInit = (er == Reader.READER_ERR.MT_OK_ERR) ? true : false;
        }
        Log.e("UHFSDK", "er = " + er + "  init = " + ifInit + " flag = " + flag + " portName = " + mKeyInfo.getSerialPortName());
        // At high baud the decode mode is set to 14, which setGen2Decode maps before sending; its
        // result is only logged.
        if (isChangeBaud)
            Log.e("UHFSDK", "setGen2Decode = " + setGen2Decode(14));

        // Both the base power step and the reader init must succeed for true.
        return flag && ifInit;
    }

    @Override
    public boolean setBaud(int baud) {
        // Writes the baud as a module-saved parameter (MTR_PARAM_SAVEINMODULE with key
        // MTR_PARAM_SAVEINMODULE_BAUD); powerOn still picks its suffix from isChangeBaud.
        // Integer.valueOf(baud + "") yields baud itself.
        Reader.Default_Param dp = slreader.new Default_Param();
        dp.isdefault = false;
        dp.key = Reader.Mtr_Param.MTR_PARAM_SAVEINMODULE_BAUD;
        dp.val = Integer.valueOf(baud + "");
        Reader.READER_ERR re = slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_SAVEINMODULE, dp);
        if (re == Reader.READER_ERR.MT_OK_ERR) {
            Log.e("UHFSDK", "setBaud: MT_OK_ERR");
            return true;
        } else {
            Log.e("UHFSDK", "setBaud: error");
            return false;
        }
    }

    @Override
    public boolean setGen2Decode(int mode) {

        Log.d("UHFSDK", "setGen2Decode: mode = " + mode);
        // Translates the caller's mode number into the module's tag-encoding value, then sends it
        // through ParamSet; getGen2Decode reverses the same table.
        int[] val = new int[1];
        val[0] = mode;
        Reader.READER_ERR er = Reader.READER_ERR.MT_OK_ERR;
        // Modes 0 to 3, and any negative mode, are sent unchanged.
        if (mode <= 3) {
            er = slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING, val);
        } else if (mode > 3 && mode <= 9) {
            // Modes 4 to 9 are offset from 0x10, for example 4 gives 0x10 and 6 gives 0x12.
            val[0] = 0x10 + val[0] - 4;
            er = slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING, val);
        } else if (mode > 9) {
            if (val[0] == 10) {//M4
                val[0] = 0x65;
            } else if (val[0] == 11) {//分层
                val[0] = 0x67;
            } else if (val[0] == 12) {//FM0
                val[0] = 0x69;
            } else if (val[0] == 13) {//M2
                val[0] = 0x6b;
            } else if (val[0] == 14) { //M4
                val[0] = 0x6f;
            } else if (val[0] == 15) {//M16
                val[0] = 0x70;
            } else if (val[0] == 16) {//M10
                val[0] = 0x71;
            } else if (val[0] == 17) {//M4
                val[0] = 0x73;
            } else if (val[0] == 18) { //宽域10
                val[0] = 0xcb;
            } else if (val[0] == 19) {//宽域 M10
                val[0] = 0x2d;
            } else if (val[0] == 20) { //宽域M16
                val[0] = 0xdc;
            }
            er = slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING, val);
        }

        Log.d("UHFSDK", "setGen2Decode: er =" + er);
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public int getGen2Decode() {
        // Reads the encoding value and maps it back to the numbering used by setGen2Decode; -1
        // means the read failed or the value matched no entry.
        int[] val = {-1};
        Reader.READER_ERR er = slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING, val);
        if (er == Reader.READER_ERR.MT_OK_ERR) {
            // Values up to 3 come back unchanged.
            if (val[0] <= 3) {
                return val[0];
            } else if (val[0] <= 100) {
                if (val[0] == 45) {
                    return 4 + 15;
                }
                return 4 + val[0] - 16;
            } else {
                // Values above 100 use the table; 203 gives 18 and 220 gives 20, and any other
                // value falls through to -1.
                if (val[0] == 101) {
                    return 10;
                } else if (val[0] == 103) {
                    return 11;
                } else if (val[0] == 105) {
                    return 12;
                } else if (val[0] == 107) {
                    return 13;
                } else if (val[0] == 111) {
                    return 14;
                } else if (val[0] == 112) {
                    return 15;
                } else if (val[0] == 113) {
                    return 16;
                } else if (val[0] == 115) {
                    return 17;
                } else if (val[0] == 203) {
                    return 18;
                } else if (val[0] == 220) {
                    return 20;
                }
            }
        }
        Log.d("UHFSDK", "getGen2Decode: " + val[0]);

        Log.d("UHFSDK", "getGen2Decode: er =" + er);
        return -1;
    }

    @Override
    public boolean setGen2Target(int mode) {

        Log.d("UHFSDK", "setGen2Target: " + mode);
        int[] val = new int[1];
        val[0] = mode;
        // The target value goes to the module unchanged.
        Reader.READER_ERR er = slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET, val);
        Log.d("UHFSDK", "setGen2Target: er =" + er);
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public int getGen2Target() {

        int[] val = {-1};
        Reader.READER_ERR er = slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET, val);
        if (er == Reader.READER_ERR.MT_OK_ERR) {
            // Any value the module reports is returned as is; -1 is returned only when ParamGet
            // fails.
            return val[0];
        }
        Log.d("UHFSDK", "getGen2Target: " + val[0]);
        Log.d("UHFSDK", "getGen2Target: er =" + er);
        return -1;
    }


    @Override
    public boolean powerOff() {
        // Closes the reader before the base power-off step; the method returns true regardless.
        if (slreader != null) {
            slreader.CloseReader();
        }
        super.powerOff();
        return true;
    }

    @Override
    public int powerGet() {
        Reader.AntPowerConf apcf2 = slreader.new AntPowerConf();
        Reader.READER_ERR er = slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, apcf2);
        Log.e("UHFSDK", "powerGet: " + er);
        if (er == Reader.READER_ERR.MT_OK_ERR) {
            // Power is stored in hundredths, so antenna 0 at 3000 returns 30; a failed read
            // returns 0.
            return apcf2.Powers[0].readPower / 100;
        }

        return 0;
    }

    @Override
    public boolean powerSet(int power) {
        // Values below 5 are raised to 5 and values above 33 are refused without touching the
        // module.
        if (power < 5) {
            power = 5;
        }
        if (power > 33) {
            return false;
        }
        Reader.AntPowerConf apcf = slreader.new AntPowerConf();
        apcf.antcnt = rtype;
        // Antennas 1 to rtype each get the same read and write power in hundredths, for example 26
        // becomes 2600.
        for (int i = 0; i < apcf.antcnt; i++) {
            Reader.AntPower jaap = slreader.new AntPower();

            jaap.antid = i + 1;

            jaap.readPower = (short) (power * 100);
            jaap.writePower = (short) (power * 100);
            apcf.Powers[i] = jaap;
        }
        Reader.READER_ERR er = slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, apcf);
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public boolean frequencyModeSet(int freMode) {
        Reader.Region_Conf rre;
        // Caller codes 0 to 3 select PRC2, PRC, EU3 and NA; any other code returns false without
        // sending.
        switch (freMode) {
            case 0:
                rre = Reader.Region_Conf.RG_PRC2;
                break;
            case 1:
                rre = Reader.Region_Conf.RG_PRC;
                break;
            case 2:
                rre = Reader.Region_Conf.RG_EU3;
                break;
            case 3:
                rre = Reader.Region_Conf.RG_NA;
                break;
            default:
                return false;
        }
        Reader.READER_ERR er = slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION, rre);
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public int frequencyModeGet() {
        Reader.Region_Conf[] rcf2 = new Reader.Region_Conf[1];
        Reader.READER_ERR er = slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION, rcf2);
        if (er == Reader.READER_ERR.MT_OK_ERR) {
            // PRC, EU3 and NA map back to 1, 2 and 3; PRC2 and any other region give 0, and a
            // failed read gives -1.
            switch (rcf2[0]) {
                case RG_PRC:
                    return 1;
                case RG_EU3:
                    return 2;
                case RG_NA:
                    return 3;
                default:
                    return 0;
            }
        }
        return -1;
    }

    @Override
    public int frequencyModeGetNotFixedFreq() {
        // Reports the same region code as frequencyModeGet.
        return frequencyModeGet();
    }

    @Override
    public boolean startInventoryTag() {
        Log.d("UHFSDK", "startInventoryTag: inventoryModel=  " + inventoryModel);
        //这里需要判断当前是否为T2X,如果是T2X就控制数秒后转为模式4降低功耗

        ControlT2XPowerConsumption();
        // Rows from an earlier run are dropped before any new reading begins.
        lockobj.lock();
        Alstr.clear();
        lockobj.unlock();
        // Every mode reads on the single antenna opant.
        int[] uants = {opant};
        Reader.READER_ERR er = Reader.READER_ERR.MT_OK_ERR;
        if (inventoryModel == 0) //后退快速
        {
            // Mode 0 uses session 0 and a plain background read with readtimout as duration and
            // sleep as interval.
            sessionModeSet(0);
            BackReadOption pBRO = new BackReadOption();
            pBRO.IsFastRead = false;
            pBRO.ReadDuration = (short) readtimout;
            pBRO.ReadInterval = sleep;

            er = slreader.StartReading(uants, uants.length, pBRO);
        } else if (inventoryModel == 1) //快速
        {
            // Mode 1 uses session 1 and fast reading with embedded data and RSSI in each tag
            // record.
            sessionModeSet(1);
            BackReadOption pBRO = new BackReadOption();
            pBRO.IsFastRead = true;
            pBRO.TMFlags.IsEmdData = true;
            pBRO.TMFlags.IsRSSI = true;
            // sleep * 1.0 makes the division floating point; readtimout 200 and sleep 30 give
            // 0.15, which falls in step 3, and any ratio of 0.5 or more gives 10. A zero
            // readtimout with a positive sleep gives Infinity and so step 10.
            double ft = sleep * 1.0 / readtimout;

            if (ft < 0.05) {
                pBRO.FastReadDutyRation = 0;
            } else if (ft >= 0.05 && ft < 0.1) {
                pBRO.FastReadDutyRation = 1;
            } else if (ft >= 0.1 && ft < 0.15) {
                pBRO.FastReadDutyRation = 2;
            } else if (ft >= 0.15 && ft < 0.2) {
                pBRO.FastReadDutyRation = 3;
            } else if (ft >= 0.2 && ft < 0.25) {
                pBRO.FastReadDutyRation = 4;
            } else if (ft >= 0.25 && ft < 0.3) {
                pBRO.FastReadDutyRation = 5;
            } else if (ft >= 0.3 && ft < 0.35) {
                pBRO.FastReadDutyRation = 6;
            } else if (ft >= 0.35 && ft < 0.4) {
                pBRO.FastReadDutyRation = 7;
            } else if (ft >= 0.4 && ft < 0.45) {
                pBRO.FastReadDutyRation = 8;
            } else if (ft >= 0.45 && ft < 0.5) {
                pBRO.FastReadDutyRation = 9;
            } else if (ft >= 0.5) {
                pBRO.FastReadDutyRation = 10;
            }
            er = slreader.StartReading(uants, uants.length, pBRO);
        } else if (inventoryModel == 2 || inventoryModel == 5) //慢速
        {
            int metaflag = 0;
            // Metadata flags 0x02 and 0x80 combine to 0x82.
            metaflag |= 0x02;//rssi
            metaflag |= 0x80;//timestamp
            double ft = sleep * 1.0 / readtimout;
            int stopper = 0;
            if (ft < 0.05) {
                stopper = 0;
            } else if (ft >= 0.05 && ft < 0.1) {
                stopper = 1;
            } else if (ft >= 0.1 && ft < 0.15) {
                stopper = 2;
            } else if (ft >= 0.15 && ft < 0.2) {
                stopper = 3;
            } else if (ft >= 0.2 && ft < 0.25) {
                stopper = 4;
            } else if (ft >= 0.25 && ft < 0.3) {
                stopper = 5;
            } else if (ft >= 0.3 && ft < 0.35) {
                stopper = 6;
            } else if (ft >= 0.35 && ft < 0.4) {
                stopper = 7;
            } else if (ft >= 0.4 && ft < 0.45) {
                stopper = 8;
            } else if (ft >= 0.45 && ft < 0.5) {
                stopper = 9;
            } else if (ft >= 0.5) {
                stopper = 10;
            }


            // 0x82 shifted by 8 is 0x8200, and the low bit 0x10 makes 0x8210.
            option = (metaflag << 8);
            option |= 0x10;
            sessionModeSet(1);
            // Mode 2 starts IT_MODE_CT and mode 5 IT_MODE_E7v2; no polling loop is started, and
            // stopInventory ends both with AsyncStopReading_IT.
            er = slreader.AsyncStartReading_IT((inventoryModel == 2) ? Reader.IT_MODE.IT_MODE_CT : Reader.IT_MODE.IT_MODE_E7v2, uants, uants.length, option);
            Log.d("UHFSDK", "startInventoryTag: CT  inventoryModel " + inventoryModel + " er " + er);
        } else if (inventoryModel == 3) {
            // Mode 3 sends the custom parameter Reader/Ex10fastmode as 22 bytes: 1, then 20, then
            // twenty zeros; stopInventory sends the same block with a leading 0. The ParamSet
            // result is not checked, only the start result.
            Reader.CustomParam_ST cpst = slreader.new CustomParam_ST();
            cpst.ParamName = "Reader/Ex10fastmode";
            byte[] vals = new byte[22];
            vals[0] = (byte) 0x01;//设置快速盘点模式
            vals[1] = 20;
            for (int i = 0; i < 20; i++) {
                vals[2 + i] = 0x00;
            }
            cpst.ParamVal = vals;
            slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_CUSTOM, cpst);
            int metaflag = 0;
            metaflag |= 0x02;//rssi
            metaflag |= 0x80;//timestamp
            option = (metaflag << 8);
            option |= 0x10;
            // Same option word 0x8210 as modes 2 and 5.
            er = slreader.AsyncStartReading(uants, uants.length, option);

            // ifPost is set only when the start succeeded; the loop below is submitted either way
            // and ends at once if ifPost is false.
            if (er == Reader.READER_ERR.MT_OK_ERR) {
                ifPost = true;
            }


            threadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The loop polls AsyncGetTagCount with no pause until stopInventory clears
                    // ifPost.
                    while (ifPost) {
                        int[] rcvData = {0};
                        slreader.AsyncGetTagCount(rcvData);
                        if (rcvData[0] > 0) {
                            lockobj.lock();
                            // Drains up to the reported count and stops early at the first failed
                            // AsyncGetNextTag.
                            for (int i = 0; i < rcvData[0]; i++) {
                                Reader.TAGINFO tagInfo = slreader.new TAGINFO();
                                Reader.READER_ERR flag = slreader.AsyncGetNextTag(tagInfo);
                                if (flag != Reader.READER_ERR.MT_OK_ERR) {
                                    break;
                                }
                                String[] tagData = new String[3];
                                tagData[1] = Reader.bytes_Hexstr(tagInfo.EpcId);
                                tagData[0] = Reader.bytes_Hexstr(tagInfo.EmbededData);//TID
                                int rssi = tagInfo.RSSI;//RSSI

                                tagData[2] = String.valueOf(rssi);
                                // A 256-character EPC hex string is cut to its first 24
                                // characters.
                                if (tagData[1].length() == 256) {
                                    tagData[1] = tagData[1].substring(0, 24);
                                }
                                String entry = tagData[0] + "," + tagData[1] + "," + tagData[2] + ",";
                                // The oldest row is dropped when the list is above 5000, so it
                                // holds at most 5001 rows.
                                if (Alstr.size() > 5000) {
                                    Alstr.remove(0);
                                }
                                // With a non-zero readTagMode, rows with an empty TID are skipped.
                                if (readTagMode != 0) {
                                    if (!TextUtils.isEmpty(tagData[0]))
                                        Alstr.add(entry);
                                } else {
                                    Alstr.add(entry);
                                }
                            }
                            lockobj.unlock();
                        }
                    }
                }
            });
        } else if (inventoryModel == 4) {
            // Mode 4 sets ifPost directly; er stays MT_OK_ERR, so this mode always returns true.
            ifPost = true;
            threadPoolExecutor.execute(new Runnable() {//先进缓存到数组再取出
                @Override
                public void run() {
                    while (ifPost) {
                        int[] rcvData = {0};
                        // Each pass runs a 200 ms synchronous inventory and then drains its
                        // results with GetNextTag.
                        slreader.TagInventory_Raw(uants, uants.length, (short) 200, rcvData);
                        // The lock is held for the whole drain, even when the pass found no tags.
                        lockobj.lock();
                        if (rcvData[0] > 0) {
                            for (int i = 0; i < rcvData[0]; i++) {
                                Reader.TAGINFO tagInfo = slreader.new TAGINFO();
                                Reader.READER_ERR flag = slreader.GetNextTag(tagInfo);
                                if (flag != Reader.READER_ERR.MT_OK_ERR) {
                                    Log.e("UHFSDK", "run:  GetNextTag error");
                                    break;
                                }
                                String[] tagData = new String[3];
                                tagData[1] = Reader.bytes_Hexstr(tagInfo.EpcId);
                                tagData[0] = Reader.bytes_Hexstr(tagInfo.EmbededData);//TID
                                int rssi = tagInfo.RSSI;//RSSI

                                // In this mode the TID field, not the EPC, is cut to 24 characters
                                // when it is 256 long.
                                if (tagData[0].length() == 256) {
                                    tagData[0] = tagData[0].substring(0, 24);
                                }
                                tagData[2] = String.valueOf(rssi);
                                String entry = tagData[0] + "," + tagData[1] + "," + tagData[2] + ",";

                                if (readTagMode != 0) {
                                    if (!TextUtils.isEmpty(tagData[0]))
                                        Alstr.add(entry);
                                } else {
                                    Alstr.add(entry);
                                }
                            }
                        }
                        lockobj.unlock();
                        // A 300 ms pause between passes.
                        SystemClock.sleep(300);
                    }
                }
            });
        } else if (inventoryModel == 6) {
            // Mode 6 sends the fast-mode block with a leading 0, the same block stopInventory
            // sends.
            Reader.CustomParam_ST cpst = slreader.new CustomParam_ST();
            cpst.ParamName = "Reader/Ex10fastmode";
            byte[] vals = new byte[22];
            vals[0] = (byte) 0x00;
            vals[1] = 20;
            for (int i = 0; i < 20; i++) {
                vals[2 + i] = 0x00;
            }
            cpst.ParamVal = vals;
            slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_CUSTOM, cpst);
            int metaflag = 0;
            metaflag |= 0x02;//rssi
            metaflag |= 0x80;//timestamp

            // Same ratio steps as mode 1; when both times are zero the ratio is NaN, no test
            // matches and stopper stays 0.
            double ft = sleep * 1.0 / readtimout;
            int stopper = 0;
            if (ft < 0.05) {
                stopper = 0;
            } else if (ft >= 0.05 && ft < 0.1) {
                stopper = 1;
            } else if (ft >= 0.1 && ft < 0.15) {
                stopper = 2;
            } else if (ft >= 0.15 && ft < 0.2) {
                stopper = 3;
            } else if (ft >= 0.2 && ft < 0.25) {
                stopper = 4;
            } else if (ft >= 0.25 && ft < 0.3) {
                stopper = 5;
            } else if (ft >= 0.3 && ft < 0.35) {
                stopper = 6;
            } else if (ft >= 0.35 && ft < 0.4) {
                stopper = 7;
            } else if (ft >= 0.4 && ft < 0.45) {
                stopper = 8;
            } else if (ft >= 0.45 && ft < 0.5) {
                stopper = 9;
            } else if (ft >= 0.5) {
                stopper = 10;
            }
            // Shift binds tighter than OR, so stopper 3 gives 0x8200 | 3 = 0x8203; unlike modes 2,
            // 3 and 5 the 0x10 bit is absent.
            option = (metaflag << 8 | stopper);
            er = slreader.AsyncStartReading(uants, uants.length, option);

            if (er == Reader.READER_ERR.MT_OK_ERR) {
                ifPost = true;
            }
            // Same polling loop as mode 3, with the same 5001-row cap and TID rule.
            threadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    while (ifPost) {
                        int[] rcvData = {0};
                        slreader.AsyncGetTagCount(rcvData);
                        if (rcvData[0] > 0) {
                            lockobj.lock();
                            for (int i = 0; i < rcvData[0]; i++) {
                                Reader.TAGINFO tagInfo = slreader.new TAGINFO();
                                Reader.READER_ERR flag = slreader.AsyncGetNextTag(tagInfo);
                                if (flag != Reader.READER_ERR.MT_OK_ERR) {
                                    break;
                                }

                                String[] tagData = new String[3];
                                tagData[1] = Reader.bytes_Hexstr(tagInfo.EpcId);
                                tagData[0] = Reader.bytes_Hexstr(tagInfo.EmbededData);//TID
                                int rssi = tagInfo.RSSI;//RSSI
                                tagData[2] = String.valueOf(rssi);
                                if (tagData[1].length() == 256) {
                                    tagData[1] = tagData[1].substring(0, 24);
                                }
                                String entry = tagData[0] + "," + tagData[1] + "," + tagData[2] + ",";
                                if (Alstr.size() > 5000) {
                                    Alstr.remove(0);
                                }
                                if (readTagMode != 0) {
                                    if (!TextUtils.isEmpty(tagData[0]))
                                        Alstr.add(entry);
                                } else {
                                    Alstr.add(entry);
                                }
                            }
                            lockobj.unlock();
                        }
                    }
                }
            });
        }
        // Mode 4 and any mode without a branch return true because er keeps its initial value.
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    /**
     * new Handler() binds to the Looper of the constructing thread, so SLRLib must be built on a
     * thread with a Looper and the fallback task runs there.
     */
    public Handler mHandler = new Handler();
    /**
     * Pending fallback task; null when none is scheduled or it has already run.
     */
    private Runnable runnable;
    /**
     * Mode saved by the fallback before switching to 4; -1 when no switch happened.
     */
    private int inventoryModelTemp = -1;

    private void ControlT2XPowerConsumption() {
        // Acts only on a T2X model or device code, never when already in mode 4, and only when the
        // module temperature can be read.
        if ("T2X".equals(CommonUtil.getSystemProp("ro.product.model")) || mKeyInfo.getDeviceCode().equals("T2X")) {
            if (inventoryModel == 4) return;
            Log.d("UHFSDK", "ControlT2XPowerConsumption:");
            String temp = getModuleTemp();
            if (temp == null) return;
            Log.d("UHFSDK", "ControlT2XPowerConsumption: temp=" + temp);
            // Default delay is 300000 ms; a temperature above 50 shortens it to 120000 ms, so a
            // reading of 55 switches after two minutes.
            int time = 5 * 60 * 1000;
            if (Integer.parseInt(temp) > 50) {
                time = 120 * 1000;//120秒 ，50度
            }
            // The task stops the current run while inventoryModel still names the old mode, so the
            // matching stop call is used; that stop finds inventoryModelTemp at -1 and restores
            // nothing. It then saves the mode and restarts in mode 4, where
            // ControlT2XPowerConsumption returns early, so no second task is scheduled.
            runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("UHFSDK", "run: switching mode now mode ->" + inventoryModel);
                    stopInventory();
                    inventoryModelTemp = inventoryModel;
                    inventoryModel = 4;
                    startInventoryTag();
                    runnable = null;
                }
            };
            // Each start schedules one task; stopInventory removes it if it has not run yet.
            mHandler.postDelayed(runnable, time);
        }
    }

    /**
     * Removes a pending fallback and puts back the mode saved before the switch to 4.
     */
    private void cancelControlT2XPowerConsumption() {
        if ("T2X".equals(CommonUtil.getSystemProp("ro.product.model")) || mKeyInfo.getDeviceCode().equals("T2X")) {
            // After the task has run, runnable is null, so only a still-pending task is removed
            // here.
            if (mHandler != null && runnable != null) {
                Log.d("UHFSDK", "cancelControlT2XPowerConsumption: ");
                mHandler.removeCallbacks(runnable);
                runnable = null;
            }
            // Restores the saved mode only after a fallback, so the next start uses the mode the
            // caller chose.
            if (inventoryModelTemp >= 0) {
                inventoryModel = inventoryModelTemp;
                inventoryModelTemp = -1;
            }
        }
    }

    /**
     * volatile, so the polling loops see the false written by stopInventory.
     */
    volatile boolean ifPost = false;
    /**
     * On an error callback, the detailed code is fetched with GetLastDetailError and printed in
     * hex with its text.
     */
    ReadExceptionListener REL = new ReadExceptionListener() {
        @Override
        public void tagReadException(Reader reader, Reader.READER_ERR er) {
            if (er != Reader.READER_ERR.MT_OK_ERR) {
                ErrInfo ei = new ErrInfo();
                reader.GetLastDetailError(ei);
                System.out.println("last errcode:" + Integer.toHexString(ei.derrcode) + "  errstr:" + ei.errstr + "");
            }
        }
    };
    /**
     * Receives tag batches from the reader and appends one row per tag to Alstr under lockobj,
     * capped like the polling loops.
     */
    ReadListener RL = new ReadListener() {
        @Override
        public void tagRead(Reader r, Reader.TAGINFO[] tag) {
            // In mode 0 rows start with a comma, ",EPC,RSSI", so the TID field reads as an empty
            // string.
            if (readTagMode == 0) {
                lockobj.lock();
                for (int i = 0; i < tag.length; i++) {
                    String entry = "";
                    entry += ",";
                    entry += Reader.bytes_Hexstr(tag[i].EpcId) + ",";
                    entry += String.valueOf(tag[i].RSSI);

                    if (Alstr.size() > 5000) {
                        Alstr.remove(0);
                    }
                    Alstr.add(entry);
                    Log.d("UHFSDK", "tagRead: " + entry);
                }
                lockobj.unlock();
            } else if (readTagMode == 1 || readTagMode == 2) {
                lockobj.lock();
                for (int i = 0; i < tag.length; i++) {
                    if (tag[i].EmbededDatalen > 0) {
                        char[] out = new char[tag[i].EmbededDatalen * 2];
                        slreader.Hex2Str(tag[i].EmbededData, tag[i].EmbededDatalen, out);
                        String entry = String.valueOf(out) + ",";
                        entry += Reader.bytes_Hexstr(tag[i].EpcId) + ",";
                        entry += String.valueOf(tag[i].RSSI);
                        if (Alstr.size() > 5000) {
                            Alstr.remove(0);
                        }
                        Alstr.add(entry);
                        Log.d("UHFSDK", "tagRead: " + entry);
                    }
                }
                lockobj.unlock();
            }
        }
    };

    @Override
    public boolean stopInventory() {
        Reader.READER_ERR er = Reader.READER_ERR.MT_OK_ERR;
        // The stop call is chosen from the current inventoryModel, so the mode must match the one
        // used to start.
        if (inventoryModel == 0 || inventoryModel == 1 || inventoryModel == 4) {
            er = slreader.StopReading();
            ifPost = false;
        } else if (inventoryModel == 2 || inventoryModel == 5) {
            // Modes 2 and 5 started no loop, so ifPost is left unchanged.
            er = slreader.AsyncStopReading_IT();
        } else if (inventoryModel == 3 || inventoryModel == 6) {
            // Fast mode is switched off in the module before the async stop.
            Reader.CustomParam_ST cpst = slreader.new CustomParam_ST();
            cpst.ParamName = "Reader/Ex10fastmode";
            byte[] vals = new byte[22];
            vals[0] = (byte) 0x00;//关闭快速盘点模式
            vals[1] = 20;
            for (int i = 0; i < 20; i++) {
                vals[2 + i] = 0x00;
            }
            cpst.ParamVal = vals;
            slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_CUSTOM, cpst);
            er = slreader.AsyncStopReading();
            ifPost = false;
        }
        // Removes a pending T2X fallback or restores the mode saved by one.
        cancelControlT2XPowerConsumption();
        // Modes without a branch return true because er keeps its initial value.
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public String[] readTagFromBuffer() {
        // Returns one row as tid, epc, rssi, or null when nothing is buffered.
        String[] tags = null;
        // This branch covers modes 3, 4 and 7; any higher mode matches neither inner test and
        // returns null.
        if (inventoryModel >= 3 && inventoryModel != 5 && inventoryModel != 6) {
            if (inventoryModel == 7) {
                // Mode 7 bypasses Alstr and fetches one tag straight from the module's async
                // buffer, cutting a 256-character EPC to 24.
                int[] rcvData = {0};
                slreader.AsyncGetTagCount(rcvData);
                if (rcvData[0] > 0) {
                    Log.e("UHFSDK", "readTagFromBuffer: " + rcvData[0]);
                    Reader.TAGINFO tagInfo = slreader.new TAGINFO();
                    Reader.READER_ERR flag = slreader.AsyncGetNextTag(tagInfo);
                    if (flag == Reader.READER_ERR.MT_OK_ERR) {
                        tags = new String[3];
                        tags[1] = Reader.bytes_Hexstr(tagInfo.EpcId);
                        tags[0] = Reader.bytes_Hexstr(tagInfo.EmbededData);//TID
                        int rssi = tagInfo.RSSI;//RSSI

                        tags[2] = String.valueOf(rssi);
                        if (tags[1].length() == 256) {
                            tags[1] = tags[1].substring(0, 24);
                        }
                    }
                }
            } else if (inventoryModel == 4 || inventoryModel == 3) {
                lockobj.lock();
                if (Alstr.size() > 0) {
                    // One tag a call, as in the other modes.
                    tags = new String[3];
                    int p = 0;
                    // split drops the trailing empty field of "tid,epc,rssi,", and an empty TID
                    // becomes "" at index 0.
                    String[] fields = Alstr.get(0).split(",");
                    tags[p++] = fields[0];
                    tags[p++] = fields[1];
                    tags[p++] = fields[2];
                    Alstr.remove(0);
                }
                lockobj.unlock();
            }
        } else {
            // With readTagMode 3 neither branch runs and null is returned.
            if (readTagMode == 0) {
                lockobj.lock();
                if (Alstr.size() > 0) {
                    // One tag a call, as the plugin posts one row (tid, epc, rssi) a call.
                    tags = Arrays.copyOf(Alstr.remove(0).split(","), 3);
                }
                lockobj.unlock();
            } else if (readTagMode == 1 || readTagMode == 2) {
                lockobj.lock();

                if (Alstr.size() > 0) {
                    // One tag a call, as the plugin posts one row (tid, epc, rssi) a call.
                    tags = Arrays.copyOf(Alstr.remove(0).split(","), 3);
                }
                lockobj.unlock();
            }
        }

        return tags;
    }


    /**
     * 设置高速读取模式的盘点参数
     *
     * @param time        单个标签最大盘点时间 （ms）
     * @param num         单次盘点模式下的扫描次数
     * @param readTime    单次盘点停顿时间 (ms)
     * @param sleepTime   连续模式设置休眠时间 (ms)
     * @param newTagNum   连续模式新增标签设置 (n-1)停止盘点
     */
    @Override
    public boolean setQuickModeParams(int time, int num, int readTime, int sleepTime, int newTagNum) {
        // The five values are boxed in this order and passed for IT_MODE_E7CT; only an exception
        // gives false, the call's outcome is otherwise not checked.
        Object[] params = new Object[5];
        params[0] = time;
        params[1] = num;
        params[2] = readTime;
        params[3] = sleepTime;
        params[4] = newTagNum;
        try {
            slreader.Set_IT_Params(Reader.IT_MODE.IT_MODE_E7CT, params);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean setReadWritePower(int readPower, int writePower) {
        // Each value below 5 is raised to 5 and any value above 33 refuses the whole call.
        if (readPower < 5) {
            readPower = 5;
        }
        if (readPower > 33) {
            return false;
        }
        if (writePower < 5) {
            writePower = 5;
        }
        if (writePower > 33) {
            return false;
        }
        Reader.AntPowerConf apcf = slreader.new AntPowerConf();
        apcf.antcnt = rtype;
        // Each antenna from 1 to rtype gets both values in hundredths, for example 20 and 25
        // become 2000 and 2500.
        for (int i = 0; i < apcf.antcnt; i++) {
            Reader.AntPower jaap = slreader.new AntPower();

            jaap.antid = i + 1;

            jaap.readPower = (short) (readPower * 100);
            jaap.writePower = (short) (writePower * 100);
            apcf.Powers[i] = jaap;
        }
        Reader.READER_ERR er = slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, apcf);
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public int[] getReadWritePower() {
        int[] power = new int[2];
        Reader.AntPowerConf apcf2 = slreader.new AntPowerConf();
        Reader.READER_ERR er = slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, apcf2);
        if (er == Reader.READER_ERR.MT_OK_ERR) {
            // Antenna 0's values in hundredths are divided back, so 3000 and 2500 give 30 and 25;
            // null on failure.
            power[0] = apcf2.Powers[0].readPower / 100;
            power[1] = apcf2.Powers[0].writePower / 100;
            return power;
        }
        return null;
    }

    @Override
    public String readTag6B(int area, int start, int len, String matchTid) {
        // This and the other 6B, GJB and GB operations do nothing: each returns null or false
        // without calling slreader.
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
    public boolean filterSet(int bank, int ptr, int cnt, String data, int save) {
        // An empty pattern or zero length clears the filter, and true is returned whatever
        // ParamSet reports.
        if (cnt == 0 || (data == null || data.isEmpty())) {
            slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, null);
            return true;
        } else {
            // cnt is a bit length at four bits per hex digit, so "E2001234" needs cnt 32.
            if (data.trim().length() * 4 != cnt) {
                return false;
            }
        }
        Reader.TagFilter_ST tfst = slreader.new TagFilter_ST();
        tfst.bank = bank;
        tfst.startaddr = ptr;
        tfst.isInvert = 0;
        int ln = data.length();
        // An odd digit count is rounded up so the byte array covers the last nibble, for example 3
        // digits give 2 bytes.
        if (ln == 1 || ln % 2 == 1) {
            ln++;
        }
        tfst.fdata = new byte[ln / 2];
        slreader.Str2Hex(data, ln, tfst.fdata);
        // flen carries the bit length, not the byte count.
        tfst.flen = cnt;
        Reader.READER_ERR er = slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, tfst);
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public boolean lockMen(String accessPwd, int bank, int ptr, int cnt, String data, int bank1, int locktype) {
        // The tag is selected by the match filter; if it cannot be set the lock is not attempted.
        if (!filterSet(bank, ptr, cnt, data, 1)) {
            return false;
        }
        Reader.Lock_Obj lobj = null;
        Reader.Lock_Type ltyp = null;
        int lbank = bank1;
        // ltype is 1, so each bank1 value selects its plain lock type, for example bank1 2 gives
        // LOCK_OBJECT_BANK1 with BANK1_LOCK.
        int ltype = 1;
        // bank1 codes: 0 kill password, 1 access password, 2 to 4 banks 1 to 3; it must be 0 to 4
        // for lobj and ltyp to be set before LockTag.
        if (lbank == 1) {
            lobj = Reader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD;
            if (ltype == 0) {
                ltyp = Reader.Lock_Type.ACCESS_PASSWD_UNLOCK;
            } else if (ltype == 1) {
                ltyp = Reader.Lock_Type.ACCESS_PASSWD_LOCK;
            } else if (ltype == 2) {
                ltyp = Reader.Lock_Type.ACCESS_PASSWD_PERM_LOCK;
            }
        } else if (lbank == 0) {
            lobj = Reader.Lock_Obj.LOCK_OBJECT_KILL_PASSWORD;
            if (ltype == 0) {
                ltyp = Reader.Lock_Type.KILL_PASSWORD_UNLOCK;
            } else if (ltype == 1) {
                ltyp = Reader.Lock_Type.KILL_PASSWORD_LOCK;
            } else if (ltype == 2) {
                ltyp = Reader.Lock_Type.KILL_PASSWORD_PERM_LOCK;
            }
        } else if (lbank == 2) {
            lobj = Reader.Lock_Obj.LOCK_OBJECT_BANK1;
            if (ltype == 0) {
                ltyp = Reader.Lock_Type.BANK1_UNLOCK;
            } else if (ltype == 1) {
                ltyp = Reader.Lock_Type.BANK1_LOCK;
            } else if (ltype == 2) {
                ltyp = Reader.Lock_Type.BANK1_PERM_LOCK;
            }
        } else if (lbank == 3) {
            lobj = Reader.Lock_Obj.LOCK_OBJECT_BANK2;
            if (ltype == 0) {
                ltyp = Reader.Lock_Type.BANK2_UNLOCK;
            } else if (ltype == 1) {
                ltyp = Reader.Lock_Type.BANK2_LOCK;
            } else if (ltype == 2) {
                ltyp = Reader.Lock_Type.BANK2_PERM_LOCK;
            }
        } else if (lbank == 4) {
            lobj = Reader.Lock_Obj.LOCK_OBJECT_BANK3;
            if (ltype == 0) {
                ltyp = Reader.Lock_Type.BANK3_UNLOCK;
            } else if (ltype == 1) {
                ltyp = Reader.Lock_Type.BANK3_LOCK;
            } else if (ltype == 2) {
                ltyp = Reader.Lock_Type.BANK3_PERM_LOCK;
            }
        }
        // Four-byte password buffer filled from the hex string; an empty string skips the
        // conversion.
        byte[] rpaswd = new byte[4];
        if (!accessPwd.equals("")) {
            slreader.Str2Hex(accessPwd, accessPwd.length(), rpaswd);//访问密码->rpaswd
        }
        Reader.READER_ERR er = slreader.LockTag(opant, (byte) lobj.value(), (short) ltyp.value(), rpaswd,
                (short) optime);
        // The filter is cleared after the command so later inventories and commands are
        // unfiltered.
        filterSet(bank, ptr, 0, "", 1);
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public boolean unlockMen(String accessPwd, int bank, int ptr, int cnt, String data, int bank1, int locktype) {
        // Same flow as lockMen with ltype 0, which selects each bank's unlock type.
        if (!filterSet(bank, ptr, cnt, data, 1)) {
            return false;
        }
        Reader.Lock_Obj lobj = null;
        Reader.Lock_Type ltyp = null;
        int lbank = bank1;
        int ltype = 0;
        if (lbank == 1) {
            lobj = Reader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD;
            if (ltype == 0) {
                ltyp = Reader.Lock_Type.ACCESS_PASSWD_UNLOCK;
            } else if (ltype == 1) {
                ltyp = Reader.Lock_Type.ACCESS_PASSWD_LOCK;
            } else if (ltype == 2) {
                ltyp = Reader.Lock_Type.ACCESS_PASSWD_PERM_LOCK;
            }
        } else if (lbank == 0) {
            lobj = Reader.Lock_Obj.LOCK_OBJECT_KILL_PASSWORD;
            if (ltype == 0) {
                ltyp = Reader.Lock_Type.KILL_PASSWORD_UNLOCK;
            } else if (ltype == 1) {
                ltyp = Reader.Lock_Type.KILL_PASSWORD_LOCK;
            } else if (ltype == 2) {
                ltyp = Reader.Lock_Type.KILL_PASSWORD_PERM_LOCK;
            }
        } else if (lbank == 2) {
            lobj = Reader.Lock_Obj.LOCK_OBJECT_BANK1;
            if (ltype == 0) {
                ltyp = Reader.Lock_Type.BANK1_UNLOCK;
            } else if (ltype == 1) {
                ltyp = Reader.Lock_Type.BANK1_LOCK;
            } else if (ltype == 2) {
                ltyp = Reader.Lock_Type.BANK1_PERM_LOCK;
            }
        } else if (lbank == 3) {
            lobj = Reader.Lock_Obj.LOCK_OBJECT_BANK2;
            if (ltype == 0) {
                ltyp = Reader.Lock_Type.BANK2_UNLOCK;
            } else if (ltype == 1) {
                ltyp = Reader.Lock_Type.BANK2_LOCK;
            } else if (ltype == 2) {
                ltyp = Reader.Lock_Type.BANK2_PERM_LOCK;
            }
        } else if (lbank == 4) {
            lobj = Reader.Lock_Obj.LOCK_OBJECT_BANK3;
            if (ltype == 0) {
                ltyp = Reader.Lock_Type.BANK3_UNLOCK;
            } else if (ltype == 1) {
                ltyp = Reader.Lock_Type.BANK3_LOCK;
            } else if (ltype == 2) {
                ltyp = Reader.Lock_Type.BANK3_PERM_LOCK;
            }
        }
        byte[] rpaswd = new byte[4];
        if (!accessPwd.equals("")) {
            slreader.Str2Hex(accessPwd, accessPwd.length(), rpaswd);//访问密码->rpaswd
        }

        Reader.READER_ERR er = slreader.LockTag(opant, (byte) lobj.value(), (short) ltyp.value(), rpaswd,
                (short) optime);

        // Clears the match filter set at the start.
        filterSet(bank, ptr, 0, "", 1);
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, int ptr, int cnt, String data) {
        // Writes the EPC directly on opant with no match filter.
        byte[] rpaswd = new byte[4];
        if (!accessPwd.equals("")) {
            slreader.Str2Hex(accessPwd, accessPwd.length(), rpaswd);//访问密码->rpaswd
        }
        byte[] bdata;
        // Data must be whole bytes in hex; 24 characters become 12 bytes.
        if (data.length() % 2 != 0) {
            return false;
        }
        bdata = new byte[data.length() / 2];
        slreader.Str2Hex(data, data.length(), bdata);
        Reader.READER_ERR er = slreader.WriteTagEpcEx(opant, bdata, bdata.length, rpaswd, (short) optime);
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public boolean writeTag(String accessPwd, int bank, int ptr, int len, String data, int bank1, int ptr1, int len1, String data1) {
        // Selects the tag by bank, ptr, bit length len and pattern data; the write target is bank1
        // at ptr1.
        if (!filterSet(bank, ptr, len, data, 1)) {
            return false;
        }
        byte[] rpaswd = new byte[4];
        if (!accessPwd.equals("")) {
            slreader.Str2Hex(accessPwd, accessPwd.length(), rpaswd);//访问密码->rpaswd
        }
        byte[] bdata;
        if (data1.length() % 2 != 0) {
            return false;
        }
        bdata = new byte[data1.length() / 2];
        slreader.Str2Hex(data1, data1.length(), bdata);
        // bank1 is cast to char as the bank argument.
        Reader.READER_ERR er = slreader.WriteTagData(opant, (char) bank1, ptr1, bdata, bdata.length, rpaswd,
                (short) optime);

        Log.e("UHFSDK", "writeTag: " + er);
        // The filter is cleared whether the write succeeded or not.
        filterSet(bank, ptr, 0, "", 1);
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public String readTag(String accessPwd, int bank, int ptr, int len, String data, int bank1, int ptr1, int len1) {
        if (!filterSet(bank, ptr, len, data, 1)) {
            return null;
        }
        byte[] rpaswd = new byte[4];
        if (!accessPwd.equals("")) {
            slreader.Str2Hex(accessPwd, accessPwd.length(), rpaswd);//访问密码->rpaswd
        }

        Reader.READER_ERR er;
        // len1 counts 16-bit words, so the buffer is len1 * 2 bytes.
        byte[] rdata = new byte[len1 * 2];

        er = Reader.READER_ERR.MT_OK_ERR;
        // The do-while makes at most two attempts: after the first, trycount drops to 0 and a
        // failure repeats; after the second it drops to -1 and the loop ends.
        int trycount = 1;//失败时重试一次
        do {
            er = slreader.GetTagData(opant, (char) bank1, ptr1, len1, rdata, rpaswd, (short) optime);
        } while ((--trycount >= 0) && (er != Reader.READER_ERR.MT_OK_ERR));

        Log.e("UHFSDK", "readTag: " + er);
        // The filter is cleared before the result is examined, so both outcomes leave it cleared.
        filterSet(bank, ptr, 0, "", 1);
        if (er == Reader.READER_ERR.MT_OK_ERR) {
            char out[] = null;
            out = new char[rdata.length * 2];
            // Two hex characters per byte, so len1 6 gives a 24-character string.
            slreader.Hex2Str(rdata, rdata.length, out);
            return String.valueOf(out);
        }
        return null;
    }

    @Override
    public boolean killTag(String killPwd, int bank, int ptr, int cnt, String data) {
        // Selects the tag by filter, then sends KillTag with the converted kill password.
        if (!filterSet(bank, ptr, cnt, data, 1)) {
            return false;
        }
        byte[] rpaswd = new byte[4];
        if (!killPwd.equals("")) {
            slreader.Str2Hex(killPwd, killPwd.length(), rpaswd);//销毁密码->rpaswd
        }

        Reader.READER_ERR er = slreader.KillTag(opant, rpaswd, (short) optime);
        filterSet(bank, ptr, 0, "", 1);
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public String hardwareVerGet() {
        Reader.ReaderVersion rdrver = slreader.new ReaderVersion();
        Reader.READER_ERR er = slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_READER_VERSION, rdrver);
        if (er == Reader.READER_ERR.MT_OK_ERR) {
            // Empty string when the version read fails.
            return rdrver.hardwareVer;

        }
        return "";
    }

    @Override
    public String firmwareVerGet() {
        Reader.ReaderVersion rdrver = slreader.new ReaderVersion();
        Reader.READER_ERR er = slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_READER_VERSION, rdrver);
        if (er == Reader.READER_ERR.MT_OK_ERR) {
            // Same parameter read as hardwareVerGet, returning the software field.
            return rdrver.softwareVer;
        }
        return "";
    }

    @Override
    public boolean updateFirmware(String filePath, String fileName) {
        Reader.READER_ERR er = Reader.READER_ERR.MT_OK_ERR;
        if (slreader != null) {
            // The port is freed before the firmware is sent over it.
            slreader.CloseReader();
        }
        er = Reader.FirmwareLoadFromSerialPort(mKeyInfo.getSerialPortName(), filePath);
        if (er != Reader.READER_ERR.MT_OK_ERR) {
            return false;
        }
        // Reopens with the bare port name, no baud suffix, and does not attach RL or REL again.
        er = slreader.InitReader_Notype(mKeyInfo.getSerialPortName(), rtype);
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public boolean readTagModeSet(int mode, int startaddr, int wordcnt, int ifSave) {
        // Only modes 0 to 3 are accepted; readTagMode is stored before the module is configured.
        if (mode < 0 || mode > 3) {
            return false;
        }
        readTagMode = mode;
        Reader.EmbededData_ST edst = slreader.new EmbededData_ST();
        // Mode 1 embeds 12 bytes of the TID bank from address 0 in each tag record.
        if (mode == 1) {
            edst.accesspwd = null;//访问密码
            edst.bank = TID;
            edst.startaddr = 0;
            edst.bytecnt = 12;
        } else if (mode == 2) {
            edst.accesspwd = null;
            edst.bank = USR;
            edst.startaddr = startaddr;
            // Mode 2 reads the user bank: more than 32 words is capped to 32, zero means 6, and
            // the byte count is words * 2, so 8 words give 16 bytes.
            if (wordcnt > 32) {
                wordcnt = 32;
            }
            if (wordcnt == 0) {
                wordcnt = 6;
            }
            edst.bytecnt = wordcnt * 2;
        } else {
            // Modes 0 and 3 send null to turn embedded data off; true is returned whatever
            // ParamSet reports.
            edst = null;
        }
        slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA, edst);
        return true;
    }

    @Override
    public int readTagModeGet() {
        return readTagMode;
    }

    @Override
    public boolean sessionModeSet(int sessionValue) {
        // Sessions 0 to 3 only.
        if (sessionValue < 0 || sessionValue >= 4) {
            return false;
        }
        Reader.READER_ERR er = slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION, new int[]{sessionValue});
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public int sessionModeGet() {
        int[] val2 = {-1};
        Reader.READER_ERR er = slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION, val2);
        if (er != Reader.READER_ERR.MT_OK_ERR) {
            return -1;
        }
        return val2[0];
    }

    @Override
    public boolean inventoryModelSet(int mode, boolean save) {
        // Neither this setter nor the getter below touches the module; inventory mode is held in
        // inventoryModel instead.
        return false;
    }

    @Override
    public int inventoryModelGet() {
        return -1;
    }


    @Override
    public boolean slrInventoryModeSet(int mode) {
        // Modes 0 to 6; only the field changes, taking effect at the next startInventoryTag, so
        // change it only while stopped.
        if (mode < 0 || mode > 6) {
            return false;
        } else {
            inventoryModel = mode;
            return true;
        }
    }

    @Override
    public int slrInventoryModelGet() {
        return inventoryModel;
    }

    @Override
    public String getModuleTemp() {
        int[] val = new int[1];
        val[0] = 0;
        // The temperature comes back as a decimal string, or null when the read fails.
        Reader.READER_ERR er = slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_RF_TEMPERATURE, val);

        if (er == Reader.READER_ERR.MT_OK_ERR) {
            return String.valueOf(val[0]);
        }

        return null;
    }

    @Override
    public int getLossPower(int time) {
        // These calls do nothing and return fixed values.
        return 0;
    }

    @Override
    public int[] getPowerCompensationr() {
        return null;
    }

    @Override
    public boolean setPowerCompensationr(int sec1_start, int sec1_end, int sec1_value, int sec2_start, int sec2_end, int sec2_value) {
        return false;
    }

    @Override
    public boolean setWriteMode(int mode) {
        int[] val = {mode};
        // The mode value goes to the module unchanged.
        Reader.READER_ERR er = slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE, val);
        return er == Reader.READER_ERR.MT_OK_ERR;
    }

    @Override
    public boolean setFasTidMode(int mode) {
        // These calls do nothing and return false.
        return false;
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
    public boolean inventoryWaitTime_Set(int scanTime, int waitTime, boolean save) {
        // Values are only stored; startInventoryTag reads them at the next start, and true is
        // always returned.
        readtimout = scanTime;
        sleep = waitTime;
        return true;
    }

    @Override
    public int[] inventoryWaitTime_Get() {
        return new int[]{readtimout, sleep};
    }

    @Override
    public int frequenceRange_Set(int save, int num, int[] freqlist, int frequency) {
        // The hop table is sent as the num length and the given array; 1 for success, 0 otherwise.
        Reader.HoptableData_ST hdst = slreader.new HoptableData_ST();
        hdst.lenhtb = num;//数组长度
        hdst.htb = freqlist;//数组
        Reader.READER_ERR er = slreader.ParamSet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE, hdst);
        return er == Reader.READER_ERR.MT_OK_ERR ? 1 : 0;
    }

    @Override
    public int[] frequenceRange_Get() {
        Reader.HoptableData_ST hdst2 = slreader.new HoptableData_ST();
        Reader.READER_ERR er = slreader.ParamGet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE, hdst2);
        if (er == Reader.READER_ERR.MT_OK_ERR) {
            int[] freqs = hdst2.htb;
            // Zero entries and duplicates are removed, so 920125, 0, 920125 gives one entry; the
            // order follows HashSet iteration, not the module's table.
            HashSet<Integer> mHashSet = new HashSet<>();
            for (int i : freqs) {
                if (i != 0) {
                    mHashSet.add(i);
                }
            }
            freqs = new int[mHashSet.size()];
            Iterator<Integer> it = mHashSet.iterator();
            int i = 0;
            while (it.hasNext()) {
                freqs[i] = it.next();
                i++;
            }
            return freqs;
        }

        return null;
    }

    @Override
    public String getLibVer() {
        // A fixed library version string.
        return "r4.8.10.0";
    }

    @Override
    public int getRFIDProtocolStandard() {
        // These protocol and GB calls do nothing and return fixed values.
        return 0;
    }

    @Override
    public boolean setRFIDProtocolStandard(int type) {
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
    public boolean writeGBTag(String accessPwd, int bank, int ptr, int len, String data, int bank1, int ptr1, int len1, String data1) {
        return false;
    }

    @Override
    public boolean killGBTag(String killPwd, int bank, int ptr, int cnt, String data) {
        return false;
    }

    @Override
    public String getUHFModuleType() {
        Reader.HardwareDetails hardwareVal = slreader.new HardwareDetails();
        // Returns the module enum's name, or null when the hardware read fails or no module is
        // reported.
        if (slreader.GetHardwareDetails(hardwareVal) == Reader.READER_ERR.MT_OK_ERR) {
            if (hardwareVal.module == null) {
                return null;
            } else {
                if (hardwareVal.module.name() == null) {
                    return null;
                } else {
                    return hardwareVal.module.name();
                }
            }
        } else {
            return null;
        }
    }


}
