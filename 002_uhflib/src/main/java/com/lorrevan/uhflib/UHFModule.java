/*
 * Bridges a UHF RFID reader to uni-app JavaScript: each @UniJSMethod runs on the UI thread and,
 * where it takes a UniJSCallback, answers with a JSONObject whose "code" is "success" or "fail".
 * initUHF has to run first, because it builds the UHFUtils helper, records the module type and
 * registers power and tag listeners that push "POWEREvent" and "iDataUHFEvent" global events to
 * the page. The power callbacks drive isPowerOn, and the reader-facing methods check uhfUtils and
 * that flag before doing any work, most of them by calling the static UHFUtils.uhfMangerImpl
 * directly. closeUHF releases the helper's resources and clears the flag, so those methods fail
 * again until a power callback reports the reader on.
 */
package com.lorrevan.uhflib;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.lorrevan.uhflib.util.UHFUtils;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

/**
 * The state is split between instance fields and one static field, so two module objects share the
 * event target but each keeps its own helper, mode and power flag.
 */
public class UHFModule extends UniModule {
    /**
     * Tag for Log.e on every entry point and for the numbered debug lines from showLogWithNum.
     */
    private final String TAG="UHFModule";
    /**
     * Static, so it is shared by every UHFModule object; initUHF writes it and the listener
     * callbacks read it when they fire, so events go to whichever SDK instance was stored last.
     */
    private static AbsSDKInstance instance;
    /**
     * Null until initUHF passes its Activity check; the gate in each reader method fails fast
     * while it is null.
     */
    UHFUtils uhfUtils;
    /**
     * Copied from the mode argument of initUHF; the value 1 switches inventoryModeSet and
     * inventoryModeGet to the slr variants, and any other value uses the plain ones.
     */
    int Mode=0;//模块类型
    /**
     * Starts false, so even right after initUHF returns success, every gated call fails until a
     * power callback reports charge or a successful power-on.
     */
    boolean isPowerOn=false;
    /**
     * While false, showLogWithNum writes nothing, so the numbered failure points are silent.
     */
    boolean isDebug=false;//是否是debug状态  展示提示信息
   @UniJSMethod(uiThread = true)
   public void initUHF(int mode,final UniJSCallback callback){
       if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
           // The SDK instance is stored before the helper is built because the helper's context
           // and all later events come from it.
           instance = mWXSDKInstance;
           uhfUtils=new UHFUtils(instance.getContext());
           Mode=mode;
           // The power listener turns each reader state into a "POWEREvent" map whose "status" key
           // the page switches on; only onCharge, onPowerStandby and onPowerOnSuc change
           // isPowerOn.
           uhfUtils.initUHF(mode, new UHFUtils.OnPowerListener() {
               @Override
               public void onCharge() {
                   isPowerOn=true;
                   // Each callback re-checks the static field, since it is read when the event
                   // fires, not when the listener was registered.
                   if (instance != null) {
                       Map<String, Object> params = new HashMap<>();
                       params.put("status", "onCharge");
                       instance.fireGlobalEventCallback("POWEREvent", params);
                   }
               }

               @Override
               public void onPowerStandby() {
                   isPowerOn=false;
                   if (instance != null) {
                       Map<String, Object> params = new HashMap<>();
                       params.put("status", "standBy");
                       instance.fireGlobalEventCallback("POWEREvent", params);
                   }
               }

               @Override
               public void onPowerOnSuc() {
                   isPowerOn=true;
                   if (instance != null) {
                       Map<String, Object> params = new HashMap<>();
                       params.put("status", "connected");
                       instance.fireGlobalEventCallback("POWEREvent", params);
                   }
               }

               @Override
               public void onPowerOnFail(String error) {
                   if (instance != null) {
                       Map<String, Object> params = new HashMap<>();
                       params.put("status", "disconnect");
                       params.put("msg", error);
                       instance.fireGlobalEventCallback("POWEREvent", params);
                   }
               }

               @Override
               public void onPowerOnCrash(String msg) {
                   if (instance != null) {
                       Map<String, Object> params = new HashMap<>();
                       params.put("status", "disconnect");
                       params.put("msg", msg);
                       instance.fireGlobalEventCallback("POWEREvent", params);
                   }
               }
           });
           // Tag results reach the page only as global events, never through the initUHF callback;
           // setRFIDListener can later replace this listener with an equivalent one.
           uhfUtils.setResultListener(new UHFUtils.OnResultListener() {

               @Override
               public void onInventoryTag(String epcStr, String tidStr, String rssiStr) {
                   if (instance != null) {
                       Map<String, Object> params = new HashMap<>();
                       params.put("epc", epcStr);
                       params.put("tid", tidStr);
                       params.put("rssi", rssiStr);
                       instance.fireGlobalEventCallback("iDataUHFEvent", params);
                   }
               }

               @Override
               public void onInventory6CAnd6BTag(String cmdType, String tidStr,String epcStr, String usrStr) {
                   if (instance != null) {
                       Map<String, Object> params = new HashMap<>();
                       params.put("type", cmdType);
                       params.put("tid", tidStr);
                       params.put("epc", epcStr);
                       params.put("usr", usrStr);
                       instance.fireGlobalEventCallback("iDataUHFEvent", params);
                   }
               }
           });
           // Success is sent as soon as the listeners are registered, before any power callback,
           // so it does not mean the reader is powered.
           if(callback!=null){
               JSONObject result = new JSONObject();
               result.put("code", "success");
               callback.invoke(result);
           }
       }
   }
    @UniJSMethod(uiThread = true)
    public void setRFIDListener(final UniJSCallback callback){
        if (mUniSDKInstance != null && uhfUtils!=null&& mUniSDKInstance.getContext() instanceof Activity) {
            uhfUtils.setResultListener(new UHFUtils.OnResultListener() {

                @Override
                public void onInventoryTag(String epcStr, String tidStr, String rssiStr) {
                    if (mUniSDKInstance != null) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("epc", epcStr);
                        params.put("tid", tidStr);
                        params.put("rssi", rssiStr);
                        mUniSDKInstance.fireGlobalEventCallback("iDataUHFEvent", params);
                    }
                }
                @Override
                public void onInventory6CAnd6BTag(String cmdType, String tidStr,String epcStr, String usrStr) {
                    if (instance != null) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("type", cmdType);
                        params.put("tid", tidStr);
                        params.put("epc", epcStr);
                        params.put("usr", usrStr);
                        instance.fireGlobalEventCallback("iDataUHFEvent", params);
                    }
                }
            });
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "success");
                callback.invoke(result);
            }
        }else {
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                callback.invoke(result);
            }
        }
    }
    @UniJSMethod(uiThread = true)
    public void  startOrStopRFID(final UniJSCallback callback){
        Log.e(TAG,"startOrStopRFID--");
        // Every reader call sits behind this gate. uhfUtils is only set by initUHF. isPowerOn
        // becomes true on onCharge or onPowerOnSuc and false on onPowerStandby or closeUHF. A
        // failed or crashed power-on leaves it as it was.
        if(uhfUtils==null||!isPowerOn){
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            // The toggle runs even with a null callback, so the reader state can change without
            // any reply to the page.
            boolean ret= uhfUtils.startOrStopRFID();
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "success");
                result.put("msg", ret?"start":"stop");
                callback.invoke(result);
            }
        }
    }
    @UniJSMethod(uiThread = true)
    public void  setInventoryReadTagMode(int inventoryReadTagMode,boolean ifSave,final UniJSCallback callback){
        Log.e(TAG,"setInventoryReadTagMode--"+inventoryReadTagMode+"|"+ifSave);
        if(uhfUtils==null||!isPowerOn){
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            boolean ret=uhfUtils.setInvTagMode(inventoryReadTagMode,ifSave);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", ret?"success":"fail");
                callback.invoke(result);
            }

        }

    }
    @UniJSMethod(uiThread = true)
    public void readTagWithoutFilter(int readBank, int dataStartAddress, int dataLen, String pwd, final UniJSCallback callback){
        Log.e(TAG,"readTagWithoutFilter--"+readBank+"|"+dataStartAddress+"|"+dataLen+"|"+pwd);
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                JSONObject result = new JSONObject();
                // Bank must be 0 to 3, start at least 0 and length at least 1; for example
                // readBank 4 or dataLen 0 returns "fail" with no "msg" and no reader call.
                if (dataStartAddress < 0 || readBank < 0|| readBank > 3 ||dataLen<1) {
                    showLogWithNum(2);
                    result.put("code", "fail");
                    callback.invoke(result);
                    return;
                }
                // An empty or null password is replaced by a fixed eight-character default before
                // the reader call, so the helper never receives an empty one.
                if(TextUtils.isEmpty(pwd)){
                    pwd="00000000";
                }
                try {
                    // Zero filter bank, start and length plus data "0" are what separate this call
                    // from readTagWithFilter, which passes the caller's filter instead.
                    String data=UHFUtils.uhfMangerImpl.readTag(pwd,0,0,0,"0", readBank,dataStartAddress,dataLen) ;
                    // An empty or null string from the reader counts as a failed read; any other
                    // string is returned unchanged under "data".
                    if(!TextUtils.isEmpty(data)){
                        result.put("code", "success");
                        result.put("data", data);
                    }else{
                        showLogWithNum(3);
                        result.put("code", "fail");
                    }
                } catch (Exception e) {
                    showLogWithNum(4);
                    e.printStackTrace();
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }

    /**
     * The number identifies the failure branch within the calling method only; the same number
     * marks different checks in different methods, so the calling method's Log.e entry line is
     * needed to read it.
     */
    private void showLogWithNum(int num) {
        if(isDebug){
            Log.d(TAG,"fail "+num);
        }
    }

    @UniJSMethod(uiThread = true)
    public void writeTagWithoutFilter(int writeBank, int dataStartAddress, String writeData, String pwd,final UniJSCallback callback){
        Log.e(TAG,"writeTagWithoutFilter--"+writeBank+"|"+dataStartAddress+"|"+writeData+"|"+pwd);
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                // Logged on every path that gets past the gate, before validation, so it marks
                // entry into the checks rather than a failure.
                showLogWithNum(2);
                // Bank must be 0 to 3 and start at least 0; unlike the read there is no length
                // argument, because the length comes from writeData.
                if (dataStartAddress < 0 || writeBank < 0|| writeBank > 3) {
                    showLogWithNum(3);
                    JSONObject result = new JSONObject();
                    result.put("code", "fail");
                    callback.invoke(result);
                    return;
                }
                // The data must be non-empty hex with a length that is a multiple of 4; "1234ABCD"
                // passes, while "123" or "12G4" fails without reaching the reader.
                if (TextUtils.isEmpty(writeData) || writeData.length() % 4 != 0 || !writeData.matches("(?i)[0-9a-f]+")) {
                    showLogWithNum(3);
                    JSONObject result = new JSONObject();
                    result.put("code", "fail");
                    callback.invoke(result);
                    return;
                }
                if(TextUtils.isEmpty(pwd)){
                    pwd="00000000";
                }
                JSONObject result = new JSONObject();
                try {
                    boolean ret;
                    // Four hex digits make one 16-bit word, so the word count is length / 4;
                    // "1234ABCD" is written as 2 words starting at dataStartAddress.
                    ret =UHFUtils.uhfMangerImpl.writeTag(pwd, 0, 0, 0, "0",writeBank,
                            dataStartAddress, writeData.length() / 4, writeData) ;
                    if(ret){
                        result.put("code", "success");
                    }else{
                        showLogWithNum(4);
                        result.put("code", "fail");
                    }
                } catch (Exception e) {
                      e.printStackTrace();
                    showLogWithNum(5);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void readTagWithFilter(int filterBank, int filterStartAddress, int filterLen,   String filterData,
                       int readBank, int dataStartAddress, int dataLen, String pwd,final UniJSCallback callback){
        Log.e(TAG,"readTagWithFilter--"+filterBank+"|"+filterStartAddress+"|"+filterLen+"|"+filterData+
                "|"+readBank+"|"+dataStartAddress+"|"+dataLen+"|"+pwd);
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                showLogWithNum(2);
                if ( dataStartAddress < 0 || readBank < 0|| readBank > 3 ) {
                    showLogWithNum(3);
                    JSONObject result = new JSONObject();
                    result.put("code", "fail");
                    callback.invoke(result);
                    return;
                }
                // The filter data gets the same hex and multiple-of-4 check as write data;
                // filterLen is not compared with its length.
                if (TextUtils.isEmpty(filterData) || filterData.length() % 4 != 0 || !filterData.matches("(?i)[0-9a-f]+")) {
                    showLogWithNum(3);
                    JSONObject result = new JSONObject();
                    result.put("code", "fail");
                    callback.invoke(result);
                    return;
                }
                // The same default-password rule as readTagWithoutFilter applies here.
                if(TextUtils.isEmpty(pwd)){
                    pwd="00000000";
                }
                JSONObject result = new JSONObject();
                try {
                    // All eight arguments reach the reader in the order the page gave them, after
                    // the password default.
                    String data=UHFUtils.uhfMangerImpl.readTag(pwd, filterBank, filterStartAddress, filterLen, filterData,
                            readBank, dataStartAddress, dataLen) ;
                    if(!TextUtils.isEmpty(data)){
                        result.put("code", "success");
                        result.put("data", data);
                    }else{
                        showLogWithNum(4);
                        result.put("code", "fail");
                    }
                } catch (Exception e) {
                    showLogWithNum(5);
                    e.printStackTrace();
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }
    @UniJSMethod(uiThread = true)
    public void writeTagWithFilter(int filterBank, int filterStartAddress, int filterLen,  String filterData,
                       int writeBank, int dataStartAddress, String writeData, String pwd,final UniJSCallback callback){
        Log.e(TAG,"writeTagWithFilter--"+filterBank+"|"+filterStartAddress+"|"+filterLen+"|"+filterData+
                "|"+writeBank+"|"+dataStartAddress+"|"+writeData+"|"+pwd);
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                showLogWithNum(2);
                JSONObject result = new JSONObject();
                try {
                    boolean ret;
                    // The word count is again writeData.length() / 4, so a 10-character string
                    // would be sent as 2 words while all 10 characters are passed along.
                    ret=UHFUtils.uhfMangerImpl.writeTag(pwd,filterBank,filterStartAddress,filterLen,filterData,writeBank,
                            dataStartAddress,writeData.length()/4,writeData) ;
                    if(ret){
                        result.put("code", "success");
                    }else{
                        showLogWithNum(3);
                        result.put("code", "fail");
                    }

                } catch (Exception e) {
                    showLogWithNum(4);
                    e.printStackTrace();
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }
    @UniJSMethod(uiThread = true)
    public void inventoryModeSet(int inventoryMode,final UniJSCallback callback){
        Log.e(TAG,"inventoryModelSet--"+inventoryMode);
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                JSONObject result = new JSONObject();
                try {
                    boolean ret =false;
                   if(Mode==1){
                       ret=UHFUtils.uhfMangerImpl.slrInventoryModeSet(inventoryMode);
                   }else{
                       ret=UHFUtils.uhfMangerImpl.inventoryModelSet(inventoryMode, false);
                   }
                    if(ret){
                        result.put("code", "success");
                    }else{
                        showLogWithNum(2);
                        result.put("code", "fail");
                    }
                } catch (Exception e) {
                    showLogWithNum(3);
                    e.printStackTrace();
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }
    @UniJSMethod(uiThread = true)
    public void inventoryModeGet(final UniJSCallback callback){
        Log.e(TAG,"inventoryModelGet--");
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                // Both getters return an int; the same test covers both module types, so a
                // negative value means failure for either.
                int inventoryMode=-1;
                if(Mode==1){
                    inventoryMode=UHFUtils.uhfMangerImpl.slrInventoryModelGet();
                }else{
                    inventoryMode=UHFUtils.uhfMangerImpl.inventoryModelGet();
                };
                JSONObject result = new JSONObject();
                if(inventoryMode>=0){
                    result.put("code", "success");
                    result.put("mode",String.valueOf(inventoryMode));
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }
    @UniJSMethod(uiThread = true)
    public void inventoryWaitTimeSet(int onTime,int offTime,boolean isSave,final UniJSCallback callback){
        Log.e(TAG,"inventoryWaitTimeSet--"+onTime+"|"+offTime+"|"+isSave);
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                JSONObject result = new JSONObject();
                try {
                    boolean ret=UHFUtils.uhfMangerImpl.inventoryWaitTime_Set(onTime,offTime,isSave);
                        result.put("code", ret?"success":"fail");
                } catch (Exception e) {
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }
    @UniJSMethod(uiThread = true)
    public void inventoryWaitTimeGet(final UniJSCallback callback){
        Log.e(TAG,"inventoryWaitTimeGet--");
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                int []ret=UHFUtils.uhfMangerImpl.inventoryWaitTime_Get();
                JSONObject result = new JSONObject();
                if(ret!=null&&ret.length==2){
                    result.put("code", "success");
                    result.put("scanTime",ret[0]);
                    result.put("waitTime",ret[1]);
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void readTagModeSet(int readMode,boolean ifSave,final UniJSCallback callback){
        Log.e(TAG,"readTagModeSet--"+readMode+"|"+ifSave);
        if(uhfUtils==null||!isPowerOn){
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            boolean ret=uhfUtils.setInvTagMode(readMode,ifSave);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", ret?"success":"fail");
                callback.invoke(result);
            }

        }
    }
    @UniJSMethod(uiThread = true)
    public void readTagModeGet(final UniJSCallback callback){
        Log.e(TAG,"readTagModeGet--");
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                int ret=UHFUtils.uhfMangerImpl.readTagModeGet();
                JSONObject result = new JSONObject();
                if(ret>=0){
                    result.put("code", "success");
                    result.put("mode",ret);
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }
    @UniJSMethod(uiThread = true)
    public void setPower(int power,final UniJSCallback callback){
        Log.e(TAG,"setPower--"+power);
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
              boolean checkSuc=true;
              // The order of these checks decides the range when several flags hold: if5100Module
              // allows 5 to 30, then ifJ06 allows 0 to 10, then ifSupportR2000Fun allows 5 to 33,
              // and otherwise 0 to 25. For example 28 passes on the first branch but fails in the
              // default one.
              if( UHFUtils.if5100Module){
                  if(power<5||power>30){
                      checkSuc=false;
                  }
              }
              else if(UHFUtils.uhfMangerImpl.ifJ06()){
                  if(power<0||power>10){
                      checkSuc=false;
                  }
              }else if( UHFUtils.ifSupportR2000Fun){
                  if(power<5||power>33){
                      checkSuc=false;
                  }
              }else if(power<0||power>25){
                  checkSuc=false;
              }
              // powerSet is only called inside this check, so with a null callback the power is
              // validated but never applied.
              if(callback!=null){
                  JSONObject result = new JSONObject();
                  if(!checkSuc){
                      showLogWithNum(2);
                      result.put("code", "fail");
                  }else{
                      try {
                          boolean ret= UHFUtils.uhfMangerImpl.powerSet(power);
                          result.put("code", ret?"success":"fail");
                      } catch (Exception e) {
                          showLogWithNum(3);
                          result.put("code", "fail");
                      }
                  }
                  callback.invoke(result);
              }

        }
    }
    @UniJSMethod(uiThread = true)
    public void getPower(final UniJSCallback callback){
        Log.e(TAG,"getPower--");
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                int power=UHFUtils.uhfMangerImpl.powerGet() ;
                JSONObject result = new JSONObject();
                if(power>=0){
                    result.put("code", "success");
                    result.put("power",  String.valueOf(power));
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }
    /**
     * Releases the reader's resources and closes the gate, so other methods fail until initUHF.
     */
    @UniJSMethod(uiThread = true)
    public void closeUHF(){
        // uhfUtils is kept after release, so from here on only isPowerOn keeps the gate closed,
        // and a later power callback that sets it true reopens it.
        if(uhfUtils!=null){
            uhfUtils.recyleResoure();
        }
        isPowerOn=false;
    }
    @UniJSMethod(uiThread = true)
    public void setFrequencyMode(int freqMode,final UniJSCallback callback){
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                boolean ifSuc=UHFUtils.uhfMangerImpl.frequencyModeSet(freqMode) ;
                JSONObject result = new JSONObject();
                if(ifSuc){
                    result.put("code", "success");
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void getFrequencyMode(final UniJSCallback callback){
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                int frequencyMode=UHFUtils.uhfMangerImpl.frequencyModeGetNotFixedFreq();
                JSONObject result = new JSONObject();
                if(frequencyMode!=-1){
                    result.put("code", "success");
                    result.put("frequencymode",String.valueOf(frequencyMode));
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void getTemp(final UniJSCallback callback){
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                String temp= UHFUtils.uhfMangerImpl.getModuleTemp();
                JSONObject result = new JSONObject();
                if(temp!=null){
                    result.put("code", "success");
                    result.put("moduletemp",temp);
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void setFrequenceRange(int type,int[] ranges,final UniJSCallback callback){
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                int ret= UHFUtils.uhfMangerImpl.frequenceRange_Set(0,type,ranges ,0);
                JSONObject result = new JSONObject();
                if(ret==1){
                    result.put("code", "success");
                    result.put("moduletemp",ret);
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void filterSet(int bank,int start,int len,String data,final UniJSCallback callback){
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                boolean ifSuc=UHFUtils.uhfMangerImpl.filterSet(bank,start,len,data,0);
                JSONObject result = new JSONObject();
                if(ifSuc){
                    result.put("code", "success");
                    result.put("moduletemp",ifSuc);
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void setSession(int type,final UniJSCallback callback){
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                boolean ifSuc=UHFUtils.uhfMangerImpl.sessionModeSet(type);
                JSONObject result = new JSONObject();
                if(ifSuc){
                    result.put("code", "success");
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void getSession(final UniJSCallback callback){
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                int session=UHFUtils.uhfMangerImpl.sessionModeGet();
                JSONObject result = new JSONObject();
                if(session>-1&&session<4){
                    result.put("code", "success");
                    result.put("session",session);
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void setGen2Target(int gen2Target,final UniJSCallback callback){
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                boolean ifSuc=UHFUtils.uhfMangerImpl.setGen2Target(gen2Target);
                JSONObject result = new JSONObject();
                if(ifSuc){
                    result.put("code", "success");
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void getGen2Target(final UniJSCallback callback){
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                int target=UHFUtils.uhfMangerImpl.getGen2Target();
                JSONObject result = new JSONObject();
                if(target>-1){
                    result.put("code", "success");
                    result.put("target",target);
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void setGen2Decode(int decode,final UniJSCallback callback){
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                boolean ifSuc=UHFUtils.uhfMangerImpl.setGen2Decode(decode);
                JSONObject result = new JSONObject();
                if(ifSuc){
                    result.put("code", "success");
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void getGen2Decode(final UniJSCallback callback){
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                int decode=UHFUtils.uhfMangerImpl.getGen2Decode();
                JSONObject result = new JSONObject();
                if(decode>-1){
                    result.put("code", "success");
                    result.put("decode",decode);
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void setRFIDAgreement(int agreement,final UniJSCallback callback){
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                boolean ifSuc=UHFUtils.uhfMangerImpl.setRFIDProtocolStandard(agreement);
                JSONObject result = new JSONObject();
                if(ifSuc){
                    result.put("code", "success");
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void getRFIDAgreement(final UniJSCallback callback){
        if(uhfUtils==null||!isPowerOn){
            showLogWithNum(1);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            if(callback!=null){
                int agreement=UHFUtils.uhfMangerImpl.getRFIDProtocolStandard();
                JSONObject result = new JSONObject();
                if(agreement>-1&&agreement<4){
                    result.put("code", "success");
                    result.put("agreement",agreement);
                }else{
                    showLogWithNum(2);
                    result.put("code", "fail");
                }
                callback.invoke(result);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void startOrStop6BAnd6CRFID(boolean isISO,int type,int groupNum,final UniJSCallback callback){
        Log.e(TAG,"startOrStop6BAnd6CRFID--");
        if(uhfUtils==null||!isPowerOn){
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            // As in startOrStopRFID, the toggle runs even without a callback and the code is
            // "success" either way.
            boolean ret= uhfUtils.startOrStop6BAnd6CRFID(isISO,type,groupNum);
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "success");
                result.put("msg", ret?"start":"stop");
                callback.invoke(result);
            }
        }
    }
    @UniJSMethod(uiThread = true)
    public void read6BTag(int start,int type,int groupNum,String pwd,final UniJSCallback callback){
        Log.e(TAG,"read6BTag--");
        if(uhfUtils==null||!isPowerOn){
            if(callback!=null){
                JSONObject result = new JSONObject();
                result.put("code", "fail");
                result.put("msg", "接口调用异常");
                callback.invoke(result);
            }
        }else{
            // The standard is set to 2 just before the read, so any value set earlier through
            // setRFIDAgreement is replaced for this call.
            UHFUtils.uhfMangerImpl.setRFIDProtocolStandard(2);
            String code=  UHFUtils.uhfMangerImpl.readTag6B(start,type,groupNum,pwd) ;
            // Setting the standard to 0 afterwards does not restore the earlier value, so after a
            // read6BTag the page sees 0 from getRFIDAgreement.
            UHFUtils.uhfMangerImpl.setRFIDProtocolStandard(0);
            Log.e(TAG,"read6BTag: "+code);
            if(callback!=null){
                JSONObject result = new JSONObject();
                // On success "msg" holds the tag data returned by readTag6B; an empty or null
                // result gives a fixed failure text under "msg" instead.
                if(!TextUtils.isEmpty(code)){
                    result.put("code", "success");
                    result.put("msg", code);
                    callback.invoke(result);
                }else{
                    result.put("code", "fail");
                    result.put("msg", "读标签失败");
                    callback.invoke(result);
                }
            }
        }
    }

}
