/*
 * Value object holding a request's type, compression quality and optional SAF options map, with
 * equality, hashing and text form derived from all three fields.
 */
package unnamed;

import java.util.HashMap;
import java.util.Objects;

public final class PendingRequest {

    public final String type;
    public final int compressionQuality;

    /**
     * May be null; equals and hashCode both accept a null map as a value.
     */
    public final HashMap androidSafOptions;

    public PendingRequest(String type, int compressionQuality, HashMap androidSafOptions) {
        this.type = type;
        this.compressionQuality = compressionQuality;
        this.androidSafOptions = androidSafOptions;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingRequest)) {
            return false;
        }
        PendingRequest pendingRequest = (PendingRequest) obj;
        // type must be non-null, since both equals and hashCode dereference it, while the options
        // map goes through a null-aware comparison.
        return this.type.equals(pendingRequest.type) && this.compressionQuality == pendingRequest.compressionQuality && Objects.equals(this.androidSafOptions, pendingRequest.androidSafOptions);
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier chain: with type hash t, quality q and map hash m, the
        // result is (t*31 + q)*31 + m, where m is 0 for a null map.
        int hashCode = (Integer.hashCode(this.compressionQuality) + (this.type.hashCode() * 31)) * 31;
        HashMap hashMap = this.androidSafOptions;
        return hashCode + (hashMap == null ? 0 : hashMap.hashCode());
    }

    @Override
    public final String toString() {
        return "PendingRequest(type=" + this.type + ", compressionQuality=" + this.compressionQuality + ", androidSafOptions=" + this.androidSafOptions + ')';
    }
}
