package app.modbus.codec;

/**
 * This class is used for logging various messages associated with debugging
 * Modbus transactions. It outputs messages to a sink associated with it.
 */
public final class DebugLogger
{
    private LogSink sink;
    private boolean enabled = false;
    private boolean trace = false;
    private boolean verbose = false;
    private boolean quiet = false;
    private boolean timestamped = true;
    private String prefix;

    /**
     * Constructs a debug logger that writes to the given log sink.
     *
     * @param sink
     *            Log sink object to write all messages to.
     */
    public DebugLogger(LogSink sink)
    {
        this.sink = sink;
        prefix = "";
    }

    /**
     * Flag set to true when logging is enabled.
     *
     * @param enabled
     */
    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Writes a message to the sink, prefixed with a timestamp when
     * timestamps are on.
     *
     * @param type
     *            String of a few characters describing the type of message;
     *            not written out.
     * @param data
     *            Message text to write.
     */
    public final void log(String type, String data)
    {
        // When logging is disabled, nothing reaches the sink, so the sink is only used after
        // setEnabled(true).
        if (!enabled)
            return;
        if (timestamped)
        {
            long now = System.currentTimeMillis();
            // This writes the local time of day to the millisecond, then the prefix and the text,
            // e.g. "14:03:07.042: " followed by the message. The type argument is never written.
            sink.write(String.format("%1$tH:%1$tM:%1$tS.%1$tL: %2$s%3$s", now, prefix, data));
        }
        else
        {
            sink.write(prefix + data);
        }
    }
}
