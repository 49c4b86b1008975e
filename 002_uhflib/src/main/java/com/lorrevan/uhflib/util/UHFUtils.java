/*
 * Drives a UHF reader through a shared UHFManager. initUHF picks the module type, starts a
 * GetRFIDThread that hands tag data back through postResult, and powers the module on an executor
 * thread. Devices with a trigger learn their power state from EMSH status broadcasts, handled by a
 * receiver and a one-second polling timer. Other devices sleep 2.5 s and report success or failure
 * directly. The two start/stop methods toggle inventory through the thread's post flag, and
 * recyleResoure tears everything down and powers off; the manager and module flags are static, so
 * every instance shares them.
 */
package com.lorrevan.uhflib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.lorrevan.uhflib.event.BackResult;
import com.lorrevan.uhflib.event.GetRFIDThread;
import com.uhf.base.UHFManager;
import com.uhf.base.UHFModuleType;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class UHFUtils implements BackResult {
    private final String TAG = "UHFUtils";
    /**
     * Static, so every instance shares one manager; recyleResoure sets it to null, which is why
     * the worker task and the receiver check it again before use.
     */
    public static UHFManager uhfMangerImpl;
    //获取读写器类型
    public static byte[] UHF = {0x01, 0x02, 0x03};
    //true 表示R2000 false 表示A8/A6
    public static boolean ifSupportR2000Fun = true;
    //5100模块
    public static boolean if5100Module = false;

    //7100模块
    public static boolean if7100Moudle = false;

    //GX485 模块：U4
    public static boolean ifGXModule = false;

    Context context;
    /**
     * 是否已上电过 防止上电两次
     */
    private boolean ifPowerOn;
    private GetRFIDThread rfidThread = null;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    /**
     * Chooses how postResult unpacks each result array; both start/stop methods set it before
     * toggling.
     */
    public boolean isRead6CAnd6BTag = false;

    public UHFUtils(Context context){
        // The context is also stored in the static UHFManager.con, so it is in place before
        // initUHF asks UHFManager for an instance.
        UHFManager.con = context;
        this.context = context;
        if(this.context == null){
            Log.d(TAG,"context = null");
        }
    }

    /**
     * @param type m_type:0--UHFModuleType.UM_MODULE ,//ARM 带R2000方案(A8/A6/N5)  1--UHFModuleType.SLR_MODULE ,//ARM + SLR5100 or SLRU20 方案
     * 2---UHF_MODULE_TYPE.GX_MODULE ，//U4带R2000方案，串口通讯
     */
    public void initUHF(int type, OnPowerListener listener){
        this.powerListener = listener;
        try {
            // An unknown type leaves the static manager as it was, so the null check below fails
            // only if no earlier call created one.
            switch (type){
                case 0:
                    uhfMangerImpl = UHFManager.getUHFImplSigleInstance(UHFModuleType.UM_MODULE);//new UHFManger实例
                    break;
                case 1:
                    uhfMangerImpl = UHFManager.getUHFImplSigleInstance(UHFModuleType.SLR_MODULE);
                    break;
                case 2:
                    uhfMangerImpl = UHFManager.getUHFImplSigleInstance(UHFModuleType.GX_MODULE);
                    break;
                default:
                   break;
            }
            if(uhfMangerImpl == null){
                Log.d(TAG, "uhfMangerImpl = null");
                powerListener.onPowerOnFail("上电失败！请确认模块类型是否正确！");
                return;
            }
            //开启接收标签的线程
            rfidThread = new GetRFIDThread();
            rfidThread.setBackResult(this);
            rfidThread.start();

            // Power-on runs off the calling thread, so initUHF returns at once and outcomes arrive
            // later through the listener; the catch below does not see exceptions thrown inside
            // this task.
            ThreadUtil.getInstance().getExService().execute(new Runnable(){
                @Override
                public void run() {
                    // recyleResoure may have run before this task started.
                    if(uhfMangerImpl == null){
                        Log.d(TAG, "uhfMangerImpl = null");
                        return;
                    }
                    //上电方法调用
                    //上电时候去判断 是否为Nemsh融合产品
                    if(uhfMangerImpl.getDeviceInfo().isIfHaveTrigger()){//N2 N3 ,P6 P7产品
                        ifPowerOn = uhfMangerImpl.powerOn();
                        Log.e(TAG, "powerOn = " + ifPowerOn);
                        // No receiver or timer once recyleResoure has run during the power-on.
                        if(uhfMangerImpl != null){
                            monitorEmsh();
                        }

                    }else {
                        boolean powerOn = uhfMangerImpl.powerOn();
                        Log.e(TAG, "powerOn = " + powerOn);
                        //上电后sleep 2500ms
                        SystemClock.sleep(2500);
                        if(powerListener!=null){
                            if(powerOn){
                                powerListener.onPowerOnSuc();
                            }else{
                                powerListener.onPowerOnFail("上电失败！请确认模块类型是否正确！");
                            }
                        }
                        // Module info is read only after the listener has been told, so during
                        // onPowerOnSuc the module flags may still hold older values.
                        getModuleInfo();

                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            if(listener !=null){
                listener.onPowerOnCrash(e.getMessage());
            }
        }
    }

    /**
     * 获取模块相关信息
     */
    private void getModuleInfo() {
        {
            if(uhfMangerImpl == null){
                Log.d(TAG,"uhfMangerImpl = null");
                return;
            }
            // The first character of the hardware version decides: a version starting with '4'
            // sets ifSupportR2000Fun to true, one starting with '3' sets it to false.
            if (UHFModuleType.UM_MODULE == UHFManager.getType()) {//带R2000
                String ver = uhfMangerImpl.hardwareVerGet();
                if (!TextUtils.isEmpty(ver)) {
                    char moduleType = ver.charAt(0);
                    ifSupportR2000Fun = moduleType == '7' || moduleType == '4' || moduleType == '5' || moduleType == '1';
                    Log.e(TAG, "ifMode = " + ifSupportR2000Fun + " ver =" + ver);
                }else{
                    Log.e(TAG, "UM_"+"获取模块参数异常！");
                }

            }else if(UHFModuleType.SLR_MODULE == UHFManager.getType()){//带5100
                // Matching is by substring; a type containing neither "5100" nor "7100" sets no
                // flag and leaves the inventory mode unchanged.
                String type = uhfMangerImpl.getUHFModuleType();
                Log.e(TAG, "type = "+type);
                if(!TextUtils.isEmpty(type)){
                    if (type.contains("5100")){
                        if5100Module = true;
                        //5100模块 设置为实时模式
                        uhfMangerImpl.slrInventoryModeSet(0);
                    }else if (type.contains("7100")){
                        //串口设置7100模块
                        if7100Moudle = true;
                        uhfMangerImpl.slrInventoryModeSet(3);
                        Log.e(TAG, "getModuleInfo: 7100");
                    }
                }else{
                    Log.e(TAG, "SLR_"+"获取模块参数异常！");
                }

            }else if (UHFModuleType.GX_MODULE == UHFManager.getType()) {//根据固件版本判断类型
                // Any non-empty version marks the GX module; an empty one leaves the flag as it
                // was.
                String ver = uhfMangerImpl.hardwareVerGet();
                if(!TextUtils.isEmpty(ver)){
                    ifGXModule =true;
                }
            }
        }
    }

    /**
     * 上电后 需要监听上电状态 CA700 初始状态总是为待机模式
     */
    private void monitorEmsh() {
        // Without a context no receiver or timer is set up, so trigger devices then get no power
        // callbacks at all.
        if(context == null){
            Log.d(TAG,"context = null");
            return;
        }
        mEmshStatusReceiver = new EmshStatusBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("android.intent.extra.EMSH_STATUS");
        context.registerReceiver(mEmshStatusReceiver, intentFilter);

        // Sends an EMSH_REQUEST broadcast at once and then every 1000 ms until recyleResoure
        // cancels the timer; the receiver registered above handles EMSH_STATUS broadcasts.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            public void run() {
                Intent intent = new Intent("android.intent.extra.EMSH_REQUEST");
                intent.putExtra("cmd",  "emsh.REFRESH_BATTERY_STATUS");
                context.sendBroadcast(intent);
            }
        };
        mTimer.schedule(mTimerTask,0 ,1000);
    }

    public class EmshStatusBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if("android.intent.extra.EMSH_STATUS".equalsIgnoreCase(intent.getAction())) {
                // Missing extras default to 0 and -1, so a broadcast without SessionStatus always
                // takes the else branch.
                int st = intent.getIntExtra("SessionStatus", 0);
                int batteryPowerMode = intent.getIntExtra("BatteryPowerMode", -1);
                if((st & 0x8) != 0) {
                    // Only changes are handled: the modes 3, 3, 0 report charging once and standby
                    // once.
                    if(batteryPowerMode == oldStatue){//状态未有改变 不进行处理
                        return;
                    }
                    oldStatue = batteryPowerMode;
                    switch (batteryPowerMode){
                        case 2://对应手动按下上电按钮进入的模块上电状态 DSG_UHF_STATUS
                            Log.e(TAG, "DSG_UHF status");
                            //需要初始化模块信息
                            getModuleInfo();
                            if(powerListener!=null)powerListener.onPowerOnSuc();
                            break;
                        case 0://冻结状态，对应上一个状态为待机状态
                            Log.e(TAG, "standby status");
                            if(powerListener!=null)powerListener.onPowerStandby();
                            //上一个状态为ifPowerOn
                            if(!ifPowerOn){
                                if(uhfMangerImpl == null){
                                    Log.d(TAG,"uhfMangerImpl = null");
                                    return;
                                }
                                uhfMangerImpl.powerOn();
                            }
                            ifPowerOn = false;
                            break;
                        case 3://充电状态
                            Log.e(TAG, "charging status");
                            if(powerListener!=null)powerListener.onCharge();
                            break;
                        case 4://充电状态
                            Log.e(TAG, "charging status");
                            if(powerListener!=null)powerListener.onCharge();
                            break;
                        case 5://充电完成
                            Log.e(TAG, "charging full status");
                            if(powerListener!=null)powerListener.onCharge();
                            break;
                    }
                }else {
                    // This value lies outside the handled modes, so the next valid status is
                    // processed even if it repeats the one seen before.
                    oldStatue = 0x11;
                    Log.e(TAG, "unknown status");
                    if(powerListener!=null)powerListener.onPowerOnFail("请检查EMSH设置，巴枪链接状态和巴枪电池电量");
                }
            }
        }
    }

    public interface OnPowerListener{
        public void onPowerOnSuc();
        public void onPowerOnFail(String message);
        public void onPowerOnCrash(String message);
        public void onPowerStandby();
        public void onCharge();
    }
    /**
     * Starts at -1, the same default used for a missing BatteryPowerMode, so a first broadcast
     * without that extra but with bit 0x8 set is ignored.
     */
    private int oldStatue = -1;
    OnPowerListener powerListener;
    private EmshStatusBroadcastReceiver mEmshStatusReceiver;

    /**
     * Stops inventory first, then unregisters the receiver, cancels the timer, stops the result
     * thread and powers off, and finally nulls the static manager so pending tasks and the
     * receiver skip their work.
     */
    public void recyleResoure(){
        if(uhfMangerImpl!=null){
            uhfMangerImpl.stopInventory();
        }
        if(mEmshStatusReceiver !=null){
            // Unregisters through the same context that registered the receiver in monitorEmsh.
            context.unregisterReceiver(mEmshStatusReceiver);
            mEmshStatusReceiver = null;
        }
        if(mTimer!=null || mTimerTask !=null){
            mTimerTask.cancel();
            mTimer.cancel();
            mTimerTask = null;
            mTimer = null;
        }
        if(rfidThread!=null){
            rfidThread.destoryThread();
        }

        if(uhfMangerImpl!=null){
            boolean isPowerOff = uhfMangerImpl.powerOff();
            Log.e(TAG,"powerOff = "+isPowerOff);
        }
        if(uhfMangerImpl!=null){
            uhfMangerImpl = null;
        }
    }
    public interface OnResultListener{
        void onInventoryTag(String epc,String pc,String rssi);
        void onInventory6CAnd6BTag(String cmdType,String tid,String epc,String usr);
    }
    OnResultListener resultListener;
    public void setResultListener(OnResultListener listener){
        resultListener = listener;

    }

    /**
     * 读取6C模式设置
     * @param mode 0x00---- 单标签模式
     * @param isSave 设置是否存储模式
     */
    public boolean setInvTagMode(int mode,boolean isSave){
        if(uhfMangerImpl == null){
            Log.d(TAG,"uhfMangerImpl = null");
            return false;
        }
        //读写器类型 0 ---模块 1----手柄
        int rfType = 0;
        //target参数 5100 4减4 7100 3减4
        int target = 0;
        // rfType and target are fixed at 0, so only mode and the save flag vary; isSave becomes 1
        // or 0.
        return uhfMangerImpl.readTagModeSet(mode, rfType, target, isSave?1:0);
    }

    public boolean startOrStopRFID(){
        // The thread's post flag is the only running state: when it is false, inventory starts and
        // true is returned; when it is true, inventory stops and false is returned. Needs a
        // successful initUHF first, since rfidThread and the manager are used without checks.
        boolean ifInventory = !rfidThread.isIfPostMsg();
        isRead6CAnd6BTag = false;
        if(ifInventory){
            uhfMangerImpl.startInventoryTag();
        }else{
            uhfMangerImpl.stopInventory();
        }
        rfidThread.setIfPostMsg(ifInventory);
        return ifInventory;
    }

    /**6C&6B合卡
    */
    public boolean startOrStop6BAnd6CRFID(boolean isUser,int wordPtr, int num){
        // Shares the post flag with startOrStopRFID, so calling it while a normal inventory runs
        // stops that inventory and switches postResult to the four-field layout.
        boolean ifInventory = !rfidThread.isIfPostMsg();
        isRead6CAnd6BTag = true;
        if(ifInventory){
            uhfMangerImpl.inventoryISO6BAnd6CTag(isUser, wordPtr, num);
        }else{
            uhfMangerImpl.stopInventory();
        }
        rfidThread.setIfPostMsg(ifInventory);
        return ifInventory;
    }

    @Override
    public void postResult(String[] data) {
        Log.e(TAG,"postResult: "+ Arrays.toString(data));
        /*
		 * data[0]=pc值
		 * data[1]=epc值
		 * data[2]=rssi值
		 */
        if(data ==null){
            return;
        }
        // The combined layout needs at least four entries, passed on as cmdType, tid, epc and usr;
        // a shorter array throws ArrayIndexOutOfBoundsException.
        if(isRead6CAnd6BTag){
            Log.e(TAG,"postResult: true");
            if(resultListener!=null)resultListener.onInventory6CAnd6BTag(data[0],data[1],data[2],data[3]);
            return;
        }
        // 5100模块 不具备R2000方案 data[0] 存储的为RSSI值 不显示PC信息
        if(uhfMangerImpl.ifJ06() && !ifSupportR2000Fun && if5100Module){
            if(resultListener!=null)resultListener.onInventoryTag(data[1],"","");
            return;
        }
        if(resultListener!=null){
            //UM模块 rssi转换
            String rssi = data[2];
            // The first four hex digits are read as two bytes. Example "FE0C": Hb=254 and Lb=12
            // give 256*(-1) + (12-256) = -500, and -500/10 = -50. A string shorter than four
            // characters or with non-hex digits throws.
            if(UHFManager.getType()== UHFModuleType.UM_MODULE){
                int Hb = Integer.parseInt(rssi.substring(0, 2), 16);
                int Lb = Integer.parseInt(rssi.substring(2, 4), 16);
                int rssi1 = (256 * (Hb - 256 + 1) + (Lb -256))/10;
                rssi = String.valueOf(rssi1);
            }
            resultListener.onInventoryTag(data[1],data[0],rssi);
        }
    }

    @Override
    public void postInventoryRate(long rate) {
        // The rate is only logged and is not forwarded to any listener.
        Log.e(TAG, "rate = "+rate);
    }
}
