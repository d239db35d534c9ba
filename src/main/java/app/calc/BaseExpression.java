/*
 * Default node for expression chains: it holds an operand and a next link, returns true from test
 * and null from evaluate, and sorts Number types for the arithmetic and comparison nodes.
 */
package app.calc;

public class BaseExpression implements Expression {

    Expression operand;
    Expression next;

    public BaseExpression() {
        operand = null;
        next = null;
    }

    public BaseExpression(Expression operand, Expression next) {
        this.operand = operand;
        this.next = null;
    }

    public boolean test() { return true; }

    public Number evaluate(Number value) { return null; }

    public final void setNext(Expression expression) {
        this.next = expression;
    }
    
    public double getNumericValue() { return 0; }
    
    /**
     * Short, Integer and Long map to "longtype", and Float and Double to "doubletype". Any other
     * Number, such as a Byte, and null throw IllegalArgumentException.
     */
    static String typeName(Number value) {
        String outVal = null;
        if(value instanceof Short || value instanceof Integer || value instanceof Long) {
            outVal = "longtype";
        }
        else if(value instanceof Float || value instanceof Double) {
            outVal = "doubletype";
        }
        else {
            throw new IllegalArgumentException();
        }
        return outVal;
    }

}
