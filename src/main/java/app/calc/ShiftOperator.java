/*
 * Folds a chain with << and >>: each node receives the running value and evaluates its operand.
 * With no operator it passes that value on; otherwise it shifts the running value by the operand
 * as longs and hands the result to next.
 */
package app.calc;

/**
* Parse bitwise shift expression.
*/
public final class ShiftOperator extends BaseExpression implements Expression {

    private Operator operator = null;

    public ShiftOperator(BaseExpression operand) {
        super(operand, null);
    }

    public final void setOperator(Operator operator) { this.operator = operator; }

    @Override
    public final Number evaluate(Number value) {
        long newValue = 0;
        long rightValue = 0;
        Number output = null;
        Number rightSide = operand.evaluate(value);
        if(operator == null) output = rightSide;
        else {
            rightValue = rightSide.longValue();
            newValue = value.longValue();
            // The distance is cast to int, and Java uses only its low six bits for a long, so 1 <<
            // 65 gives 2. >> keeps the sign, so -8 >> 1 gives -4.
            if(operator.operator.equals("<<")) newValue = newValue << (int) rightValue;
            else if(operator.operator.equals(">>")) newValue = newValue >> (int) rightValue;
            else throw new IllegalArgumentException();
            output = new Long(newValue);
        }
        if (next != null) { return next.evaluate(output); }
        else { return output; }
    }

}
