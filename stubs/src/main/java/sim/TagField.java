// Stand-in for the UHF module (a device): the field of tags in front of the antenna, shared by
// every reader SDK replacement in stubs/.
package sim;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags in the field come from the system property uhf.tags: entries EPC[:TID[:USER]] in hex,
 * separated by commas. A tag without a TID gets E280 followed by its index; without user data, 32
 * zero words.
 */
public final class TagField {
    public static final String PROP_TAGS = "uhf.tags";

    private static List<SimTag> tags;

    private TagField() {
    }

    /** Puts the tags that the setting names in the field, fresh. */
    public static synchronized void reset() {
        tags = new ArrayList<>();
        String spec = System.getProperty(PROP_TAGS, "");
        for (String entry : spec.split(",")) {
            entry = entry.trim();
            if (entry.isEmpty()) {
                continue;
            }
            String[] parts = entry.split(":", -1);
            int i = tags.size();
            String tid = parts.length > 1 && !parts[1].isEmpty() ? parts[1] : String.format("E280%04X0000000000%06X", 0x1100 + i, i);
            String user = parts.length > 2 ? parts[2] : "";
            tags.add(new SimTag(parts[0].toUpperCase(), tid.toUpperCase(), user.toUpperCase(), -40 - 3 * i));
        }
    }

    /** The tags that answer: all that are not killed. */
    public static synchronized List<SimTag> inventory() {
        if (tags == null) {
            reset();
        }
        List<SimTag> live = new ArrayList<>();
        for (SimTag tag : tags) {
            if (!tag.isKilled()) {
                live.add(tag);
            }
        }
        return live;
    }

    /** The live tags whose bank holds hexData at bitPtr; all of them when hexData is empty. */
    public static List<SimTag> select(int bank, int bitPtr, String hexData, int bitLen) {
        List<SimTag> found = new ArrayList<>();
        for (SimTag tag : inventory()) {
            if (hexData == null || hexData.isEmpty() || bitLen == 0 || tag.matches(bank, bitPtr, hexData, bitLen)) {
                found.add(tag);
            }
        }
        return found;
    }

    /** The first tag that select finds, as a single-tag operation takes it. */
    public static SimTag first(int bank, int bitPtr, String hexData, int bitLen) throws TagException {
        List<SimTag> found = select(bank, bitPtr, hexData, bitLen);
        if (found.isEmpty()) {
            throw new TagException(TagException.Reason.NO_TAG);
        }
        return found.get(0);
    }

    /** The live tag with this 6B UID. */
    public static SimTag by6BUid(String uid) throws TagException {
        for (SimTag tag : inventory()) {
            if (tag.uid6B().equalsIgnoreCase(uid)) {
                return tag;
            }
        }
        throw new TagException(TagException.Reason.NO_TAG);
    }
}
