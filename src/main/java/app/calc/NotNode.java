/*
 * Tests its operand and flips the result when built with negated true, otherwise returns it
 * unchanged; any linked next node is not consulted.
 */
package app.calc;

/**
* Parser relational NOT expression.
*/
public final class NotNode extends BaseExpression implements Expression {

    private boolean negated;

    public NotNode (BaseExpression operand, boolean negated) {
        super(operand, null);
        this.negated = negated;
    }

    @Override
    public final boolean test() {
        boolean outVal = operand.test();
        if(negated) {
            if(!outVal) outVal = true;
            else outVal = false;
        }
        return outVal;
    }

}
