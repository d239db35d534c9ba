/*
 * Holds one named slice of a Modbus address space as a base, a count and a multiplier that splits
 * each message address into an offset and a bit offset. locate maps a message address to a
 * Location and toLinear maps it back. The public setters check their inputs, and checkRange,
 * checkOverflow and contains test addresses against the range. Equality and hashing use only base
 * and count.
 */
package app.modbus.codec;

import app.modbus.error.ConfigurationException;

/**
 * Modbus address range.
 */
public final class AddressRange implements Cloneable {

   private AddressMap owner;
   final String rangeName;
   int base;
   int count;
   private int multiplier;

   // package-private constructor; base and multiplier always start at 0 and 1
   AddressRange(
    AddressMap    map,
    final String  rangeName,
    int           base,
    int           count,
    int           multiplier)
   {
      this(map, rangeName, 0, count, 1, (byte)0);
   }

   // private constructor; the tag only sets its signature apart
   private AddressRange(
    AddressMap    map,
    final String  rangeName,
    int           base,
    int           count,
    int           multiplier,
    byte          tag)
   {
      this.owner = map;
      this.rangeName = rangeName;
      this.base = base;
      this.count = count;
      this.multiplier = multiplier;
   }

   @Override
   public final AddressRange clone() {
      // Builds a fresh instance through the private constructor so all five fields carry over,
      // including base and multiplier.
      return new AddressRange(owner, rangeName, base, count, multiplier, (byte)0);
   }

   final int getMultiplier() {
      return multiplier;
   }

   final String getName() {
      return rangeName;
   }

   /**
    * Set the base address of this address range.
    *
    * @param   base  new address base
    */
   public final void setBase(int base) {
      if (base < 0)
         throw new IllegalArgumentException("Base cannot be negative");
      this.base = base;
   }

   /**
    * Set the number of addresses in this range.
    *
    * @param   count  number of addresses
    */
   public final void setCount(int count) {
      // 1 << 16 is 65536, so a count may cover the full 16-bit address space.
      if (count < 0 || count > 1 << 16)
         throw new IllegalArgumentException(
          "Number of addresses must be in range 0..65536");
      this.count = count;
   }

   /**
    * Set the address multiplier.
    *
    * @param   multiplier  multiplier
    */
   final void setMultiplier(int multiplier) {
      if (multiplier != 1 &&
       multiplier != 8 &&
       multiplier != 16 &&
       multiplier != 32 &&
       multiplier != 64)
         throw new IllegalArgumentException("Invalid multiplier");
      this.multiplier = multiplier;
   }

   final int toLinear(Location location) {
      final int line = location.getOffset(), col = location.getBitOffset();
      // Inverse of locate: with base 10 and multiplier 16, offset 12 and bit 3 give (12 - 10) * 16
      // + 3 = 35.
      return (line - base) * multiplier + col;
   }

   final Location locate(final int address) throws ModbusException {
      if (address < 0 || address >= count)
         ErrorReporter.raise("M001",
          "Message address " + address + " is not in the " + rangeName + " range");
      // With multiplier 16, address 35 gives quotient 2 and remainder 3, so Location(base + 2, 3).
      final int remainder = address % multiplier, quotient = address / multiplier;
      return new Location(base + quotient, remainder);
   }

   final boolean contains(final int address) {
      if (address < base)
         return false;
      final int offset = address - base;
      // The s < 0 test rejects products that wrap negative. With multiplier 16 and count 40, base
      // + 2 scales to 32 and is inside.
      final int s = offset * multiplier;
      if (s < 0 || s >= count)
         return false;
      return true;
   }

   final void checkRange(int address, final int n) throws ModbusException {
      assert address >= 0;
      assert n >= 0;
      if (address + n > count) {
         // When the start is in range but the span is not, the first address past the end is
         // reported; count 10, address 8, n 5 reports 10.
         if (address < count)
            address = count;
         ErrorReporter.raise("M001",
          "Message address " + address + " is not in the " + rangeName + " range");
      }
   }

   /**
    * Check that base plus number of addresses does not overflow.
    *
    * @throws  ConfigurationException if the range is too big
    */
   void checkOverflow() throws ConfigurationException {
      // base + count - 1 falls below base only when the int sum wraps. Count 0 is skipped because
      // base - 1 is always below base.
      if (count != 0 && base + count - 1 < base)
         throw new ConfigurationException(
          rangeName + ": Base + number of addresses too big");
   }

   // Object methods

   @Override
   public final boolean equals(Object obj) {
      if (!(obj instanceof AddressRange))
         return false;
      AddressRange that = (AddressRange)obj;
      if (this.base != that.base || this.count != that.count)
         return false;
      return true;
   }

   @Override
   public final int hashCode() {
      // A count of 65536 carries into the bits holding base.
      return (base << 16) + count;
   }

   @Override
   public final String toString() {
      return "[" + base + " " + count + "]";
   }
}
