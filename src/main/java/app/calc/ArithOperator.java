/*
 * Holds the symbol that ArithmeticNode compares against "*", "/" and "%".
 */
package app.calc;

public final class ArithOperator extends BaseExpression implements Expression {

    String symbol;

    public ArithOperator(String symbol) {
        this.symbol = symbol;
    }

}
