/*
 * Evaluates one additive term in a chain of expressions. The inherited operand is evaluated
 * against the incoming value, and the result is combined with that value by the second operator;
 * the combined result goes to the next expression when one is set. With no second operator, the
 * term only applies an optional unary minus taken from the first operator. Two long-typed sides
 * are computed as long, and a double-typed side on either side switches the arithmetic to double.
 */
package app.calc;

public final class AddSubtractOperation extends BaseExpression implements Expression {

   private Constant firstOperator;
   /**
    * Stays null until setSecondOperator is called, and while it is null evaluate takes the unary
    * path.
    */
   private Constant secondOperator;

   public AddSubtractOperation(ArithmeticNode an, Constant c) {
      super(an, null);
      firstOperator = c;
      secondOperator = null;
   }

   public final void setSecondOperator(Constant c) {
      secondOperator = c;
   }

   public final Number evaluate(Number srcValue) {
      Number result;
      // Both sides come from the same input: the operand evaluates it as the right side, and the
      // input itself is the left side.
      Number rightSideValue = operand.evaluate(srcValue);
      Number leftSideValue = srcValue;
      if (secondOperator == null) {
         // With a first operator of "-" and an operand that yields Integer 5, the result is Long
         // -5.
         if (firstOperator != null && firstOperator.text.equals("-")) {
            if (rightSideValue instanceof Short
                  || rightSideValue instanceof Long
                  || rightSideValue instanceof Integer) {
               result = new Long(-rightSideValue.longValue());
            } else if (rightSideValue instanceof Float
                  || rightSideValue instanceof Double) {
               result = new Double(-rightSideValue.doubleValue());
            } else {
               // others aren't recognized now
               result = leftSideValue;
            }
         } else {
            result = rightSideValue;
         }
      } else {
         String leftSideType = typeName(leftSideValue);
         String rightSideType = typeName(rightSideValue);
         if (leftSideType.equals("longtype") && rightSideType.equals("longtype")) {
            long num1 = leftSideValue.longValue();
            long num2 = rightSideValue.longValue();
            long value = 0;
            if (firstOperator != null) {
               if (firstOperator.text.equals("-")) {
                  // The first operator's minus applies to the right side before the binary
                  // operator. For example, left 10, first "-", second "+" and right 3 give 10 +
                  // (-3) = 7.
                  num2 = -num2;
               }
            }

            if (secondOperator.text.equals("+")) {
               // Long arithmetic wraps on overflow without raising an error.
               value = num1 + num2;
            } else if (secondOperator.text.equals("-")) {
               value = num1 - num2;
            } else {
               // Any operator text other than "+" or "-" is rejected here.
               throw new IllegalArgumentException();
            }
            result = new Long(value);
         } else if (leftSideType.equals("doubletype") || rightSideType.equals("doubletype")) {
            // Mixed types end up here. For example, a Long 2 on the left, a Double 0.5 on the
            // right and "-" give Double 1.5.
            double num1 = leftSideValue.doubleValue();
            double num2 = rightSideValue.doubleValue();
            double value = 0;
            if (firstOperator != null) {
               if (firstOperator.text.equals("-")) {
                  num2 = -num2;
               }
            }

            if (secondOperator.text.equals("+")) {
               value = num1 + num2;
            } else if (secondOperator.text.equals("-")) {
               value = num1 - num2;
            } else {
               throw new IllegalArgumentException();
            }
            result = new Double(value);
         } else {
            // other types pass the left value through
            result = leftSideValue;
         }

      }

      // Passing the result on lets the next term use it as its own left side.
      if (next != null) {
         return next.evaluate(result);
      } else {
         return result;
      }
   }

}
