/*
 * Holds a text value; evaluate is not overridden and so returns null.
 */
package app.calc;

public final class Constant extends BaseExpression implements Expression {

    String text;

    public Constant(String text) {
        this.text = text;
    }

}
