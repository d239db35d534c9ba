/*
 * Holds a fixed double as an expression. Its factory converts a double into the boxed number type
 * named by a type string.
 */
package app.calc;

public class DoubleValue extends BaseExpression implements Expression {
   
   private double value;

   public DoubleValue(double v) {
      super();
      value = v;
   }

   public final double getNumericValue() {
      return value;
   }
   
   
   /**
    * Narrowing casts truncate: "int32" with 3.9 gives 3, and "int16" with 70000.7 wraps to 4464.
    * An unknown type name throws IllegalArgumentException.
    */
   public static Number createNumber(String type, double value) {
      Number obj;
      if (type.equals("int16")) {
         obj = new Short((short)value);
      } else if (type.equals("int32")) {
         obj = new Integer((int)value);
      } else if (type.equals("int64")) {
         obj = new Long((long)value);
      } else if (type.equals("float32")) {
         obj = new Float((float)value);
      } else if (type.equals("float64")) {
         obj = new Double(value);
      } else {
         throw new IllegalArgumentException();
      }
      return obj;
   }


}
