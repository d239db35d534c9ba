package app.modbus.codec;

/**
 * Raises the faults found while a request is performed. Each method
 * always throws.
 */
final class ErrorReporter
{
    private ErrorReporter()
    {
    }

    /** An address outside the map: exception 2 (illegal data address). */
    static void raise(String code, String text) throws ModbusException
    {
        throw new ModbusException(2, code, text);
    }

    /** A count that does not fit a response: exception 3 (illegal data value). */
    static void fail(String code, String text) throws ModbusException
    {
        throw new ModbusException(3, code, text);
    }

    /** Data of the wrong length: exception 3 (illegal data value). */
    static void error(String code, String text) throws ModbusException
    {
        throw new ModbusException(3, code, text);
    }

    /** A request the registers cannot serve: exception 4 (slave device failure). */
    static void warn(String code, String text) throws ModbusException
    {
        throw new ModbusException(4, code, text);
    }
}
