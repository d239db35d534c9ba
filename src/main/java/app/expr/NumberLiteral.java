package app.expr;

import app.calc.DoubleValue;

/**
 * A number in a statement: a Long if written without a point or an
 * exponent, otherwise a Double.
 */
final class NumberLiteral extends DoubleValue {
    private final Number number;

    NumberLiteral(Number number) {
        super(number.doubleValue());
        this.number = number;
    }

    public Number evaluate(Number value) {
        return number;
    }
}
