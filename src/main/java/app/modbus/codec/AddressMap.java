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
        
  private boolean enabled = true;
        
  private boolean readOnly = false;

  // Excluded from hashCode, otherwise behaves as a core field.
  private int baseAddress = 0;
  
  // Base address for registers
  // Excluded from hashCode, otherwise behaves as a core field.
  private int registerBaseAddress = 0;

  // 0 gives a coil span of 8 addresses, any other value a span of 1.
  private int coilMode = 1;
  
  // 0 gives a register span of 16 addresses, 1 a span of 2,
  // any other value a span of 1.
  private int registerMode = 2;

  public AddressMap()
  {
    coils = new AddressRange
         (this, "Coil", 0, 0, 1);

    discreteInputs = new AddressRange
         (this, "Discrete Input", 0, 0, 1);

    inputRegisters = new AddressRange
         (this, "Input Register", 0, 65536, 1);

    holdingRegisters = new AddressRange
         (this, "Holding Register", 0, 65536, 1);
  }

  private AddressMap (AddressRange coils,
		      AddressRange discreteInputs,
		      AddressRange inputRegisters,
		      AddressRange holdingRegisters,
		      boolean enabled,
		      boolean readOnly)
  {
    this.coils = coils.clone();
    this.discreteInputs = discreteInputs.clone();
    this.inputRegisters = inputRegisters.clone();
    this.holdingRegisters = holdingRegisters.clone();
    this.enabled = enabled;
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
  
  public final boolean isEnabled()
  {
    return enabled;
  }
  
  public final void setEnabled (boolean enabled)
  {
    this.enabled = enabled;
  }

  public final boolean isReadOnly()
  {
    return readOnly;
  }

  public final int getBaseAddress()
  {
    return baseAddress;
  }

  public final int getRegisterBaseAddress()
  {
    return registerBaseAddress;
  }

  final void setCoilMode (int coilMode)
  {
    this.coilMode = coilMode;
  }

  final void setRegisterMode (int registerMode)
  {
    this.registerMode = registerMode;
  }

  final int getCoilMode()
  {
    return coilMode;
  }

  final int getRegisterMode()
  {
    return registerMode;
  }

  /*
     True if the address lies within the span that starts at the
     base address; the span length depends on the coil mode.
  */
  final boolean isCoilInRange (int address)
  {
    if (address < baseAddress)
      return false;

    int offset = address - baseAddress;
    if (offset < ((coilMode == 0) ? 8 : 1))
      return true;

    return false;
  }

  final boolean isRegisterInRange (int address)
  {
    if (address < registerBaseAddress)
      return false;

    int offset = address - registerBaseAddress;
    if (offset < ((registerMode == 0) ? 16 : (registerMode == 1 ? 2 : 1)))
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
    holdingRegisters.checkOverflow();
    inputRegisters.checkOverflow();
    coils.checkOverflow();
    discreteInputs.checkOverflow();
  }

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

    if (this.enabled != that.enabled)
      return false;

    if (this.readOnly != that.readOnly)
      return false;

    if (this.baseAddress != that.baseAddress)
      return false;

    if (this.registerBaseAddress != that.registerBaseAddress)
      return false;

    return true;
  }

  public int hashCode()
  {
    return holdingRegisters.hashCode() ^ inputRegisters.hashCode() ^
           coils.hashCode() ^ discreteInputs.hashCode() ^
           (enabled ? 1 : 0) ^ (readOnly ? 1 : 0);
  }

  public String toString()
  {
    return "[AddressMap " +
           holdingRegisters.toString() + " " +
           inputRegisters.toString() + " " +
           coils.toString() + " " +
           discreteInputs.toString() + " " +
           enabled + " " + readOnly + " " + 
           baseAddress + " " + registerBaseAddress + "]";
  }

  public Object clone()
  {
    AddressMap clone = new AddressMap (coils, discreteInputs,
                                       inputRegisters, holdingRegisters,
			               enabled, readOnly);

    // The properties which aren't passed to the constructor.

    clone.baseAddress = baseAddress;
    clone.coilMode = coilMode;
    clone.registerBaseAddress = registerBaseAddress;
    clone.registerMode = registerMode;

    return clone;
  }
}
