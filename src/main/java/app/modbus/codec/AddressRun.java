package app.modbus.codec;

/**
 * A run of register addresses, from start to end inclusive.
 */
final class AddressRun
{
    final int start;
    final int end;

    /**
     * Both bounds are inclusive: start 5 and end 7 cover three addresses.
     */
    AddressRun(RegisterAccessor accessor, int start, int end)
    {
        this.start = start;
        this.end = end;
    }
}
