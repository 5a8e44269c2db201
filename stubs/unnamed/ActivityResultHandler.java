/*
 * Stand-in for Flutter's activity-result listener: offered each activity result, it answers
 * whether it handled it.
 */
package unnamed;

import android.content.Intent;

public interface ActivityResultHandler {
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
