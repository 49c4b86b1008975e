/*
 * Drives a UHF RFID reader module over a serial port through RmMoudleApi, implementing the
 * UHFFunction operations on top of UHFManager. Most operations follow one handshake: set CmdType
 * to a code naming the pending command, issue the asynchronous serial call with callbackListener,
 * then wait on the shared lock monitor (1 s, or 100 s for firmware upgrade and the GB tag calls);
 * the callback parses the reply into the result field picked by CmdType and notifies. The caller
 * copies that field and resets it to its default, so a later timed-out call reads the default
 * rather than an old answer. Inventory instead streams tag records through rfid_callbacklistener
 * into Alstr, which readTagFromBuffer drains. powerOn opens the port and must come before any
 * command.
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

public class RMTestLib extends UHFManager implements UHFFunction {

	/**
	 * Memory bank numbers; only EPC is used here, as the target bank in writeDataToEpc.
	 */
	public final int RESERVED = 0;
	public final int EPC = 1;
	public final int TID = 2;
	public final int USR = 3;

	/**
	 * Single serial front end; every command and every callback registration goes through this one
	 * instance.
	 */
	private RmMoudleApi serialHelper = new RmMoudleApi();
	/**
	 * Shared selector read by callbackListener to decide which result field a reply fills. It
	 * starts at -1, which matches no case, so a reply then only notifies.
	 */
	private int CmdType = -1;
	/**
	 * 0 selects the HSURM command family for inventory, stop and select mask; any other value
	 * selects the IDATA GB family. It changes only when setRFIDProtocolStandard succeeds.
	 */
	private int protocolType = 0;

	public RMTestLib(Context con) {
		// Stored into the inherited con, which registerPowerCapacity, unRegisterPowerCapacity and
		// acquireWakeLock read as UHFManager.con.
		this.con = con.getApplicationContext();
	}

	public RMTestLib() {

	}

	/**
	 * Guards Alstr, which the inventory callback appends to while callers clear or drain it.
	 */
	Lock lockobj = new ReentrantLock();
	/**
	 * Monitor for the request/reply handshake: each command method waits on it and each reply
	 * callback notifies it once.
	 */
	final Object lock = new Object();

	@Override
	public boolean powerOn() {
		// The value returned is the base class's power result; the serial port is opened
		// afterwards in any case.
		boolean flag = super.powerOn();
		// The port name comes from the inherited mKeyInfo, and the baud rate is fixed at 115200.
		serialHelper.setPort(mKeyInfo.getSerialPortName());
		serialHelper.setBaudRate(115200);
		serialHelper.open();
		// The battery receiver lives only while the module is powered; powerOff removes it.
		registerPowerCapacity();
		return flag;
	}

	@Override
	public boolean powerOff() {
		super.powerOff();
		serialHelper.close();
		unRegisterPowerCapacity();
		return true;
	}

	@Override
	public int powerGet() {
		// Case 0 of the callback keeps the integer after the colon of a successful reply that
		// contains the expected keyword, e.g. a reply ending ":26" gives 26.
		CmdType = 0;
		serialHelper.HSURM_Get_ANT_PWR(callbackListener);
		synchronized (lock) {
			try {
				// wait returns on notify or after 1000 ms; on interrupt the stack trace is printed
				// and the method still reads the field, so the default comes back.
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int temp = getPower;
		// Restoring -1 means a later call that gets no reply returns -1 rather than this answer.
		getPower = -1;
		return temp;
	}

	@Override
	public boolean powerSet(int power) {
		// Returns true only if a reply holding the expected keyword arrives within 1 s and reports
		// success.
		CmdType = 1;
		serialHelper.HSURM_Set_ANT_PWR(power, callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean temp = setPower;
		setPower = false;
		return temp;
	}


	/**
	 * @param freMode code: One of the following
	 *                <br>0 is 840.125-844.875MHz<br>
	 *                1 is 920.125-924.875MHz<br>
	 *                2 is 865-868MHz<br>
	 *                3 is 902-928MHz<br>
	 */
	@Override
	public boolean frequencyModeSet(int freMode) {
		// Each mode sends a fixed argument set whose first value uses the same codes
		// frequenceRange_Set maps modes to (0→5, 1→0, 2→4, 3→1). A freMode outside 0–3 sends
		// nothing, so the wait runs the full second and false is returned.
		CmdType = 2;
		if (freMode == 0) {
			serialHelper.HSURM_Multi_Set_Fre(5, "840.125", 250, 20, callbackListener);
		} else if (freMode == 1) {
			serialHelper.HSURM_Multi_Set_Fre(0, "920.125", 250, 20, callbackListener);
		} else if (freMode == 2) {
			serialHelper.HSURM_Multi_Set_Fre(4, "865.700", 600, 4, callbackListener);
		} else if (freMode == 3) {
			serialHelper.HSURM_Multi_Set_Fre(1, "902.750", 500, 50, callbackListener);
		}
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Reset to false after copying so the next call starts from failure.
		boolean temp = SetfrequencyMode;
		SetfrequencyMode = false;
		return temp;
	}

	@Override
	public int frequencyModeGet() {
		// Delegates to frequencyModeGetNotFixedFreq, which sets the same code again before
		// sending.
		CmdType = 3;
		return frequencyModeGetNotFixedFreq();
	}

	@Override
	public int frequencyModeGetNotFixedFreq() {
		CmdType = 3;
		// The callback maps region names in the reply back to the frequencyModeSet numbers; a
		// fifth keyword yields 4, which no set mode produces. -1 comes back on failure or timeout.
		serialHelper.HSURM_Multi_Get_Fre(callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int temp = GetfrequencyMode;
		GetfrequencyMode = -1;
		return temp;
	}

	@Override
	public boolean startInventoryTag() {
		// Tag records from an earlier inventory run are dropped so readTagFromBuffer only returns
		// this run's tags.
		lockobj.lock();
		Alstr.clear();
		lockobj.unlock();
		if (protocolType == 0) {
			// Returns true right after sending; inventory replies go to rfid_callbacklistener,
			// which never notifies the lock, so nothing waits here.
			serialHelper.HSURM_INVENTORYISO_CONTINUE(2, 00, rfid_callbacklistener);
		} else {
			serialHelper.IDATA_INVENTORY_GB(0, 0, rfid_callbacklistener);
		}
		return true;
	}

	@Override
	public boolean stopInventory() {
		// The stop command must match the family that started the inventory, so protocolType
		// should not change while an inventory runs.
		if (protocolType == 0) {
			serialHelper.HSURM_STOP_INVENTORY();
		} else {
			serialHelper.IDATA_STOP_INVENTORY_GB();
		}
		// Pauses 100 ms after the stop command before returning, so the next call is not sent
		// straight after it.
		SystemClock.sleep(100);
		return true;
	}

	@Override
	public String[] readTagFromBuffer() {
		String[] temp = new String[4];
		// Quick unlocked check that returns null when nothing is queued.
		if (Alstr.size() == 0) {
			return null;
		}else{
			lockobj.lock();
			// Taken again under the lock, as startInventoryTag may have cleared the list since.
			temp = Alstr.isEmpty() ? null : Alstr.remove(0).split(",");
			lockobj.unlock();
		}
		return temp;
	}

	@Override
	public boolean filterSet(int bank, int ptr, int cnt, String data, int save) {
	    // Only bank and data reach the module; ptr, cnt and save are ignored. Case 4 of the
	    // callback takes the success flag without checking the message text. Tag operations call
	    // this with an empty data string afterwards to clear the mask.
	    CmdType = 4;
		if (protocolType == 0) {
			serialHelper.HSURM_SELECTMASK(data, bank, callbackListener);
		} else {
			serialHelper.IDATA_SET_SELECTMASK(data, bank, callbackListener);
		}
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean temp = filter;
		filter = false;
		return temp;
	}

	@Override
	public boolean lockMen(String accessPwd, int bank, int ptr, int cnt,
			String data, int targetBank, int locktype) {
	    // Banks 0–3 become select codes 8–11 for a lock (kill uses 4–7, writeTag 12–15, readTag
	    // leaves them as is); other values pass through unchanged. For example bank 1 is sent as
	    // 9.
	    switch(bank){
		    case 0:
		        bank = 8;
		        break;
		    case 1:
		        bank = 9;
		        break;
		    case 2:
		        bank = 10;
		        break;
		    case 3:
		        bank = 11;
		        break;
        }
		// If the mask cannot be set, the lock is never sent and false comes back without clearing
		// the mask.
		if(!filterSet(bank, 0, 0, data, 0)){
			return false;
		}
		CmdType = 5;
		// Cleared before sending so only this command's reply can set it true.
		Lock = false;
		// The third argument 2 is what makes this a lock; unlockMen sends the same command with 0.
		// ptr, cnt and locktype are not used.
		serialHelper.HSURM_LOCKISO_TAG(accessPwd, targetBank, 2, callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Copied before the clearing filterSet call, which overwrites CmdType with 4 and would
		// route any late lock reply away from this field.
		boolean temp = Lock;
		Lock = false;
		filterSet(0,0,0,"",0);
		return temp;
	}

	@Override
	public boolean unlockMen(String accessPwd, int bank, int ptr, int cnt, String data,
			int targetBank, int locktype) {
		// Same remapping as lockMen: 0–3 become 8–11.
		switch(bank){
			case 0:
				bank = 8;
				break;
			case 1:
				bank = 9;
				break;
			case 2:
				bank = 10;
				break;
			case 3:
				bank = 11;
				break;
		}
		if(!filterSet(bank, 0, 0, data, 0)){
			return false;
		}
		CmdType = 5;
		Lock = false;
		// Identical to lockMen except for the action value 0 passed here.
		serialHelper.HSURM_LOCKISO_TAG(accessPwd, targetBank, 0, callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean temp = Lock;
		Lock = false;
		filterSet(0,0,0,"",0);
		return temp;
	}

	@Override
	public boolean writeDataToEpc(String accessPwd, int dataAddr, int dataLen,
			String data) {
		// Sets the mask with bank 0 and data "0" before writing to the EPC bank.
		if (!filterSet(0, 0, 0, "0", 0)) {
			return false;
		}
		write = false;
		CmdType = 6;
		// Writes to bank EPC (1); callback case 6 sets write only when the reply contains the
		// write keyword.
		serialHelper.HSURM_WRITEISO_TAG(accessPwd, EPC, dataAddr, dataLen, data,
				callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean temp = write;
		write = false;
		// Clears the select mask so later inventories and operations are not limited to the
		// matched tag.
		filterSet(0,0,0,"",0);
		return temp;
	}

	@Override
	public boolean writeTag(String accessPwd, int ptrType, int ptr, int length,
			String ptrdata, int mem, int writedataaddr, int writedatalen,
			String writedata) {
		// Maps the selection bank 0–3 to select codes 12–15; the data is written to mem, not to
		// this bank.
		switch(ptrType){
			case 0:
				ptrType = 12;
				break;
			case 1:
				ptrType = 13;
				break;
			case 2:
				ptrType = 14;
				break;
			case 3:
				ptrType = 15;
				break;
		}

		if (!filterSet(ptrType, 0, 0, ptrdata, 0)) {
			return false;
		}
		write = false;
		CmdType = 6;
		serialHelper.HSURM_WRITEISO_TAG(accessPwd, mem, writedataaddr, writedatalen, writedata,
				callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean temp = write;
		write = false;
		filterSet(0,0,0,"",0);
		return temp;
	}


	@Override
	public String readTag(String accessPwd, int ptrType, int ptr, int length,
			String ptrdata, int mem, int wordAddr, int num) {
		// Every case maps a value to itself, so ptrType reaches filterSet unchanged.
		switch(ptrType){
			case 0:
				ptrType = 0;
				break;
			case 1:
				ptrType = 1;
				break;
			case 2:
				ptrType = 2;
				break;
			case 3:
				ptrType = 3;
				break;
		}
		if (!filterSet(ptrType, 0, 0, ptrdata, 0)) {
			return null;
		}
		// Cleared so a failed or missing reply returns null.
		ReadBuf = null;
		// Uses read_callbacklistener rather than callbackListener, so CmdType plays no part; the
		// read callback notifies the lock itself.
		serialHelper.HSURM_READ_TAG(accessPwd, mem, wordAddr, num, read_callbacklistener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		String temp = ReadBuf;
		ReadBuf = null;
		filterSet(0,0,0,"",0);
		return temp;
	}

	@Override
	public boolean killTag(String killPwd, int ptrType, int ptr, int length, String ptrdata) {
	    // Maps bank 0–3 to select codes 4–7 for the kill command.
	    switch(ptrType){
            case 0:
                ptrType = 4;
                break;
            case 1:
                ptrType = 5;
                break;
            case 2:
                ptrType = 6;
                break;
            case 3:
                ptrType = 7;
                break;
        }
		if(!filterSet(ptrType, 0, 0, ptrdata, 0)){
			return false;
		}
        CmdType = 7;
        writeType = -1;
        write = false;
		// Callback case 7 sets kill only when the reply contains the kill keyword.
		serialHelper.HSURM_KILLISO_TAG(killPwd,callbackListener);
        synchronized (lock) {
            try {
                lock.wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
		writeType = -1;
		boolean temp = kill;
		kill = false;
		filterSet(0,0,0,"",0);
        return temp;
	}

	@Override
	public String hardwareVerGet() {
		// hardwareVerGet and firmwareVerGet send the same info request; CmdType alone decides
		// which part is kept. For a reply "A:1.0,B:2.3" case 8 keeps "1.0" and case 9 keeps "2.3".
		CmdType = 8;
		serialHelper.HSURM_GET_INFO(callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String temp = hardwareVer;
		hardwareVer = null;
		return temp;
	}

	@Override
	public String firmwareVerGet() {
		CmdType = 9;
		serialHelper.HSURM_GET_INFO(callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String temp = firmwareVer;
		firmwareVer = null;
		return temp;
	}

	@Override
	public boolean updateFirmware(String filePath, String fileName) {
		return false;
	}

	@Override
	public boolean readTagModeSet(int mode, int startaddr, int wordcnt, int ifSave) {
		// Shares CmdType 20 and setInventoryModel with inventoryModelSet; startaddr and wordcnt
		// are forwarded, ifSave is not.
		CmdType = 20;
		serialHelper.IDATA_SET_READ_MODE(mode,startaddr,wordcnt,callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean temp = setInventoryModel;
		setInventoryModel = false;
		return temp;
	}

	@Override
	public int readTagModeGet() {
		// Case 19 keeps the integer after the colon of a reply containing the mode keyword;
		// otherwise -1.
		CmdType = 19;
		serialHelper.IDATA_GET_READ_MODE(callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int temp = inventoryModel;
		inventoryModel = -1;
		return temp;
	}

	@Override
	public boolean sessionModeSet(int sessionValue) {
		// sessionValue is the third argument; the others are sent as 0. Case 23 fills the same
		// setInventoryModel flag as the mode setters.
		CmdType = 23;
		serialHelper.IDATA_SET_QUERY(0,0,sessionValue,0,callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean temp = setInventoryModel;
		setInventoryModel = false;
		return temp;
	}

	@Override
	public int sessionModeGet() {
		// Case 24 takes the third comma-separated field of a successful reply, e.g. "x,y,2" gives
		// 2; a reply with fewer fields throws inside the callback, which then skips its notify,
		// and the caller times out with -1.
		CmdType = 24;
		serialHelper.IDATA_GET_QUERY(0,callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int temp = inventoryModel;
		inventoryModel = -1;
		return temp;
	}

	@Override
	public boolean inventoryModelSet(int mode, boolean save) {
		// save is not forwarded to the module.
		CmdType = 20;
		serialHelper.IDATA_INVENTORY_MODEL_SET(mode,callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean temp = setInventoryModel;
		setInventoryModel = false;
		return temp;
	}

	@Override
	public int inventoryModelGet() {
		CmdType = 19;
		serialHelper.IDATA_INVENTORY_MODEL_GET(callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int temp = inventoryModel;
		inventoryModel = -1;
		return temp;
	}

	@Override
	public boolean slrInventoryModeSet(int mode) {
		return false;
	}

	/**
	 * No-op: this and the other bodies that only return a constant send nothing to the module.
	 */
	@Override
	public int slrInventoryModelGet() {
		return 0;
	}

	@Override
	public String getUHFModuleType() {
		return null;
	}

	@Override
	public boolean inventoryWaitTime_Set(int scanTime, int waitTime, boolean save) {
		// Case 13 accepts the reply only if it contains the duty-cycle keyword.
		CmdType = 13;
		int maxTime = 5000;
		// Both times are capped at 5000, e.g. 8000 becomes 5000; values below the cap, negatives
		// included, pass unchanged.
		if (scanTime > maxTime) {
			scanTime = maxTime;
		}
		if (waitTime > maxTime) {
			waitTime = maxTime;
		}
		serialHelper.HSURM_SET_DUTY_CYCLE(scanTime, waitTime, save,
				callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean temp = setInventoryWaitTime;
		setInventoryWaitTime = false;
		return temp;
	}

	@Override
	public int[] inventoryWaitTime_Get() {
		CmdType = 14;
		// Case 14 parses the first two comma fields of the reply, e.g. "100,200" gives {100, 200},
		// or null on failure.
		serialHelper.HSURM_GET_DUTY_CYCLE(callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The field starts as a zeroed two-element array, so a first call without a reply returns
		// {0, 0}; after any read it is null and later timeouts return null.
		int[] temp = getInventoryWaitTime;
		getInventoryWaitTime = null;
		return temp;
	}

	@Override
	public int frequenceRange_Set(int save, int num, int[] freqlist, int frequency) {
		CmdType = 12;
		// Sorts the caller's array in place before sending, so the caller sees it reordered.
		Arrays.sort(freqlist);
		// Region mode 0–3 becomes the module code 5, 0, 4 or 1, the same codes frequencyModeSet
		// sends; other values pass unchanged.
		switch(frequency){

            case 0:
                frequency = 5;
                break;
            case 1:
                frequency = 0;
                break;
            case 2:
                frequency = 4;
                break;
            case 3:
                frequency = 1;
                break;

		}
		Log.e("UHFSDK", "frequenceRange_Set: "+Arrays.toString(freqlist));
		serialHelper.HSURM_SETFREQUENCY_POINT(freqlist, num, frequency, callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		// 1 on a successful reply, 0 on failure or timeout.
		int temp = setFrequenceRange;
		Log.e("UHFSDK", "frequenceRange_Set: "+temp );
		setFrequenceRange = 0;
		return temp;
	}

	@Override
	public int[] frequenceRange_Get() {
		CmdType = 11;
		// Case 11 parses every comma field of the reply as an int; a reply without a comma, or a
		// failure, leaves null.
		serialHelper.HSURM_GETFREQUENCY_POINT(callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int[] temp = getFrequenceRange;
		Log.e("UHFSDK", "frequenceRange_Set: "+temp );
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
		// Case 21 parses the whole reply text as an int; on failure or timeout -1 is returned.
		serialHelper.GET_PROTO_MASK(callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int temp = getProtocolType;
		getProtocolType = -1;
		return temp;
	}

	@Override
	public boolean setRFIDProtocolStandard(int type) {
		CmdType = 22;
		serialHelper.SET_PROTO_MASK(type, callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean temp = setProtocolType;
		setProtocolType = false;
		// protocolType only follows a confirmed change, so inventory and select-mask calls keep
		// using the family the module accepted.
		if (temp) {
			protocolType = type;
		}
		return temp;
	}

	@Override
	public boolean updateFirmwareRm(String filePath, String fileName) {
		CmdType = 10;
		serialHelper.HSURM_Down_LoadFw(fileName, filePath, callbackListener);
		synchronized (lock) {
			try {
				// Upgrades get up to 100 s. Case 10 sets ifUpgrade true on the success keyword and
				// false on the failure keyword; any other reply leaves it unchanged.
				lock.wait(100000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean temp = ifUpgrade;
		ifUpgrade = false;
		return temp;
	}

	@Override
	public boolean filterSetGB(int bank, String data) {
		// Queries the protocol first, leaving the answer in getProtocolType, then always sets the
		// mask with the GB command regardless of protocolType; each step may wait up to 100 s.
		CmdType = 21;
		serialHelper.GET_PROTO_MASK(callbackListener);
		synchronized (lock) {
			try {
				lock.wait(100000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		CmdType = 4;
		serialHelper.IDATA_SET_SELECTMASK(data, bank, callbackListener);
		synchronized (lock) {
			try {
				lock.wait(100000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean temp = filter;
		filter = false;
		return temp;
	}

	@Override
	public boolean lockGBTag(String accessPwd, int targetType, int targetPtr,
			int targetLen, String targetPtrdata, int lockObject, int cfg,
			int action) {
		// The select bank is passed unmapped through filterSet, so the family used depends on
		// protocolType; unlike the Gen2 tag calls, the mask is not cleared afterwards.
		if (!filterSet(targetType, 0, 0, targetPtrdata, 0)) {
			return false;
		}
		writeType = -1;
		CmdType = 5;
		Lock = false;
		// Shares CmdType 5 and the Lock flag with lockMen, so the reply must contain the same
		// keyword to count as success.
		serialHelper.IDATA_LOCK_GB_TAG(accessPwd, lockObject, cfg, action, callbackListener);
		synchronized (lock) {
			try {
				lock.wait(100000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		writeType = -1;
		boolean temp = Lock;
		Lock = false;
		return temp;
	}

	@Override
	public boolean unlockGBTag(String accessPwd, int targetPtrType,
			int targetPtr, int targetLen, String targetPtrdata, int lockObject,
			int cfg, int action) {
		return false;
	}

	@Override
	public String readGBTag(String accessPwd, int targetPtrType, int targetPtr,
			int targetLen, String targetPtrdata, int selectBank, int selectAddr,
			int selectLen) {
		if (!filterSet(targetPtrType, 0, 0, targetPtrdata, 0)) {
			return null;
		}
		writeType = -1;
		ReadBuf = null;
		// Read results come back through read_callbacklistener into ReadBuf, as in readTag.
		serialHelper.IDATA_READ_GB_TAG(accessPwd, selectBank, selectAddr, selectLen,
				read_callbacklistener);
		synchronized (lock) {
			try {
				lock.wait(100000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		writeType = -1;
		String temp = ReadBuf;
		ReadBuf = null;
		return temp;
	}

	@Override
	public boolean writeGBTag(String accessPwd, int targetPtrType,
			int targetPtr, int targetLen, String targetPtrdata,
			int writeBank, int writeAddr, int writeLen, String writeData) {
		if (!filterSet(targetPtrType, 0, 0, targetPtrdata, 0)) {
			return false;
		}
		write = false;
		CmdType = 6;
		// Shares CmdType 6 and the write flag with the Gen2 write calls.
		serialHelper.IDATA_WRITE_GB_TAG(accessPwd, writeBank, writeAddr, writeLen,
				writeData, callbackListener);
		synchronized (lock) {
			try {
				lock.wait(100000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean temp = write;
		Log.e("UHFSDK", "writeTag: "+write );
		write = false;
		return temp;
	}

	@Override
	public boolean killGBTag(String killPwd, int targetPtrType, int targetPtr,
			int targetLen, String targetPtrdata) {
		if (!filterSet(targetPtrType, 0, 0, targetPtrdata, 0)) {
			return false;
		}
		CmdType = 7;
		kill = false;
		// Shares CmdType 7 and the kill flag with killTag.
		serialHelper.IDATA_KILL_GB_TAG(killPwd, callbackListener);
		synchronized (lock) {
			try {
				lock.wait(100000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean temp = kill;
		kill = false;
		return temp;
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

	@Override
	public boolean powerTransmitted(int power) {
		// Fire-and-forget: nothing waits for a reply and true is always returned; the battery
		// receiver calls this with 25 or 40.
		serialHelper.IDATA_Quantity_Notification(power);
		return true;
	}

	@Override
	public boolean setQuickModeParams(int time, int num,
			int readTime, int sleepTime, int newTagNum) {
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
	public int getLossPower(int time) {
		CmdType = 15;
		// Case 15 parses the whole reply as an int; failure or timeout gives 0.
		serialHelper.HSURM_LOSSPOWER_TEST(time,callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int Temp = lossPower;
		lossPower = 0;
		return Temp;
	}

	@Override
	public int[] getPowerCompensationr() {
		CmdType = 16;
		// Case 16 needs six comma fields in the reply, filled in order; a reply without a comma,
		// or a failure, gives null.
		serialHelper.HSURM_POWER_SCALE_GET_TEST(callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int[] Temp = getPowercompensationr;
		getPowercompensationr = null;
		return Temp;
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
	public String readTagGJB(String password, int area, int start, int len,
			String data, int readArea, int readStart, int readLen) {
		return null;
	}

	@Override
	public boolean writeTagGJB(String password, int area, int start, int len,
			String data, int writeArea, int writeStart, String writeData) {
		return false;
	}

	@Override
	public boolean lockTagGJB(String password, int area, int start, int len,
			String data, int lockArea, int lockType) {
		return false;
	}

	@Override
	public boolean killTagGJB(String password, int area, int start, int len,
			String data) {
		return false;
	}

	@Override
	public String readTagGB(String password, int area, int start, int len,
			String data, int readArea, int readStart, int readLen) {
		return null;
	}

	@Override
	public boolean writeTagGB(String password, int area, int start, int len,
			String data, int writeArea, int writeStart, String writeData) {
		return false;
	}

	@Override
	public boolean lockTagGB(String password, int area, int start, int len,
			String data, int lockArea, int lockType) {
		return false;
	}

	@Override
	public boolean killTagGB(String password, int area, int start, int len,
			String data) {
		return false;
	}

	@Override
	public boolean setPowerCompensationr(int sec1_start, int sec1_end, int sec1_value,
										 int sec2_start, int sec2_end, int sec2_value) {
		CmdType = 17;
		// The two sections' start, end and value are forwarded as given; case 17 stores only the
		// success flag.
		serialHelper.HSURM_POWER_SCALE_SET_TEST(sec1_start,sec1_end,sec1_value,sec2_start,sec2_end,sec2_value,callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean Temp = setPowercompensationr;
		setPowercompensationr = false;
		return Temp;
	}

	@Override
	public boolean inventoryISO6BAnd6CTag(boolean isUser, int start,
			int len) {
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
		CmdType = 18;
		// Case 18 keeps the text after the colon of a reply containing the temperature keyword, or
		// null otherwise.
		serialHelper.HSURM_TEMPERATURE_GET(callbackListener);
		synchronized (lock) {
			try {
				lock.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String temp = getTemp;
		getTemp = null;
		return temp;
	}

	/**
	 * Result fields filled by the callbacks; each initial value is also what its getter restores
	 * after reading and returns when no usable reply arrives.
	 */
	private int writeType = -1;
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
	private boolean ifUpgrade = false;
	private int[] getFrequenceRange;
	private int setFrequenceRange = 0;
	private boolean setInventoryWaitTime = false;
	private int[] getInventoryWaitTime = new int[2];
	private int lossPower;
	private int[] getPowercompensationr;
	private boolean setPowercompensationr = false;
	private String getTemp;
	private int inventoryModel = -1;
	private boolean setInventoryModel = false;
	private int getProtocolType = -1;
	private boolean setProtocolType = false;

	/**
	 * 回调
	 */
	CallbackListener callbackListener = new CallbackListener() {
		@Override
		public void callback(boolean success, String message) {
			// The reply is routed by CmdType's value at the moment it arrives, so CmdType must
			// still hold the code of the command that caused it; commands must not overlap.
			switch (CmdType) {
				case 0:
					if (message.contains("功率")) {
						if (success) {
							// Splits on every colon and keeps the second piece, e.g. "label:26"
							// gives 26.
							String[] parts = message.split(":");
							getPower = Integer.parseInt(parts[1]);
						}
					}
					break;
				case 1:
					if (message.contains("设置天线")) {
						setPower = success;
					}
					break;
				case 2:
					if (message.contains("设置射频工作频率")) {
						SetfrequencyMode = success;
					}
					break;
				case 3:
					if (message.contains("地域索引")) {
						if (success) {
							// Checks run in order and each match overwrites, so a reply containing
							// both CHINA names ends at 0.
							if (message.contains("CHINA-2")) {
								GetfrequencyMode = 1;
							}
							if (message.contains("CHINA-1")) {
								GetfrequencyMode = 0;
							}
							if (message.contains("FCC")) {
								GetfrequencyMode = 3;
							}
							if(message.contains("ETSI")){
								GetfrequencyMode = 2;
							}
							if(message.contains("自定义")){
								GetfrequencyMode = 4;
							}
						}
					}
					break;
				case 4:
					filter = success;
					break;
				case 5:
					if (message.contains("锁定解锁")) {
						Lock = success;
						writeType = 1;
					}
					break;
				case 6:
					if (message.contains("写入")) {
						write = success;
						writeType = 1;
					}
					break;
				case 7:
					if (message.contains("灭活")) {
						kill = success;
						writeType = 1;
					}
					break;
				case 8:
					if (success) {
						if(message.contains(",")){
							String[] fields = message.split(",");
							// Only the first comma field is examined; if it lacks a colon the
							// hardware version is null.
							if(fields[0].contains(":")){
								String[] parts = fields[0].split(":");
								hardwareVer = parts[1];
							}else{
								hardwareVer = null;
							}
						}else{
							hardwareVer = null;
						}
					} else {
						hardwareVer = null;
					}
					break;
				case 9:
					if (success) {
						if(message.contains(",")){
							String[] fields = message.split(",");
							// Reads the second comma field, so the reply must have at least two
							// fields.
							if(fields[1].contains(":")){
								String[] parts = fields[1].split(":");
								firmwareVer = parts[1];
							}else{
								firmwareVer = null;
							}
						}else{
							firmwareVer = null;
						}
					} else {
						firmwareVer = null;
					}
					break;
				case 10:
					if (message.contains("升级失败")) {
						ifUpgrade = false;
					} else if (message.contains("升级成功")) {
						ifUpgrade = true;
					}
					break;
				case 11:
					if (success) {
						if(message.contains(",")){
							String[] buf = message.split(",");
							// The array length equals the number of comma fields, so a three-point
							// reply gives a three-element array.
							getFrequenceRange = new int[buf.length];
							for (int i = 0; i < buf.length; i++) {
								getFrequenceRange[i] = Integer.parseInt(buf[i]);
							}
						}else{
							getFrequenceRange = null;
						}
					}else{
						getFrequenceRange = null;
					}
					break;
				case 12:
					if (success) {
						setFrequenceRange = 1;
					}else{
						setFrequenceRange = 0;
					}
					break;
				case 13:
					if (message.contains("占空比")) {
						setInventoryWaitTime = success;
					}
					break;
				case 14:
					Log.e("UHFSDK", "callback: "+message );
					if (success) {
						if(message.contains(",")){
							// A fresh array is made so a reader holding the previous one is not
							// changed underneath it.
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
				case 15:
					if (success) {
						lossPower = Integer.valueOf(message);
					}else{
						lossPower = 0;
					}
					break;
				case 16:
					if (success) {
						if(message.contains(",")){
							getPowercompensationr = new int[6];
							String[] buf = message.split(",");
							Log.e("UHFSDK", "callback: "+Arrays.toString(buf) );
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
				case 17:
					setPowercompensationr = success;
					break;
				case 18:
					if (success) {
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
                case 19:
					if (success) {
						if(message.contains("盘点模式:")){
							inventoryModel = Integer.parseInt(message.split(":")[1]);
						}else{
							inventoryModel = -1;
						}
					}else{
						inventoryModel = -1;
					}
                	break;
				case 20:
					setInventoryModel = success;
					break;
				case 21:
					if(success){
						// The whole reply must be a plain integer, or parsing throws before the
						// notify.
						getProtocolType = Integer.parseInt(message);
					}
					break;
				case 22:
					setProtocolType = success;
					break;
				case 23:
					setInventoryModel = success;
					break;
				case 24:
					if(success){
						String[] strings = message.split(",");
						inventoryModel = Integer.parseInt(strings[2]);
					}
					break;
			}
			// Runs after every case, including unmatched ones and CmdType -1, so any reply ends
			// the current wait; notify wakes one waiting caller.
			synchronized (lock) {
				lock.notify();
			}
		}
	};

	private String ReadBuf;
	Read_Callbacklistener read_callbacklistener = new Read_Callbacklistener() {

		@Override
		public void read_Callback(Boolean success, String data) {
			// Both outcomes mark writeType; a failed read stores null, which callers return as is.
			if (success) {
				ReadBuf = data;
				writeType = 1;
			} else {
				ReadBuf = null;
				writeType = 1;
			}
			synchronized (lock) {
				lock.notify();
			}
		}
	};

	private String[] Buffer;
	/**
	 * FIFO of raw comma-separated tag records; the callback appends and readTagFromBuffer removes
	 * from the front.
	 */
	private ArrayList<String> Alstr = new ArrayList<String>();

	RFID_Callbacklistener rfid_callbacklistener = new RFID_Callbacklistener() {

		@Override
		public void rfid_Callback(boolean success, String data) {
			if (success) {
				// Failed callbacks and the end-of-inventory message are dropped; every other
				// record is queued as received.
				if (!data.contains("盘点结束")) {
					lockobj.lock();
					Alstr.add(data);
					lockobj.unlock();
				}
			}
		}
	};

	public PowerCapacityBroadcastReceiver powerCapacity;
	/**
	 * Highest battery threshold already reported: 0 none, 3 below 40, 4 below 25. It only rises,
	 * so each notice is sent at most once per instance.
	 */
	private int electricQuantityFlag = 0;
	private void registerPowerCapacity() {
		IntentFilter filter = new IntentFilter();
		powerCapacity = new PowerCapacityBroadcastReceiver();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
		// right after registering.
		UHFManager.con.registerReceiver(powerCapacity, filter);
	}

	private void unRegisterPowerCapacity() {
		if (powerCapacity != null) {
			// Nulled after unregistering so a second powerOff does not unregister it again.
			UHFManager.con.unregisterReceiver(powerCapacity);
			powerCapacity = null;
		}
	}

	public class PowerCapacityBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing level extra reads as 0 and counts as below 25.
			int electricQuantity = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			Log.e("UHFSDK", "onReceive: " + electricQuantity);
			// A battery falling 50→35→20 sends 40 at 35 (flag 3) then 25 at 20 (flag 4). If the
			// first reading is already 20, only 25 is sent, and a later 35 sends nothing because
			// the flag is 4.
			if (electricQuantity < 25) {
				if (electricQuantityFlag < 4) {
					powerTransmitted(25);
					electricQuantityFlag = 4;
				}
			} else if (electricQuantity < 40) {
				if (electricQuantityFlag < 3) {
					powerTransmitted(40);
					electricQuantityFlag = 3;
				}
			}
		}
	}

	PowerManager.WakeLock wakeLock;//锁屏唤醒

	//获取电源锁
	public void acquireWakeLock() {
		// Only one wake lock is created; repeated calls do nothing while it exists. Its tag is the
		// class's canonical name.
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager)UHFManager.con.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,this.getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	//检测锁，如果有锁，就释放掉。
	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			// Nulled after release so the next acquireWakeLock creates and acquires a new lock.
			wakeLock.release();
			wakeLock = null;
		}
	}
}
