package app.modbus.codec;

/**
 * A run of register addresses, from start to end inclusive.
 */
final class AddressRange2
{
    final int start;
    final int end;

    AddressRange2(RegisterAccessor accessor, int start, int end)
    {
        this.start = start;
        this.end = end;
    }
}
