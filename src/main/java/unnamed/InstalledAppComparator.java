/*
 * Orders installedApps entries ({package, label} maps) by label, ignoring case.
 */
package unnamed;

import java.util.Comparator;
import java.util.Map;

public final class InstalledAppComparator implements Comparator<Object> {
    @Override
    public int compare(Object first, Object second) {
        return ((String) ((Map) first).get("label")).compareToIgnoreCase((String) ((Map) second).get("label"));
    }
}
