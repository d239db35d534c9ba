/*
 * Evaluates its operand against the incoming value and, when the negate flag is set, returns the
 * bitwise complement as a Long. It does not forward to a next expression.
 */
package app.calc;

public final class BitwiseNotOperation extends BaseExpression implements Expression {

   private boolean negate;

   public BitwiseNotOperation(BaseExpression bx, boolean n) {
      super(bx, null);
      negate = n;
   }

   public final Number evaluate(Number srcValue) {
      if (operand == null) {
         throw new RuntimeException("No register at this address:");
      }

      Number result;

      Number operandValue = operand.evaluate(srcValue);

      if (negate) {
         // only works with longs
         long num1 = operandValue.longValue();
         // For example, 5 becomes -6.
         result = new Long(~num1);
      } else {
         result = operandValue;
      }
      return result;
   }

}
