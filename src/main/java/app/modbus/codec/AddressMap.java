/*
 * Holds four address ranges for coils, discrete inputs, input registers and holding registers,
 * plus byte swap and read-only flags and two small special spans for exception status and
 * diagnostics. Lookups either test an address against a special span or walk the ranges in a fixed
 * order to find the one that contains it, and verify runs each range's overflow check. A copy made
 * by clone gets its own cloned ranges and every scalar field. Equality compares the ranges, both
 * flags and both special addresses, but not the span sizes.
 */
package app.modbus.codec;

import app.modbus.error.ExtractionException;

/*
   Address map holding the coil, discrete input, input register and
   holding register ranges.

   The Clone method clones the ranges.
*/

public class AddressMap implements Cloneable
{
  private final AddressRange coils;
        
  private final AddressRange discreteInputs;
        
  private final AddressRange inputRegisters;
        
  private final AddressRange holdingRegisters;
        
  private boolean byteSwap = true;
        
  private boolean readOnly = false;

  // Address of the exception status register
  // Excluded from hashCode, otherwise behaves as a core field.
  private int exceptionStatusAddress = 0;
  
  // Address of the diagnostic register
  // Excluded from hashCode, otherwise behaves as a core field.
  private int diagnosticAddress = 0;

  // 0 gives an exception status span of 8 addresses, any other value a span of 1.
  private int exceptionStatusSize = 1;
  
  // 0 gives a diagnostic register span of 16 addresses, 1 a span of 2,
  // any other value a span of 1.
  private int diagnosticSize = 2;

  public AddressMap()
  {
    // Each range receives this map as its first argument, so ranges built here are tied to this
    // instance.
    coils = new AddressRange
         (this, "Coil", 0, 0, 1);

    discreteInputs = new AddressRange
         (this, "Discrete Input", 0, 0, 1);

    inputRegisters = new AddressRange
         (this, "Input Register", 0, 65536, 1);

    holdingRegisters = new AddressRange
         (this, "Holding Register", 0, 65536, 1);
  }

  /**
   * Used by clone; each range goes through its own clone() rather than being shared by reference,
   * and the exception status and diagnostic fields stay at their defaults for the caller to copy.
   */
  private AddressMap (AddressRange coils,
		      AddressRange discreteInputs,
		      AddressRange inputRegisters,
		      AddressRange holdingRegisters,
		      boolean byteSwap,
		      boolean readOnly)
  {
    this.coils = coils.clone();
    this.discreteInputs = discreteInputs.clone();
    this.inputRegisters = inputRegisters.clone();
    this.holdingRegisters = holdingRegisters.clone();
    this.byteSwap = byteSwap;
    this.readOnly = readOnly;
  }

  public final AddressRange getCoils()
  {
    return coils;
  }
  
  public final AddressRange getDiscreteInputs()
  {
    return discreteInputs;
  }
  
  public final AddressRange getInputRegisters()
  {
    return inputRegisters;
  }
  
  public final AddressRange getHoldingRegisters()
  {
    return holdingRegisters;
  }
  
  public final boolean isByteSwap()
  {
    return byteSwap;
  }
  
  public final void setByteSwap (boolean byteSwap)
  {
    this.byteSwap = byteSwap;
  }

  public final boolean isReadOnly()
  {
    return readOnly;
  }

  public final int getExceptionStatusAddress()
  {
    return exceptionStatusAddress;
  }

  public final int getDiagnosticAddress()
  {
    return diagnosticAddress;
  }

  final void setExceptionStatusSize (int exceptionStatusSize)
  {
    this.exceptionStatusSize = exceptionStatusSize;
  }

  final void setDiagnosticSize (int diagnosticSize)
  {
    this.diagnosticSize = diagnosticSize;
  }

  final int getExceptionStatusSize()
  {
    return exceptionStatusSize;
  }

  final int getDiagnosticSize()
  {
    return diagnosticSize;
  }

