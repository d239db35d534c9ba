/*
 * Gives the Modbus codec access to the registers of one slave by looking up each address through
 * CycleControl under this slave's id. Reads and writes go straight to the Register objects found
 * there, with no copy step. The word order and address map are passed on to RegisterAccessor. Any
 * failed lookup surfaces as a ModbusException.
 */
package app.model;

import app.calc.CycleControl;
import app.calc.Register;
import app.convert.RegexSyntaxException;
import app.modbus.codec.AddressMap;
import app.modbus.codec.ModbusException;
import app.modbus.codec.RegisterAccessor;
import app.modbus.codec.WordOrder;

/**
 * The Modbus view of the registers of one slave: masters read and write
 * the same Register objects that the register table shows.
 */
public class SlaveModel extends RegisterAccessor {

   /**
    * Key for every CycleControl lookup in this class; it is assigned only in the constructor.
    */
   private short slaveId;

   public SlaveModel(WordOrder order, AddressMap map, short slaveId) {
      super(order, map);
      this.slaveId = slaveId;
   }

   public final short getSlaveId() {
      return slaveId;
   }

   /**
    * @throws ModbusException (illegal data address) if the slave has no
    *         register at the address
    */
   private Register getRegister(int address) throws ModbusException {
      try {
         // Any RegexSyntaxException from the lookup is reported as the address fault, whatever
         // caused it.
         return CycleControl.getRegisterOfSlave(address, slaveId);
      } catch (RegexSyntaxException e) {
         throw new ModbusException(2, "M014", "No register at address " + address);
      }
   }

   public int getRegisterSize(int address) throws ModbusException {
      // The size comes from the register's type string through Register.toRegisterType.
      return Register.toRegisterType(getRegister(address).getType());
   }

   public int[] getAddresses() {
      return CycleControl.getRegisterAddresses(slaveId);
   }

   public int[] getValueSizes() {
      return CycleControl.getRegisterSizes(slaveId);
   }

   public boolean isFloatRegister(int address) throws ModbusException {
      // Any type whose name begins with "float" counts as a float register.
      return getRegister(address).getType().startsWith("float");
   }

   public boolean isWritable(int address) throws ModbusException {
      return getRegister(address).isWriteable();
   }

   public long getLongValue(int address) throws ModbusException {
      // Reads the same stored value as getDoubleValue, narrowed by a cast to long.
      return (long) getRegister(address).getValue();
   }

   public void setLongValue(int address, long value) throws ModbusException {
      // Does not consult isWritable; callers decide whether a write is allowed.
      getRegister(address).setValue(value);
   }

   public double getDoubleValue(int address) throws ModbusException {
      return getRegister(address).getValue();
   }

   public void setDoubleValue(int address, double value) throws ModbusException {
      getRegister(address).setValue(value);
   }
}
