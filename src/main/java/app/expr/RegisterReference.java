package app.expr;

import app.calc.BaseExpression;
import app.calc.CycleControl;
import app.calc.DoubleValue;
import app.calc.Register;
import app.convert.RegexSyntaxException;

/**
 * A register in a statement, "$address" in the slave whose statement is
 * evaluated or "$slave$address" in any slave. Its value has the register's
 * type: int16, int32, float32 or float64.
 */
final class RegisterReference extends BaseExpression {
    /** The slave, or -1 for the slave being evaluated. */
    private final int slaveId;
    private final int address;

    RegisterReference(int slaveId, int address) {
        this.slaveId = slaveId;
        this.address = address;
    }

    public Number evaluate(Number value) {
        Register reg;
        if (slaveId < 0) {
            reg = CycleControl.getActiveRegister(address);
        } else {
            try {
                reg = CycleControl.getRegisterOfSlave(address, (short) slaveId);
            } catch (RegexSyntaxException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return DoubleValue.createNumber(reg.getType(), reg.getValue());
    }
}
