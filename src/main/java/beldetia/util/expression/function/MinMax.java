/*
 * Returns the largest or smallest of its numeric arguments, flattening double, int and long
 * arrays, with the direction fixed by the sign given at construction.
 */
package beldetia.util.expression.function;

import beldetia.jep.JepException;
import beldetia.jep.function.AbstractVarargPureFunction;

import java.util.List;

public class MinMax extends AbstractVarargPureFunction {

  private final double sign;
  
  public MinMax(double sign) {
    this.sign = sign;
  }

  @Override
  public Object evaluate(List<Object> params) throws JepException {
      // Starts at NaN. Since res > x is false whenever res is NaN, the first value always replaces
      // it.
      double res = Double.NaN;
      for (Object p : params) {
          if (p instanceof Number) {
              // A sign of -1 turns the search for a maximum into one for a minimum. For 3 and 5
              // the negated values are -3 and -5, the maximum is -3, and multiplying back gives 3.
              double x = ((Number)p).doubleValue()*sign;
              if (res > x) {
                  continue;
              }
              res = x;
          } else if (p instanceof double[] doubles) {
              for (double v : doubles) {
                  double x = v * sign;
                  if (res > x) {
                      continue;
                  }
                  res = x;
              }
          } else if (p instanceof int[] ints) {
              for (int j : ints) {
                  double x = j * sign;
                  if (res > x) {
                      continue;
                  }
                  res = x;
              }
          } else if (p instanceof long[] longs) {
              for (long l : longs) {
                  double x = l * sign;
                  if (res > x) {
                      continue;
                  }
                  res = x;
              }
          }
      }
      // Arguments of other types are ignored, so with no numeric input the result stays NaN.
      res *= sign;
      return res;  
  }
}
