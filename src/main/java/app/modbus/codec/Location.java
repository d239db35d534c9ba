package app.modbus.codec;

/**
 * A register address (line) and a bit offset in it (column).
 */
final class Location implements Vertex
{
    private final int line;
    private final int column;

    Location(int line, int column)
    {
        this.line = line;
        this.column = column;
    }

    public int getOffset()
    {
        return line;
    }

    public int getWidth()
    {
        return column;
    }
}
