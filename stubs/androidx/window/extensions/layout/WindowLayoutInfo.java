/*
 * Stand-in for the window extensions' WindowLayoutInfo, which the device's extensions library
 * supplies and no registry serves: the display features (folds, hinges) of one window.
 */
package androidx.window.extensions.layout;

import java.util.List;

public class WindowLayoutInfo {
    private final List displayFeatures;

    public WindowLayoutInfo(List displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    public List getDisplayFeatures() {
        return displayFeatures;
    }
}
