package app.modbus.codec;

/**
 * Handler of faults that a slave processor may be given; none is set.
 */
interface ExceptionHandler
{
}
