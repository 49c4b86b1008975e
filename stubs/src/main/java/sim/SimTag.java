// Stand-in for the UHF module (a device): one tag of the simulated field.
package sim;

import java.util.Arrays;

/**
 * A tag's memory in 16-bit words: reserved (kill and access passwords), EPC (CRC, PC, EPC), TID and
 * user, with a lock state per lockable area and a killed state. An ISO 18000-6B view uses the
 * first 8 TID bytes as its UID and the user words as its byte memory.
 */
public class SimTag {
    public static final int RESERVED = 0, EPC = 1, TID = 2, USER = 3;
    /** Lockable areas, as Gen2 orders them. */
    public static final int AREA_KILL = 0, AREA_ACCESS = 1, AREA_EPC = 2, AREA_TID = 3, AREA_USER = 4;

    public enum LockState { OPEN, LOCKED, PERMA_LOCKED }

    private final int[][] banks = new int[4][];
    private final LockState[] locks = new LockState[5];
    private final boolean[] locked6B;
    private boolean killed;
    /**
     * Each tag reports this one fixed RSSI on every read in this stub, while a real reader
     * measures a new value on each read.
     */
    public final int rssi;

    SimTag(String epc, String tid, String user, int rssi) {
        banks[RESERVED] = new int[4];
        // Word 0, the StoredCRC, is left 0 in this stub and is not recomputed when the EPC bank is
        // written, whereas a Gen2 tag keeps a CRC-16 over its PC and EPC words there. Word 1, the
        // PC, holds the EPC length in words in its top five bits: 6 EPC words give 6 << 11 =
        // 0x3000.
        banks[EPC] = new int[2 + 31];
        int[] epcWords = words(epc);
        banks[EPC][1] = epcWords.length << 11;
        System.arraycopy(epcWords, 0, banks[EPC], 2, epcWords.length);
        banks[TID] = words(tid);
        banks[USER] = user.isEmpty() ? new int[32] : words(user);
        Arrays.fill(locks, LockState.OPEN);
        locked6B = new boolean[banks[USER].length * 2];
        this.rssi = rssi;
    }

    public synchronized boolean isKilled() {
        return killed;
    }

    public synchronized String pc() {
        return hex(banks[EPC], 1, 1);
    }

    public synchronized String epc() {
        return hex(banks[EPC], 2, Math.min(banks[EPC][1] >>> 11, 31));
    }

    public synchronized String tid() {
        return hex(banks[TID], 0, banks[TID].length);
    }

    public synchronized String user() {
        return hex(banks[USER], 0, banks[USER].length);
    }

    /** The 6B UID: the first 8 TID bytes. */
    public synchronized String uid6B() {
        return hex(banks[TID], 0, Math.min(4, banks[TID].length));
    }

