/*
 * Applies a bitwise AND between the incoming value and the operand's value, with both truncated to
 * long. With no operator set it passes the operand's value along. The result then flows to the
 * next expression in the chain, if one is set.
 */
package app.calc;

public final class BitwiseAndOperation extends BaseExpression implements Expression {

   private Operator operator = null;
   
   public BitwiseAndOperation(BaseExpression bx) {
      super(bx, null);
   }

   public final void setOperator(Operator op) {
      operator = op;
   }

   public final Number evaluate(Number srcValue) {
      Number result;
      Number rightSideValue =  operand.evaluate(srcValue);
      Number leftSideValue = srcValue;
      if (operator == null) {
         result = rightSideValue;
      } else {
         // only works with longs
         long num1 = leftSideValue.longValue();
         long num2 = rightSideValue.longValue();
         long value;
         // Only the text "&" is accepted; for example, 12 & 10 gives 8.
         if (operator.operator.equals("&")) {
            value = num1 & num2;
         } else {
            throw new IllegalArgumentException();
         }
         result = new Long(value);
      }

      if (next != null) {
         return next.evaluate(result);
      } else {
         return result;
      }
   }

}
