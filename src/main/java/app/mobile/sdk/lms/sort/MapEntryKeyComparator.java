/*
 * Stateless comparator that sorts map entries by their String keys in natural order; a null key
 * throws NullPointerException.
 */
package app.mobile.sdk.lms.sort;

import java.util.Comparator;
import java.util.Map;

public final class MapEntryKeyComparator implements Comparator<Map.Entry<String, ?>> {

    public static final MapEntryKeyComparator INSTANCE = new MapEntryKeyComparator();

    @Override
    public int compare(Map.Entry<String, ?> o1, Map.Entry<String, ?> o2) {
        return o1.getKey().compareTo(o2.getKey());
    }
}
