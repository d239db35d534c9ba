package app.modbus.codec;

/**
 * Receives the lines written by a DebugLogger.
 */
public interface LogSink
{
    void write(String line);
}
