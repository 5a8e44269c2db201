/*
 * The layout of a window as the app sees it: its display features (folds, hinges).
 */
package unnamed;

import java.util.List;

public final class WindowLayout {
    public final List displayFeatures;

    public WindowLayout(List displayFeatures) {
        this.displayFeatures = displayFeatures;
    }
}
