/*
 * Tests whether left is strictly below right, as longs or doubles depending on the inherited
 * longMode.
 */
package app.calc;

public final class BoundCheck extends CompareNode {

   public final boolean test() {
      super.test();
      boolean result;
      if (longMode) {
         result = leftLong < rightLong;
      } else {
         result = leftDouble < rightDouble;
      }
      return result; 
   }
}
