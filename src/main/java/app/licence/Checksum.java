package app.licence;

import java.math.BigInteger;

/**
 * The arithmetic of licence keys and request codes: the bases of their
 * mixed-radix fields, the scrambling of the stored key, the text form
 * of the codes, and the checksum of a user and company name.
 */

final class Checksum
{
    static final BigInteger EXPIRY_BASE = BigInteger.valueOf(65536L);
    static final BigInteger USER_BASE = BigInteger.valueOf(65521L);
    static final BigInteger CLOCK_BASE = BigInteger.valueOf(67L);
    static final BigInteger PRODUCT_BASE = BigInteger.valueOf(50L);
    static final BigInteger VERSION_BASE = BigInteger.valueOf(10L);
    static final BigInteger RESERVED_BASE = BigInteger.valueOf(4L);
    static final BigInteger VARIANT_BASE = BigInteger.valueOf(1000L);
    static final BigInteger VARIANT_BASE_TWO = BigInteger.valueOf(100L);
    static final BigInteger TAIL_BASE = BigInteger.valueOf(1000L);

    /** Base of the licence status in a request code. */
    static final BigInteger BASE_N = BigInteger.valueOf(8L);

    /** Base of the JVM vendor code in a request code. */
    static final BigInteger BASE_B = BigInteger.valueOf(4L);

    /** Base of the OS code in a request code. */
    static final BigInteger BASE_C = BigInteger.valueOf(20L);

    /** Base of the Java version in a request code. */
    static final BigInteger BASE_D = BigInteger.valueOf(10L);

    /** Modulus of the stored Type 1 key: a prime above every Type 1 code. */
    static final BigInteger SCRAMBLE_R = BigInteger.ONE.shiftLeft(89).subtract(BigInteger.ONE);
    static final BigInteger SCRAMBLE_Q = new BigInteger("231894316272911305412979");

    /** The inverse of SCRAMBLE_Q modulo SCRAMBLE_R. */
    static final BigInteger SCRAMBLE_S = SCRAMBLE_Q.modInverse(SCRAMBLE_R);

    /** Modulus, multiplier and divisor of the Type 2 byte form. */
    static final BigInteger SCRAMBLE_O = BigInteger.ONE.shiftLeft(127).subtract(BigInteger.ONE);
    static final BigInteger SCRAMBLE_P = new BigInteger("97613407150926542384413");
    static final BigInteger SCRAMBLE_M = BigInteger.valueOf(1000L);

    /** Digits of the text form: no 0, 1, I or O, which are easily confused. */
    private static final String DIGITS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    private static final BigInteger RADIX = BigInteger.valueOf(DIGITS.length());

    private static final int CHECK_BITS = 16;

    /**
     * Constructor (private, so this can't be instantiated).
     */

    private Checksum()
    {
    }

    /**
     * Text form of a code: its digits, most significant first, then a
     * check digit.
     *
     * @param code non-negative code
     * @return text
     */

    static String toText(BigInteger code)
    {
        StringBuffer text = new StringBuffer();
        BigInteger n = code;

        do
        {
            BigInteger[] qr = n.divideAndRemainder(RADIX);
            text.insert(0, DIGITS.charAt(qr[1].intValue()));
            n = qr[0];
        }
        while (n.signum() > 0);

        text.append(DIGITS.charAt(checkDigit(text.toString())));
        return text.toString();
    }

    /**
     * Decode the text form of a code. Case, spaces and dashes are ignored.
     *
     * @param text text
     * @return the code, or null if the text is not valid
     */

    static BigInteger parseText(String text)
    {
        String digits = text.toUpperCase().replace(" ", "").replace("-", "");

        if (digits.length() < 2)
            return null;

        BigInteger code = BigInteger.ZERO;

        for (int i = 0; i < digits.length(); i++)
        {
            if (DIGITS.indexOf(digits.charAt(i)) < 0)
                return null;

            if (i < digits.length() - 1)
                code = code.multiply(RADIX).add(BigInteger.valueOf(DIGITS.indexOf(digits.charAt(i))));
        }

        String body = digits.substring(0, digits.length() - 1);

        if (DIGITS.charAt(checkDigit(body)) != digits.charAt(digits.length() - 1))
            return null;

        return code;
    }

    /**
     * Decode a Type 2 key: its decimal digits, ignoring spaces and dashes.
     *
     * @param text text
     * @return the code; zero, which is no valid key, if the text is not
     *         of that form
     */

    static BigInteger parseKeyText(String text)
    {
        String digits = text.replace(" ", "").replace("-", "");

        for (int i = 0; i < digits.length(); i++)
        {
            if (!Character.isDigit(digits.charAt(i)))
                return BigInteger.ZERO;
        }

        return digits.length() == 0 ? BigInteger.ZERO : new BigInteger(digits);
    }

    /**
     * Scramble a code for storage: the code followed by check bits.
     *
     * @param code non-negative code
     * @return scrambled code
     */

    static BigInteger scramble(BigInteger code)
    {
        return code.shiftLeft(CHECK_BITS).add(BigInteger.valueOf(checkBits(code)));
    }

    /**
     * Undo scramble().
     *
     * @param n scrambled code
     * @return the code, or null if n is not of the scrambled form
     */

    static BigInteger unscramble(BigInteger n)
    {
        if (n.signum() < 0)
            return null;

        BigInteger code = n.shiftRight(CHECK_BITS);

        if (code.compareTo(SCRAMBLE_R) >= 0 || (n.intValue() & 0xffff) != checkBits(code))
            return null;

        return code;
    }

    /**
     * Checksum of a user and company name.
     *
     * @param s the names
     * @return checksum, from 0 to USER_BASE - 1
     */

    static int checksum(String s)
    {
        long h = 0;

        for (int i = 0; i < s.length(); i++)
            h = (h * 31 + s.charAt(i)) % USER_BASE.longValue();

        return (int)h;
    }

    private static int checkDigit(String digits)
    {
        int sum = 0;

        for (int i = 0; i < digits.length(); i++)
            sum += (i % 2 == 0 ? 3 : 7) * DIGITS.indexOf(digits.charAt(i));

        return sum % DIGITS.length();
    }

    private static int checkBits(BigInteger code)
    {
        return code.mod(USER_BASE).intValue() ^ 0x5A5A;
    }
}
