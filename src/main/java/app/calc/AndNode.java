/*
 * Evaluates its NOT operand and, when a next node is linked, ANDs it with that node's result; both
 * sides always run, with no short-circuit.
 */
package app.calc;

/**
* Parse a relational AND expression.
*/
public final class AndNode extends BaseExpression implements Expression {

    public AndNode(NotNode operand) {
        super(operand, null);
    }

    @Override
    public final boolean test() {
        boolean outVal1 = operand.test();
        if (next != null) {
            boolean outVal2 = next.test();
            if(outVal1 && outVal2) return true;
            else return false;
        }
        else {
            return outVal1;
        }
    }

}
