/*
 * Maps the extensions library's WindowLayoutInfo to the app's WindowLayout.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.ArrayList;
import java.util.Collections;

public final class WindowLayoutMapper {
    private WindowLayoutMapper() {
    }

    /**
     * The display features are copied into a list of their own and made read-only. Later changes
     * to info's list don't reach the layout, and callers can't change it.
     */
    public static WindowLayout map(Context context, WindowLayoutInfo info) {
        return new WindowLayout(Collections.unmodifiableList(new ArrayList<>(info.getDisplayFeatures())));
    }
}