    /** Whether the bank holds hexData at bitPtr (bitLen bits of it; all of it when bitLen < 0). */
    public synchronized boolean matches(int bank, int bitPtr, String hexData, int bitLen) {
        if (bank < 0 || bank > 3 || hexData == null) {
            return false;
        }
        int len = bitLen < 0 ? hexData.length() * 4 : bitLen;
        if (len > hexData.length() * 4 || bitPtr < 0 || bitPtr + len > banks[bank].length * 16) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            int pos = bitPtr + i;
            int have = (banks[bank][pos / 16] >> (15 - pos % 16)) & 1;
            int want = (Character.digit(hexData.charAt(i / 4), 16) >> (3 - i % 4)) & 1;
            if (have != want) {
                return false;
            }
        }
        return true;
    }

    public synchronized String read(String accessPwd, int bank, int wordPtr, int wordCount) throws TagException {
        boolean secured = access(accessPwd);
        checkRange(bank, wordPtr, wordCount);
        if (bank == RESERVED && !secured && (lockOf(wordPtr) != LockState.OPEN || lockOf(wordPtr + wordCount - 1) != LockState.OPEN)) {
            throw new TagException(TagException.Reason.LOCKED);
        }
        return hex(banks[bank], wordPtr, wordCount);
    }

    public synchronized void write(String accessPwd, int bank, int wordPtr, String hexWords) throws TagException {
        boolean secured = access(accessPwd);
        int[] data = wordsOf(hexWords);
        checkRange(bank, wordPtr, data.length);
        LockState state = bank == RESERVED ? lockOf(wordPtr) : locks[bank + 1];
        if (state == LockState.PERMA_LOCKED || (state == LockState.LOCKED && !secured)) {
            throw new TagException(TagException.Reason.LOCKED);
        }
        System.arraycopy(data, 0, banks[bank], wordPtr, data.length);
    }

    /** Sets an area's lock state; needs the access password, and a perma-locked area stays so. */
    public synchronized void lock(String accessPwd, int area, LockState state) throws TagException {
        if (!access(accessPwd)) {
            throw new TagException(TagException.Reason.WRONG_PASSWORD);
        }
        if (area < 0 || area > 4) {
            throw new TagException(TagException.Reason.OVERRUN);
        }
        if (locks[area] == LockState.PERMA_LOCKED) {
            throw new TagException(TagException.Reason.LOCKED);
        }
        locks[area] = state;
    }

    public synchronized LockState lockState(int area) {
        return locks[area];
    }

    /** Kills the tag; a zero kill password cannot kill. */
    public synchronized void kill(String killPwd) throws TagException {
        int pwd = password(killPwd);
        int own = banks[RESERVED][0] << 16 | banks[RESERVED][1];
        if (pwd == 0 || pwd != own) {
            throw new TagException(TagException.Reason.WRONG_PASSWORD);
        }
        killed = true;
    }

    /** 6B bytes of the user memory. */
    public synchronized String read6B(int start, int len) throws TagException {
        String all = user();
        if (start < 0 || len < 0 || (start + len) * 2 > all.length()) {
            throw new TagException(TagException.Reason.OVERRUN);
        }
        return all.substring(start * 2, (start + len) * 2);
    }

    public synchronized void write6B(int start, String hexBytes) throws TagException {
        if (hexBytes == null || hexBytes.length() % 2 != 0 || !hexBytes.matches("[0-9A-Fa-f]*")) {
            throw new TagException(TagException.Reason.BAD_DATA);
        }
        int len = hexBytes.length() / 2;
        if (start < 0 || start + len > locked6B.length) {
            throw new TagException(TagException.Reason.OVERRUN);
        }
        for (int i = start; i < start + len; i++) {
            if (locked6B[i]) {
                throw new TagException(TagException.Reason.LOCKED);
            }
        }
        for (int i = 0; i < len; i++) {
            int b = Integer.parseInt(hexBytes.substring(i * 2, i * 2 + 2), 16);
            int w = (start + i) / 2;
            banks[USER][w] = (start + i) % 2 == 0 ? (b << 8) | (banks[USER][w] & 0xFF) : (banks[USER][w] & 0xFF00) | b;
        }
    }

    public synchronized void lock6B(int address) throws TagException {
        if (address < 0 || address >= locked6B.length) {
            throw new TagException(TagException.Reason.OVERRUN);
        }
        locked6B[address] = true;
    }

    public synchronized boolean isLocked6B(int address) throws TagException {
        if (address < 0 || address >= locked6B.length) {
            throw new TagException(TagException.Reason.OVERRUN);
        }
        return locked6B[address];
    }

    private LockState lockOf(int reservedWord) {
        return reservedWord < 2 ? locks[AREA_KILL] : locks[AREA_ACCESS];
    }

    /** Checks the access password: a wrong non-zero one fails; the right one secures the tag. */
    private boolean access(String accessPwd) throws TagException {
        if (killed) {
            throw new TagException(TagException.Reason.NO_TAG);
        }
        int pwd = password(accessPwd);
        int own = banks[RESERVED][2] << 16 | banks[RESERVED][3];
        if (pwd != 0 && pwd != own) {
            throw new TagException(TagException.Reason.WRONG_PASSWORD);
        }
        return pwd == own;
    }

    private void checkRange(int bank, int wordPtr, int wordCount) throws TagException {
        if (bank < 0 || bank > 3 || wordPtr < 0 || wordCount <= 0 || wordPtr + wordCount > banks[bank].length) {
            throw new TagException(TagException.Reason.OVERRUN);
        }
    }

    private static int password(String pwd) throws TagException {
        if (pwd == null || pwd.isEmpty()) {
            return 0;
        }
        if (!pwd.matches("[0-9A-Fa-f]{1,8}")) {
            throw new TagException(TagException.Reason.BAD_DATA);
        }
        return (int) Long.parseLong(pwd, 16);
    }

    private static int[] wordsOf(String hex) throws TagException {
        if (hex == null || hex.isEmpty() || hex.length() % 4 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
            throw new TagException(TagException.Reason.BAD_DATA);
        }
        return words(hex);
    }

    static int[] words(String hex) {
        int[] w = new int[hex.length() / 4];
        for (int i = 0; i < w.length; i++) {
            w[i] = Integer.parseInt(hex.substring(i * 4, i * 4 + 4), 16);
        }
        return w;
    }

    private static String hex(int[] words, int from, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            sb.append(String.format("%04X", words[i]));
        }
        return sb.toString();
    }
}
