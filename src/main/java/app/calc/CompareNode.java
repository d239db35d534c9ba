/*
 * Evaluates a left and a right bitwise chain and stores both results as a long pair when both are
 * integral, or as a double pair otherwise. longMode tells which pair is valid. test itself always
 * returns true; the stored fields are its real output.
 */
package app.calc;

/**
* Evaluate two operands and keep their values as longs or doubles for comparison.
*/
public class CompareNode extends BaseExpression implements Expression {

    private BitwiseOperator left = null;
    private BitwiseOperator right = null;
    long leftLong = 0;
    long rightLong = 0;
    double leftDouble = 0;
    double rightDouble = 0;
    boolean longMode = false;

    public CompareNode() { }

    public final void setOperands(BitwiseOperator left, BitwiseOperator right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public boolean test() {
        // Both chains start from a null running value, so their first nodes must have no operator.
        // setOperands must have been called first, or left is null.
        Number leftVal = left.evaluate(null);
        Number rightVal = right.evaluate(null);
        // Everything is reset on each call so no earlier pair survives, e.g. 3 against 2.5 sets
        // leftDouble 3.0 and rightDouble 2.5 and leaves both longs at 0.
        longMode = false;
        leftDouble = 0;
        rightDouble = 0;
        leftLong = 0;
        rightLong = 0;
        String leftType = typeName(leftVal);
        String rightType = typeName(rightVal);
        if(leftType.equals("longtype") && rightType.equals("longtype")) {
            leftLong = leftVal.longValue();
            rightLong = rightVal.longValue();
            longMode = true;
        }
        else if                                         (   leftType.equals("doubletype") ||
                rightType.equals("doubletype")) {
            leftDouble = leftVal.doubleValue();
            rightDouble = rightVal.doubleValue();
        }
        else { throw new IllegalArgumentException(); }
        return true;
    }

}
