// Stand-in for the RM module maker's reader SDK (not served by any registry): only the members our code calls.
package android.rmapi;

import android.rmapi.listener.CallbackListener;
import android.rmapi.listener.RFID_Callbacklistener;
import android.rmapi.listener.Read_Callbacklistener;

/**
 * Serial-port driver for the RM UHF module. Each command reports its reply through the listener
 * passed to it.
 */
public class RmMoudleApi {

    public RmMoudleApi() {
    }

    // Serial port

    public void setPort(String port) {
    }

    public void setBaudRate(int baudRate) {
    }

    public void open() {
    }

    public void close() {
    }

    // Antenna power

    public void HSURM_Get_ANT_PWR(CallbackListener listener) {
    }

    public void HSURM_Set_ANT_PWR(int power, CallbackListener listener) {
    }

    // Frequency

    public void HSURM_Multi_Set_Fre(int region, String startFrequency, int stepKhz, int channelCount,
            CallbackListener listener) {
    }

    public void HSURM_Multi_Get_Fre(CallbackListener listener) {
    }

    public void HSURM_SETFREQUENCY_POINT(int[] frequencies, int count, int region, CallbackListener listener) {
    }

    public void HSURM_GETFREQUENCY_POINT(CallbackListener listener) {
    }

    // Inventory

    public void HSURM_INVENTORYISO_CONTINUE(int mode, int param, RFID_Callbacklistener listener) {
    }

    public void HSURM_STOP_INVENTORY() {
    }

    public void IDATA_INVENTORY_GB(int mode, int param, RFID_Callbacklistener listener) {
    }

    public void IDATA_STOP_INVENTORY_GB() {
    }

    // Select mask

    public void HSURM_SELECTMASK(String data, int bank, CallbackListener listener) {
    }

    public void IDATA_SET_SELECTMASK(String data, int bank, CallbackListener listener) {
    }

    // ISO 18000-6C tag operations

    public void HSURM_READ_TAG(String accessPassword, int bank, int address, int length,
            Read_Callbacklistener listener) {
    }

    public void HSURM_WRITEISO_TAG(String accessPassword, int bank, int address, int length, String data,
            CallbackListener listener) {
    }

    public void HSURM_LOCKISO_TAG(String accessPassword, int bank, int action, CallbackListener listener) {
    }

    public void HSURM_KILLISO_TAG(String killPassword, CallbackListener listener) {
    }

    // GB tag operations

    public void IDATA_READ_GB_TAG(String accessPassword, int bank, int address, int length,
            Read_Callbacklistener listener) {
    }

    public void IDATA_WRITE_GB_TAG(String accessPassword, int bank, int address, int length, String data,
            CallbackListener listener) {
    }

    public void IDATA_LOCK_GB_TAG(String accessPassword, int bank, int config, int action,
            CallbackListener listener) {
    }

    public void IDATA_KILL_GB_TAG(String killPassword, CallbackListener listener) {
    }

    // Protocol

    public void GET_PROTO_MASK(CallbackListener listener) {
    }

    public void SET_PROTO_MASK(int protocol, CallbackListener listener) {
    }

    // Module information and firmware

    public void HSURM_GET_INFO(CallbackListener listener) {
    }

    public void HSURM_Down_LoadFw(String fileName, String filePath, CallbackListener listener) {
    }

    public void HSURM_TEMPERATURE_GET(CallbackListener listener) {
    }

    // Read, inventory and session modes

    public void IDATA_SET_READ_MODE(int mode, int startAddress, int wordCount, CallbackListener listener) {
    }

    public void IDATA_GET_READ_MODE(CallbackListener listener) {
    }

    public void IDATA_INVENTORY_MODEL_SET(int mode, CallbackListener listener) {
    }

    public void IDATA_INVENTORY_MODEL_GET(CallbackListener listener) {
    }

    public void IDATA_SET_QUERY(int param1, int param2, int session, int param4, CallbackListener listener) {
    }

    public void IDATA_GET_QUERY(int param, CallbackListener listener) {
    }

    // Duty cycle

    public void HSURM_SET_DUTY_CYCLE(int scanTime, int waitTime, boolean save, CallbackListener listener) {
    }

    public void HSURM_GET_DUTY_CYCLE(CallbackListener listener) {
    }

    // Test and power compensation

    public void HSURM_LOSSPOWER_TEST(int time, CallbackListener listener) {
    }

    public void HSURM_POWER_SCALE_GET_TEST(CallbackListener listener) {
    }

    public void HSURM_POWER_SCALE_SET_TEST(int sec1Start, int sec1End, int sec1Value, int sec2Start,
            int sec2End, int sec2Value, CallbackListener listener) {
    }

    // Battery level

    public void IDATA_Quantity_Notification(int batteryLevel) {
    }
}
