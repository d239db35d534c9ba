package app.modbus.codec;

/**
 * The register and bit that a message address falls on.
 */
interface Vertex
{
    /** @return the register address */
    int getOffset();

    /** @return the bit offset within the register */
    int getBitOffset();
}
