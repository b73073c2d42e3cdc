/*
 * Tests whether a given bit is set in a BitSet, taking the bit set first and the index second, and
 * returns TRUE or FALSE.
 */
package beldetia.util.expression.function;

import beldetia.jep.JepException;
import beldetia.jep.function.AbstractBinaryPureFunction;

import java.util.BitSet;

public class BitSetUtil extends AbstractBinaryPureFunction {

  @Override
  public Object evaluate(Object obj, Object index) throws JepException {
    if (index instanceof Number number) {
      // Fractional numbers are truncated by intValue, so 3.7 tests bit 3; a negative index makes
      // BitSet.get throw IndexOutOfBoundsException.
      int i = number.intValue();
      if (obj instanceof BitSet bs) {
          return contains(bs, i) ? TRUE : FALSE;
      }
      throw new JepException("illegal parameter type: " + obj + " - " + obj.getClass() + " - BitSet expected");
    }
    throw new JepException("illegal parameter type: " + index + " - " + obj.getClass() + " - Number expected");
  }
  
  public boolean contains(BitSet bitSet, int index) {
    return bitSet.get(index);
  }
}
