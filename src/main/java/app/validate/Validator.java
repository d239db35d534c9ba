package app.validate;

import app.ui.AppState;

import app.convert.ValidationException;

import java.util.ResourceBundle;

import lombok.SneakyThrows;

public final class Validator {
	/**
	 * Validates that a number is within a given range. Range is	min <= number <= max
	 * @param value value to check
	 * @param minimum min of range
	 * @param maximum max of range
	 */
	@SneakyThrows
	public static void checkIntRange(final int value, // value to check
									 final int minimum, // min of range
									 final int maximum) {// max of range

		final String outOf = "num_range";

		// Bounds are inclusive, e.g. minimum 1 and maximum 10 accept both 1 and 10.
		if ((value < minimum) || (value > maximum)) {
			// Get resource bundle
			final ResourceBundle bundle = AppState.getPrimaryBundle();
			throw new ValidationException(bundle.getString(outOf) + minimum + " - " + maximum);
		}
	}

	/**
	 * Validate that a string contains only letters.
	 * @param s  String to check
	 * @return string
	 * @throws ValidationException illegal formatted name
	 */
	@SneakyThrows
	public static String checkLetters(String s) {
		final String letNot = "str_name";// not letters

		// An empty string passes. Character.isLetter accepts non-ASCII letters but rejects digits,
		// spaces and underscores.
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isLetter(s.charAt(i))) {
				throw new ValidationException(AppState.getPrimaryBundle().getString(letNot));
			}
		}
		return s;
	}

	/**
	 * Parse an integer value.
	 * @param text int to parse
	 * @return parsed value
	 * @throws ValidationException field or value out of range
	 */
	@SneakyThrows
	public static int parseIntStrict(final String text) {
		final String outOf = "num_range";

		try {
			// Parse value to check for int only
            return Integer.parseInt(text);

		} catch (NumberFormatException e) {
			// Get resource bundle
			final ResourceBundle bundle = AppState.getPrimaryBundle();
			throw new ValidationException(
					bundle.getString(outOf) +
							bundle.getString("num_intrange"));
		}
	}

	/**
	 * Parse a short integer value.
	 * @param text  int to parse
	 * @return parsed value
	 * @throws ValidationException field or value out of range
	 */
	@SneakyThrows
	public static short parseShortStrict(final String text) {
		final String outOf = "num_range";

		try {
			return Short.parseShort(text);

		} catch (NumberFormatException e) {
			// Get resource bundle
			final ResourceBundle bundle = AppState.getPrimaryBundle();
			throw new ValidationException(
					bundle.getString(outOf)+ "1-255");
		}
	}

	/**
	 * Parse a double value.
     *
	 * @param text  double to parse
	 * @return parsed value
	 * @throws ValidationException value out of range
	 */
	@SneakyThrows
	public static double parseDoubleStrict(final String text) {
		final String outOf = "num_range";

		try {
			// Double.parseDouble also accepts "NaN", "Infinity" and surrounding whitespace.
			return Double.parseDouble(text);

		} catch (NumberFormatException e) {
			// Get resource bundle
			final ResourceBundle bundle = AppState.getPrimaryBundle();
			throw new ValidationException(
					bundle.getString(outOf)+
							bundle.getString("num_dblrange"));
		}
	}

	/**
	 * Validate an input string for a valid type.
	 * @param type	type to check
	 * @return valid type
	 * @throws ValidationException type
	 */
	public static String checkType(String type) throws ValidationException {
		// Matching is exact and case-sensitive, e.g. "INT16" is rejected.
		if (type.equals("int16") || type.equals("int32") || type.equals("float32") || type.equals("float64")) {
			return type;
		} else {
			throw new ValidationException("Invalid type: [" + type + "]");
		}
	}

	/**
	 * Validate an input string for a valid radix.
	 * @param r radix to check
	 * @return valid radix
	 * @throws ValidationException invalid radix
	 */
	public static String checkRadix(String r) throws ValidationException {
		// Only these exact strings pass, so "010" or " 16" is rejected.
		if (r.equals("2") || r.equals("8") || r.equals("10") || r.equals("16")) {
			return r;
		} else {
			throw new ValidationException("Invalid radix: [" + r + "]");
		}
	}

	/**
	 * Validate an input string for a valid boolean.
	 * @param b String
	 * @return parsed boolean
	 * @throws ValidationException invalid boolean
	 */
	public static boolean parseBoolean(String b) throws ValidationException {
		// Case-sensitive, unlike Boolean.parseBoolean: "True" throws instead of returning a value.
		if (b.equals("true")) {
			return true;
		}

		if (b.equals("false")) {
			return false;
		} else {
			throw new ValidationException("Invalid boolean: [" + b + "]");
		}
	}
}
