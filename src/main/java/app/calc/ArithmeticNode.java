/*
 * One step of a left-folding arithmetic chain: evaluate receives the running result and evaluates
 * its operand. With no operator, the node starts the chain with the operand's value; otherwise it
 * combines running value and operand with *, / or %. Integral pairs use long math, and any Float
 * or Double widens both sides to double. The result then flows on to next.
 */
package app.calc;

/**
* Parse arithmetic operator expression.
*/
public final class ArithmeticNode extends BaseExpression implements Expression {

    private ArithOperator operator = null;

    public ArithmeticNode(BaseExpression operand) {
        super(operand, null);
    }

    public final void setOperator(ArithOperator operator) { this.operator = operator; }

    @Override
    public final Number evaluate(Number value) {
        if(operand == null) throw new RuntimeException("No register at this address:");
        // The running value is the left-hand side handed in by the previous node, and the operand
        // is evaluated with that same value.
        Number outValue = value;
        Number rightSide = operand.evaluate(value);
        if(operator == null) outValue = rightSide;
        else
        {
            // A null running value reaches typeName and throws IllegalArgumentException. Two
            // integral sides give long math, e.g. 7 / 2 = 3, and a long divide by zero throws
            // ArithmeticException. Any Double widens, e.g. 7 / 2.0 = 3.5.
            String leftInType = typeName(value);
            String rightInType = typeName(rightSide);
            if(leftInType.equals("longtype") && rightInType.equals("longtype")) {
                long rightValue1 = rightSide.longValue();
                long leftValue1 = value.longValue();
                if(operator.symbol.equals("*")) leftValue1 = leftValue1 * rightValue1;
                else if(operator.symbol.equals("/")) leftValue1 = leftValue1 / rightValue1;
                else if(operator.symbol.equals("%")) leftValue1 = leftValue1 % rightValue1;
                else throw new IllegalArgumentException();
                outValue = new Long(leftValue1);
            }
            else if(leftInType.equals("doubletype") || rightInType.equals("doubletype")) {
                double rightValue2 = rightSide.doubleValue();
                double leftValue2 = value.doubleValue();
                if(operator.symbol.equals("*")) leftValue2 = leftValue2 * rightValue2;
                else if(operator.symbol.equals("/")) leftValue2 = leftValue2 / rightValue2;
                else if(operator.symbol.equals("%")) leftValue2 = leftValue2 % rightValue2;
                else throw new IllegalArgumentException();
                outValue = new Double(leftValue2);
            }
        }
        // Handing the result to next folds left to right, so a chain a * b / c computes (a * b) /
        // c.
        if (next != null) { return next.evaluate(outValue); }
        else { return outValue; }
    }

}
