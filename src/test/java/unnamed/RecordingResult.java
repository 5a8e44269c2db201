package unnamed;

/** Records the answers a channel call sends back to the Dart side. */
public final class RecordingResult implements MethodChannelResult {
    public int answers;
    public Object value;
    public String errorCode;
    public boolean notImplemented;

    @Override
    public void success(Object result) {
        answers++;
        value = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        answers++;
        errorCode = code;
    }

    @Override
    public void notImplemented() {
        answers++;
        notImplemented = true;
    }
}
