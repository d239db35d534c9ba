/*
 * Picks a branch by testing the operand held by the base class: true evaluates the first branch,
 * false the second, or yields null if no second branch is set. Both branches receive null, not
 * initWith.
 */
package app.calc;

public final class ConditionalFunction extends BaseExpression implements Expression {
    private BaseExpression first = null,
                            second = null;
    
    public ConditionalFunction(final OrNode conditionNode) {
        super(conditionNode, null);
    }
    
    public final void setFirst(final BaseExpression first) {
        this.first = first;
    }
    
    public final void setSecond(final BaseExpression second) {
        this.second = second;
    }
    
    @Override
    public final Number evaluate(final Number initWith) {
        if (operand.test()) return this.first.evaluate(null);
        if (this.second != null) return this.second.evaluate(null);
        return null;
    }
}
