// Stand-in for the UM module maker's reader SDK (not served by any registry): only the members our code calls.
package cn.com.example.rfid.driver;

/**
 * Reader driver operations used by realid.rfidlib.MyLib.
 */
public interface Driver {

    int initRFID(String path, int baudrate);

    int Close_Com();

    String GetTxPower();

    int SetTxPower(int readPower, int writePower, int antenna, int save);

    int SetRegion(int region);

    String getRegion();

    String GetFreqTable();

    int SetFreqTable(int save, int num, int[] freqList);

    int readMore(int mode);

    int stopRead();

    String GetBufData();

    int Set_Filter_Data(int bank, int ptr, int cnt, String data, int save);

    int Lock_Tag_Data(String accessPwd, int bank, int ptr, int cnt, String data, int lockBank, int lockType);

    int unLock_Tag_Data(String accessPwd, int bank, int ptr, int cnt, String data, int lockBank, int lockType);

    int Write_Data_Tag(String accessPwd, int bank, int ptr, int len, String data,
                       int bank1, int ptr1, int len1, String data1);

    String Read_Data_Tag(String accessPwd, int bank, int ptr, int len, String data,
                         int bank1, int ptr1, int len1);

    int Kill_Tag(String killPwd, int bank, int ptr, int cnt, String data);

    String readUM7hwOnce();

    String readUM7fwOnce();

    int Down_LoadFw(String filePath, String fileName);

    boolean Read_Tag_Mode_Set(int mode, int startAddr, int wordCnt, int save);

    String Read_Tag_Mode_Get();

    String GetGen2Para();

    int SetGen2Para(int save, int[] gen2);

    boolean Inventory_Model_Set(int mode, boolean save);

    int Inventory_Model_Get();

    boolean ScanWaitTime_Set(int scanTime, int waitTime, boolean save);

    String ScanWaitTime_Get();

    float Get_Temp();

    int SetFastIDStatus(int mode);
}
