/*
 * Evaluates its AND operand and, when a next node is linked, ORs it with that node's result; both
 * sides always run, with no short-circuit.
 */
package app.calc;

/**
* Parse a relational OR expression.
*/
public final class OrNode extends BaseExpression implements Expression {

    public OrNode(AndNode operand) {
        super(operand, null);
    }

    @Override
    public final boolean test() {
        boolean outVal1 = operand.test();
        if (next != null) {
            boolean outVal2 = next.test();
            if(outVal1 || outVal2) return true;
            else return false;
        }
        else {
            return outVal1;
        }
    }

}
