package app.modbus.codec;

/**
 * How the 32-bit and 64-bit values of a slave are laid out.
 */
public final class WordOrder
{
    private final boolean littleEndian;
    private final boolean wordRegisters;
    private final boolean wordCount;

    /**
     * Big endian, one address a register, counts of registers.
     */
    public WordOrder()
    {
        this(false, false, false);
    }

    /**
     * @param littleEndian
     *            true if the words of 2-word and 4-word values come least
     *            significant first
     * @param wordRegisters
     *            true if a register takes one address for each 16-bit word
     *            of its value
     * @param wordCount
     *            true if the counts in messages are of 16-bit words, not
     *            of registers
     */
    public WordOrder(boolean littleEndian, boolean wordRegisters, boolean wordCount)
    {
        this.littleEndian = littleEndian;
        this.wordRegisters = wordRegisters;
        this.wordCount = wordCount;
    }

    public boolean isWordSwapped()
    {
        return littleEndian;
    }

    /**
     * @return true if a register takes one address for each 16-bit word of
     *         its value
     */
    public boolean isWordRegisters()
    {
        return wordRegisters;
    }

    /**
     * @param size
     *            value size of a register in bytes (0 for a bit)
     * @return the number of addresses the register takes
     */
    public int registerSpan(int size)
    {
        return wordRegisters && size > 2 ? size / 2 : 1;
    }

    /**
     * @param size
     *            value size of a register in bytes (0 for a bit)
     * @return the number of units a message counts for the register
     */
    int registerCount(int size)
    {
        return wordCount && size > 2 ? size / 2 : 1;
    }
}
