/*
 * Holds an operator's text, which the operations read directly to choose their arithmetic.
 */
package app.calc;

public final class Operator extends BaseExpression implements Expression {

   String operator;

   public Operator(String o) {
      super();
      operator = o;

   }

}
