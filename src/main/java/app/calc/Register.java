package app.calc;

import java.io.Serializable;

import app.convert.CycleException;
import app.modbus.error.ThrowableNames;
import app.ui.AppState;

/**
 * One register of a slave, or one property of the environment (which has
 * no address). Its statement, if it has one, sets its value on each cycle
 * of the simulation.
 */
public class Register implements Serializable {
    /** Register address; -1 for an environment property. */
    private int address = -1;
    private String name = "";
    private String type = "int16";
    private String radix = "10";
    private double value;
    private boolean writeable;
    private short slaveId;
    /** Statement text; the key of its parsed tree in AppState. */
    private String expressionName = "";
    private transient Expression expression;
    private long updated = System.currentTimeMillis();

    public Register() {
    }

    /**
     * @param type int16, int32, float32 or float64
     * @return the size of a value of that type in bytes
     */
    public static int toRegisterType(String type) {
        if (type.equals("int16"))
            return 2;
        else if (type.equals("float64"))
            return 8;
        return 4;
    }

    public final int getAddress() {
        return address;
    }

    public final void setAddress(int address) {
        this.address = address;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getRadix() {
        return radix;
    }

    public final void setRadix(String radix) {
        this.radix = radix;
    }

    public final double getValue() {
        return value;
    }

    public final void setValue(double value) {
        this.value = value;
    }

    /** @return true if a master may write the value */
    public final boolean isWriteable() {
        return writeable;
    }

    public final void setWriteable(boolean writeable) {
        this.writeable = writeable;
    }

    public final short getSlaveId() {
        return slaveId;
    }

    public final void setSlaveId(short slaveId) {
        this.slaveId = slaveId;
    }

    /** @return the statement text, "" if there is none */
    public final String getExpression() {
        return expressionName;
    }

    public final void setExpressionName(String text) {
        expressionName = text;
    }

    /** Sets the parsed statement; null for none. */
    public final void setExpression(Expression expression) {
        this.expression = expression;
    }

    /** @return true if the register has a statement */
    public final boolean isExpression() {
        return expression != null;
    }

    /** @return the time of the last cycle, in milliseconds */
    public final Long getUpdated() {
        return Long.valueOf(updated);
    }

    /**
     * Marks the start of a cycle.
     */
    public final void update() {
        updated = System.currentTimeMillis();
    }

    /**
     * Evaluates the statement and stores its result, converted to the
     * register's type. A statement without a result leaves the value.
     *
     * @throws CycleException if the statement fails, or gives NaN or
     *         Infinity for an integer register
     */
    public final void evaluate() throws CycleException {
        Number result;
        try {
            result = expression.evaluate(null);
        } catch (Exception e) {
            throw new CycleException(ThrowableNames.describe(e), e);
        }
        if (result == null)
            return;
        double d = result.doubleValue();
        if (type.startsWith("int") && Double.isNaN(d))
            throw new CycleException(AppState.getSecondaryBundle().getString("result_nan"));
        if (type.startsWith("int") && Double.isInfinite(d))
            throw new CycleException(AppState.getSecondaryBundle().getString("result_infin"));
        value = DoubleValue.createNumber(type, d).doubleValue();
    }

    public String toString() {
        return String.valueOf(address);
    }
}