  /*
     True if the address lies within the span that starts at the
     exception status address; the span length depends on its size.
  */
  final boolean isExceptionStatus (int address)
  {
    // Addresses below the start are rejected first, so the offset is never negative. Example:
    // start 100 with size 0 matches 100 to 107 but not 108; with size 1 only 100 matches.
    if (address < exceptionStatusAddress)
      return false;

    int offset = address - exceptionStatusAddress;
    if (offset < ((exceptionStatusSize == 0) ? 8 : 1))
      return true;

    return false;
  }

  final boolean isDiagnostic (int address)
  {
    if (address < diagnosticAddress)
      return false;

    int offset = address - diagnosticAddress;
    // Example: start 200 with size 1 gives a span of 2, so 200 and 201 match and 202 doesn't; the
    // default size 2 gives a span of 1.
    if (offset < ((diagnosticSize == 0) ? 16 : (diagnosticSize == 1 ? 2 : 1)))
      return true;

    return false;
  }


  final boolean containsCoil (int address)
  {
    if (coils.contains (address))
      return true;

    return false;
  }
  
  final boolean containsDiscreteInput (int address)
  {
    if (discreteInputs.contains (address))
      return true;

    return false;
  }

  final AddressRange findRange (int address)
  {
    // The ranges are tested in the order holding, input, coil, discrete, so when two ranges
    // contain the same address the earlier one wins; null means no range contains it.
    if (holdingRegisters.contains (address))
      return holdingRegisters;

    if (inputRegisters.contains (address))
      return inputRegisters;

    if (containsCoil (address))
      return coils;

    if (containsDiscreteInput (address))
      return discreteInputs;

    return null;
  }

  final void verify() throws ExtractionException
  {
    // The ranges are checked in the same order as findRange; the first one that throws
    // ExtractionException ends the check, and the later ranges are not checked.
    holdingRegisters.checkOverflow();
    inputRegisters.checkOverflow();
    coils.checkOverflow();
    discreteInputs.checkOverflow();
  }

  /**
   * The span sizes are not compared, so two maps that differ only in those sizes are equal.
   */
  public boolean equals (Object other)
  {
    if (!(other instanceof AddressMap))
      return false;

    AddressMap that = (AddressMap) other;

    if (!this.holdingRegisters.equals (that.holdingRegisters))
      return false;

    if (!this.inputRegisters.equals (that.inputRegisters))
      return false;

    if (!this.coils.equals (that.coils))
      return false;

    if (!this.discreteInputs.equals (that.discreteInputs))
      return false;

    if (this.byteSwap != that.byteSwap)
      return false;

    if (this.readOnly != that.readOnly)
      return false;

    if (this.exceptionStatusAddress != that.exceptionStatusAddress)
      return false;

    if (this.diagnosticAddress != that.diagnosticAddress)
      return false;

    return true;
  }

  public int hashCode()
  {
    // Only the ranges and the two flags feed the hash, a subset of what equals compares, so equal
    // maps hash alike. With both flags set their two 1 bits cancel, giving the same value as both
    // flags clear.
    return holdingRegisters.hashCode() ^ inputRegisters.hashCode() ^
           coils.hashCode() ^ discreteInputs.hashCode() ^
           (byteSwap ? 1 : 0) ^ (readOnly ? 1 : 0);
  }

  public String toString()
  {
    return "[AddressMap " +
           holdingRegisters.toString() + " " +
           inputRegisters.toString() + " " +
           coils.toString() + " " +
           discreteInputs.toString() + " " +
           byteSwap + " " + readOnly + " " + 
           exceptionStatusAddress + " " + diagnosticAddress + "]";
  }

  public Object clone()
  {
    AddressMap clone = new AddressMap (coils, discreteInputs,
                                       inputRegisters, holdingRegisters,
			               byteSwap, readOnly);

    // The properties which aren't passed to the constructor.

    clone.exceptionStatusAddress = exceptionStatusAddress;
    // The sizes are copied as well, so the copy's isExceptionStatus and isDiagnostic cover the
    // same spans, even though equals ignores the sizes.
    clone.exceptionStatusSize = exceptionStatusSize;
    clone.diagnosticAddress = diagnosticAddress;
    clone.diagnosticSize = diagnosticSize;

    return clone;
  }
}
