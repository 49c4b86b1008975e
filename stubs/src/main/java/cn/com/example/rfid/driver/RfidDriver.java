// Stand-in for the UM module maker's reader SDK (not served by any registry): only the members our code calls.
package cn.com.example.rfid.driver;

/**
 * Serial-port implementation of {@link Driver}. Phase A skeleton: every method returns a default.
 */
public class RfidDriver implements Driver {

    public RfidDriver() {
    }

    @Override
    public int initRFID(String path, int baudrate) {
        return 0;
    }

    @Override
    public int Close_Com() {
        return 0;
    }

    @Override
    public String GetTxPower() {
        return null;
    }

    @Override
    public int SetTxPower(int readPower, int writePower, int antenna, int save) {
        return 0;
    }

    @Override
    public int SetRegion(int region) {
        return 0;
    }

    @Override
    public String getRegion() {
        return null;
    }

    @Override
    public String GetFreqTable() {
        return null;
    }

    @Override
    public int SetFreqTable(int save, int num, int[] freqList) {
        return 0;
    }

    @Override
    public int readMore(int mode) {
        return 0;
    }

    @Override
    public int stopRead() {
        return 0;
    }

    @Override
    public String GetBufData() {
        return null;
    }

    @Override
    public int Set_Filter_Data(int bank, int ptr, int cnt, String data, int save) {
        return 0;
    }

    @Override
    public int Lock_Tag_Data(String accessPwd, int bank, int ptr, int cnt, String data, int lockBank, int lockType) {
        return 0;
    }

    @Override
    public int unLock_Tag_Data(String accessPwd, int bank, int ptr, int cnt, String data, int lockBank, int lockType) {
        return 0;
    }

    @Override
    public int Write_Data_Tag(String accessPwd, int bank, int ptr, int len, String data,
                              int bank1, int ptr1, int len1, String data1) {
        return 0;
    }

    @Override
    public String Read_Data_Tag(String accessPwd, int bank, int ptr, int len, String data,
                                int bank1, int ptr1, int len1) {
        return null;
    }

    @Override
    public int Kill_Tag(String killPwd, int bank, int ptr, int cnt, String data) {
        return 0;
    }

    @Override
    public String readUM7hwOnce() {
        return null;
    }

    @Override
    public String readUM7fwOnce() {
        return null;
    }

    @Override
    public int Down_LoadFw(String filePath, String fileName) {
        return 0;
    }

    @Override
    public boolean Read_Tag_Mode_Set(int mode, int startAddr, int wordCnt, int save) {
        return false;
    }

    @Override
    public String Read_Tag_Mode_Get() {
        return null;
    }

    @Override
    public String GetGen2Para() {
        return null;
    }

    @Override
    public int SetGen2Para(int save, int[] gen2) {
        return 0;
    }

    @Override
    public boolean Inventory_Model_Set(int mode, boolean save) {
        return false;
    }

    @Override
    public int Inventory_Model_Get() {
        return 0;
    }

    @Override
    public boolean ScanWaitTime_Set(int scanTime, int waitTime, boolean save) {
        return false;
    }

    @Override
    public String ScanWaitTime_Get() {
        return null;
    }

    @Override
    public float Get_Temp() {
        return 0f;
    }

    @Override
    public int SetFastIDStatus(int mode) {
        return 0;
    }
}
