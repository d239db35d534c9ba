package app.convert;

import app.ui.AppState;

import app.calc.Register;

import java.util.ResourceBundle;

/**
 * Converts register value text to a double according to the register type. Integer types are
 * parsed in the given radix; float types ignore it.
 */
public final class ValueParser {

	/**
	 * Try to parse an Input register value string to a numeric value based on the register type. Before conversion, the
	 * value is checked for out of range and incorrect character errors.
	 * <p>
	 * Do the following error checks on the value string
	 * <p>
	 * Check for value out of range relative to type and radix<br>
	 * Check for invalid characters relative to radix<br>
	 *
	 * @param reg    Register to parse the value to
	 * @param value  Input register value
	 * @param radix  Register radix
	 * @return A double precision floating point number of the converted input register
	 * @throws ParseException parse exceptions
	 */
	public static double parseValue(Register reg, String value, String radix) throws ParseException {
		// Get resource bundle
		ResourceBundle bundle = AppState.getPrimaryBundle();
		String type = reg.getType();
		double d = 0;
		String err = "";
		int base;

		/* Check radix and convert to an integer */
		try {
			// A non-numeric radix fails here, before the type is examined.
			base = Integer.parseInt(radix);
		} catch (NumberFormatException e) {
			throw new ParseException("invalid radix [" + radix + "]]");
		}

		/* Value checks */
		try {
			// err is set before parsing so the catch below can report the range text for the type
			// that failed.
			if (type.equals("int16")) {
				if (base == 10) {
					err = "[int16: " + (bundle.getString("num_shrtrange")) + "]";

				} else {
					err = "[int16: " + (bundle.getString("num_unshrtrange")) + "]";
				}

				if (base == 10) {
					// Decimal input is signed: Short.parseShort limits it to -32768..32767.
					short s = Short.parseShort(value, base);
					d = s;

				} else {
					// Other radices are unsigned: parsed as long, then limited to 0..65535. For
					// example, "FFFF" in base 16 gives 65535, while "-1" is rejected.
					long s = Long.parseLong(value, base);
					// Check for out of range
					checkUnsignedRange(s, type, base);
					d = s;
				}

			} else if (type.equals("int32")) {
				if (base == 10) {
					err = "[int32: " + (bundle.getString("num_intrange")) + "]";

				} else {
					err = "[int32: " + (bundle.getString("num_unirange")) + "]";
				}

				if (base == 10) {
					int s = Integer.parseInt(value, base);
					d = s;

				} else {
					// As for int16, but limited to 0..4294967295, e.g. "FFFFFFFF" in base 16.
					long s = Long.parseLong(value, base);
					// Check for out of range
					checkUnsignedRange(s, type, base);
					d = s;
				}

			} else if (type.equals("float32")) {
				err = "[float32: " + (bundle.getString("num_fltrange")) + "]";

				float s = Float.parseFloat(value);
				d = s;

			} else if (type.equals("float64")) {
				err = "float64 [" + (bundle.getString("num_dblrange")) + "]";
				d = Double.parseDouble(value);

			} else {
				// IllegalArgumentException is not a NumberFormatException, so it escapes the catch
				// below unwrapped.
				throw new IllegalArgumentException("Unknown type" + type);
			}
			// a float beyond its type's range parses as infinity
			if (Double.isInfinite(d))
				throw new NumberFormatException();

		} catch (NumberFormatException e) {
			throw new ParseException(bundle.getString("valval") + err);
		}

		return d;
	}

	/**
	 * Check for integer range (assume user has entered an unsigned number)
	 *
	 * @param val  value to check
	 * @param type integer type to check against
	 * @param base  radix of the value; only non-decimal values are checked
	 */
	private static void checkUnsignedRange(double val, String type, int base) {
		// Decimal values pass unchecked.
		if (type.equals("int16")) {
			if (base != 10) {
				if (val < 0 || val > 65535.0d)
					throw new NumberFormatException();
			}

		} else if (type.equals("int32")) {
			if (base != 10) {
				if (val < 0 || val > 4294967295.0d)
					throw new NumberFormatException();
			}
		}
	}

	/**
	 * Check for integer range of a single entry
	 * (assume user has entered a signed number)
	 *
	 * @param val  value to check
	 * @param type integer type to check against
	 * @param base  radix of the value; only decimal values are checked
	 * @throws ValidationException  value out of range
	 */
	public static void checkSignedRange(double val, String type, int base) throws ValidationException {
		// Only the upper bound is checked, and only for decimal input; negative values and other
		// types pass.
		if (type.equals("int16")) {
			if (base == 10) {
				if (val > Short.MAX_VALUE)
					throw new ValidationException("");
			}

		} else if (type.equals("int32")) {
			if (base == 10) {
				if (val > Integer.MAX_VALUE)
					throw new ValidationException("");
			}
		}
	}
}
