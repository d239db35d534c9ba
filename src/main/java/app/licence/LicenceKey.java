package app.licence;

import java.math.BigInteger;

/**
 * Licence key decoder.
 *
 * Special expiry codes: 31 revoked, 37 locked, 39 expired.
 */

class LicenceKey
{
    public final int product;
    public final int version;
    public final int clock;
    public final int userHash;
    public final int expiryDay;
    public final int variant;
    /**
     * The reserved value is not compared by equals, so keys that differ only here are equal.
     * hasFlag reports it.
     */
    private int reserved;

    /**
     * Constructor.
     *
     * @param product product ID
     * @param version product version
     * @param clock clock seed
     * @param userHash hash of user name and company
     * @param expiryDay expiry day (days since 1 Jan 1970), or special code
     * @param variant product variant
     * @param reserved reserved flags
     */

    LicenceKey(int product, int version, int clock, int userHash, int expiryDay, int variant, int reserved)
    {
        // These are the same product and version ranges that LicenceState asserts. toBigInteger
        // checks them again before encoding.
        assert ((product > 0) && (product < 50)) : product;
        assert ((version > 0) && (version < 10)) : version;

        this.product = product;
        this.version = version;
        this.clock = clock;
        this.userHash = userHash;
        this.expiryDay = expiryDay;
        this.variant = variant;
        this.reserved = reserved;
    }

    /**
     * Decode a Type 1 key.
     *
     * @param code key code
     * @return LicenceKey instance
     */

    private static LicenceKey decodeType1(BigInteger code)
    {
        // Fields are read least significant first: expiry, user hash, clock, product, a base-10
        // type digit, version, reserved, variant. This is the reverse of the order toBigInteger
        // writes them.
        int expiryDay = code.mod(Checksum.EXPIRY_BASE).intValue();
        int userHash = code.divide(Checksum.EXPIRY_BASE).mod(Checksum.USER_BASE).intValue();
        int clock = code.divide(Checksum.EXPIRY_BASE).divide(Checksum.USER_BASE).mod(Checksum.CLOCK_BASE).intValue();
        int product = code.divide(Checksum.EXPIRY_BASE).divide(Checksum.USER_BASE).divide(Checksum.CLOCK_BASE).mod(Checksum.PRODUCT_BASE).intValue();
        int type = code.divide(Checksum.EXPIRY_BASE).divide(Checksum.USER_BASE).divide(Checksum.CLOCK_BASE).divide(Checksum.PRODUCT_BASE).mod(BigInteger.valueOf(10L)).intValue();
        int version = code.divide(Checksum.EXPIRY_BASE).divide(Checksum.USER_BASE).divide(Checksum.CLOCK_BASE).divide(Checksum.PRODUCT_BASE).divide(BigInteger.valueOf(10L)).mod(Checksum.VERSION_BASE).intValue();

        int reserved =
            code.divide(Checksum.EXPIRY_BASE).divide(Checksum.USER_BASE).divide(Checksum.CLOCK_BASE).divide(Checksum.PRODUCT_BASE).divide(BigInteger.valueOf(10L)).divide(Checksum.VERSION_BASE).mod(Checksum.RESERVED_BASE).intValue();

        int variant =
            code.divide(Checksum.EXPIRY_BASE).divide(Checksum.USER_BASE).divide(Checksum.CLOCK_BASE).divide(Checksum.PRODUCT_BASE).divide(BigInteger.valueOf(10L)).divide(Checksum.VERSION_BASE).divide(Checksum.RESERVED_BASE).mod(Checksum.VARIANT_BASE).intValue();

        BigInteger remaining =
            code.divide(Checksum.EXPIRY_BASE).divide(Checksum.USER_BASE).divide(Checksum.CLOCK_BASE).divide(Checksum.PRODUCT_BASE).divide(BigInteger.valueOf(10L)).divide(Checksum.VERSION_BASE).divide(Checksum.RESERVED_BASE).divide(Checksum.VARIANT_BASE);

        // A Type 1 key must carry type digit 3, and nothing may remain above the variant field.
        boolean valid = (type == 3) && (remaining.intValue() == 0);

        return (valid) ? new LicenceKey(product, version, clock, userHash, expiryDay, variant, reserved) : null;
    }

    /**
     * Decode a Type 2 key.
     *
     * @param code key code
     * @return LicenceKey instance
     */

    private static LicenceKey decodeType2(BigInteger code)
    {
        // Type 2 has no type digit. It stores the version minus one, uses its own variant base and
        // has a trailing field.
        int expiryDay = code.mod(Checksum.EXPIRY_BASE).intValue();
        int userHash = code.divide(Checksum.EXPIRY_BASE).mod(Checksum.USER_BASE).intValue();
        int clock = code.divide(Checksum.EXPIRY_BASE).divide(Checksum.USER_BASE).mod(Checksum.CLOCK_BASE).intValue();
        int product = code.divide(Checksum.EXPIRY_BASE).divide(Checksum.USER_BASE).divide(Checksum.CLOCK_BASE).mod(Checksum.PRODUCT_BASE).intValue();
        // A stored 0 decodes as version 1.
        int version = code.divide(Checksum.EXPIRY_BASE).divide(Checksum.USER_BASE).divide(Checksum.CLOCK_BASE).divide(Checksum.PRODUCT_BASE).mod(Checksum.VERSION_BASE).intValue()+1;

        int reserved =
            code.divide(Checksum.EXPIRY_BASE).divide(Checksum.USER_BASE).divide(Checksum.CLOCK_BASE).divide(Checksum.PRODUCT_BASE).divide(Checksum.VERSION_BASE).mod(Checksum.RESERVED_BASE).intValue();

        int variant =
            code.divide(Checksum.EXPIRY_BASE).divide(Checksum.USER_BASE).divide(Checksum.CLOCK_BASE).divide(Checksum.PRODUCT_BASE).divide(Checksum.VERSION_BASE).divide(Checksum.RESERVED_BASE).mod(Checksum.VARIANT_BASE_TWO).intValue();

        int tail =
            code.divide(Checksum.EXPIRY_BASE).divide(Checksum.USER_BASE).divide(Checksum.CLOCK_BASE).divide(Checksum.PRODUCT_BASE).divide(Checksum.VERSION_BASE).divide(Checksum.RESERVED_BASE).divide(Checksum.VARIANT_BASE_TWO).mod(Checksum.TAIL_BASE).intValue();

        BigInteger remaining =
            code.divide(Checksum.EXPIRY_BASE).divide(Checksum.USER_BASE).divide(Checksum.CLOCK_BASE).divide(Checksum.PRODUCT_BASE).divide(Checksum.VERSION_BASE).divide(Checksum.RESERVED_BASE).divide(Checksum.VARIANT_BASE_TWO).divide(Checksum.TAIL_BASE);

        // A Type 2 key is accepted when nothing remains above the tail field and the product is
        // non-zero.
        boolean valid = (remaining.intValue() == 0) && (product > 0);

        return (valid) ? new LicenceKey(product, version, clock, userHash, expiryDay, variant, reserved) : null;
    }

    /**
     * Parse a key string - this works with either a Type 1
     * key (prefixed "aa") or a Type 2 key.
     *
     * @param keyStr key text
     * @return LicenceKey instance, or null if invalid
     */

    public static LicenceKey parse(String keyStr)
    {
        // The 'aa' prefix selects Type 1. encode writes this prefix, so its output parses back
        // here.
        if (keyStr.startsWith("aa"))
        {
            BigInteger code = Checksum.parseText(keyStr.substring(2));

            // Text that parseText cannot read gives null rather than a key.
            if (code == null)
                return null;
            else
                return LicenceKey.decodeType1(code);
        }
        else
        {
            BigInteger code = Checksum.parseKeyText(keyStr);
            return LicenceKey.decodeType2(code);
        }
    }

    /**
     * Get the code as a BigInteger.
     *
     * @return BigInteger
     */

    private BigInteger toBigInteger()
    {
        assert ((product > 0) && (product < 50)) : product;
        assert ((version > 0) && (version < 10)) : version;

        BigInteger code = BigInteger.ZERO;

        // Values are written most significant first, so the variant ends up highest and the expiry
        // day lowest. Each value must be below its base, or it spills into the next field.
        code = code.multiply(Checksum.VARIANT_BASE);
        code = code.add(BigInteger.valueOf(variant));
        code = code.multiply(Checksum.RESERVED_BASE);
        code = code.add(BigInteger.valueOf(reserved));
        code = code.multiply(Checksum.VERSION_BASE);
        code = code.add(BigInteger.valueOf(version));
        code = code.multiply(BigInteger.valueOf(10L));
        // Type digit 3, which decodeType1 requires.
        code = code.add(BigInteger.valueOf(3L));

        code = code.multiply(Checksum.PRODUCT_BASE);
        code = code.add(BigInteger.valueOf(product));
        code = code.multiply(Checksum.CLOCK_BASE);
        code = code.add(BigInteger.valueOf(clock));
        code = code.multiply(Checksum.USER_BASE);
        code = code.add(BigInteger.valueOf(userHash));
        code = code.multiply(Checksum.EXPIRY_BASE);
        code = code.add(BigInteger.valueOf(expiryDay));

        return code;
    }

    /**
     * Encode the licence key in text form.
     *
     * @return text
     */

    final String encode()
    {
        BigInteger code = toBigInteger();
        String licenceCode = "aa" + Checksum.toText(code);
        return licenceCode;
    }

    /**
     * Encode the licence key in byte array form.
     *
     * @return encoded key
     */

    final byte[] toBytes()
    {
        BigInteger n = toBigInteger();

        // Two rounds of multiplying by Q modulo R, then scramble. fromBytes takes the unscrambled
        // value through two matching rounds with S on the same modulus.
        n = n.multiply(Checksum.SCRAMBLE_Q);
        n = n.mod(Checksum.SCRAMBLE_R);
        n = n.multiply(Checksum.SCRAMBLE_Q);
        n = n.mod(Checksum.SCRAMBLE_R);

        n = Checksum.scramble(n);

        return n.toByteArray();
    }

    /**
     * Decode the licence key from byte array form.
     *
     * @param bytes byte array
     * @return LicenceKey instance, or null if invalid
     */

    public static LicenceKey fromBytes(byte[] bytes)
    {
        BigInteger n = new BigInteger(bytes);
        BigInteger t;

        // A non-null result from unscramble selects the Type 1 byte form. Otherwise the raw bytes
        // are read as the Type 2 form.
        t = Checksum.unscramble(n);

        if (t != null)
        {
            t = t.multiply(Checksum.SCRAMBLE_S);
            t = t.mod(Checksum.SCRAMBLE_R);
            t = t.multiply(Checksum.SCRAMBLE_S);
            t = t.mod(Checksum.SCRAMBLE_R);

            return LicenceKey.decodeType1(t);
        }
        else
        {
            n = new BigInteger(bytes);
            n = n.multiply(Checksum.SCRAMBLE_P);
            n = n.mod(Checksum.SCRAMBLE_O);
            n = n.multiply(Checksum.SCRAMBLE_P);
            n = n.mod(Checksum.SCRAMBLE_O);

            n = n.divide(Checksum.SCRAMBLE_M);

            return LicenceKey.decodeType2(n);
        }
    }

    /**
     * Check whether this key is valid in the given context.
     *
     * @param state registration state
     * @param user user name
     * @param company company name
     * @return validity flag
     */

    final boolean matches(LicenceState state, String user, String company)
    {
        // Product, version and user hash must all match. The clock then only needs to be within 2
        // of one of the three state clocks; for example, key clock 10 matches a clock from 8 to
        // 12.
        if (product != state.product)
            return false;

        if (version != state.version)
            return false;

        // The hash covers user and company joined with no separator.
        if (userHash != Checksum.checksum(user+company))
            return false;

        boolean checkClock = Math.abs(clock-state.clockSeed) <= 2;
        boolean checkInitialClock = Math.abs(clock-state.initialClock) <= 2;
        boolean checkCurrentClock = Math.abs(clock-state.baseClock) <= 2;

        if (!checkClock && !checkInitialClock && !checkCurrentClock)
            return false;

        return true;
    }

    /**
     * Check if the licence has expired.
     *
     * @return expiry flag
     */

    final boolean isExpired()
    {
        // A revoked key is never reported as expired, so callers test isRevoked first.
        if (isRevoked())
            return false;

        if (expiryDay == 39)
            return true;

        // For example, expiryDay 100 gives daysLeft 1 on day 100 and 0 on day 101, and both are
        // still valid. On day 102 daysLeft is -1 and the key is expired.
        if (daysLeft() < 0)
            return true;

        return false;
    }

    /**
     * Check if the licence has been revoked.
     *
     * @return revoked flag
     */

    final boolean isRevoked()
    {
        if (expiryDay == 31)
            return true;
        else
            return false;
    }

    /**
     * Check if the product is locked.
     *
     * @return locked flag
     */

    final boolean isLocked()
    {
        if (expiryDay == 37)
            return true;
        else
            return false;
    }

    /**
     * Check if the reserved field is non-zero.
     *
     * @return flag
     */

    final boolean hasFlag()
    {
        return reserved != 0;
    }

    /**
     * Work out how many days the licence has left.
     *
     * @return days left
     */

    final int daysLeft()
    {
        // Whole days since 1 Jan 1970 UTC, at 86400000 ms per day.
        int todayDay = (int)(System.currentTimeMillis() / 86400000L);
        // The +1 counts the expiry day itself as a day left.
        int daysLeft = expiryDay-todayDay+1;
        return daysLeft;
    }

    /**
     * Check if the licence is revoked, locked, expired, or expires
     * within 30 days (or expired less than 730 days ago).
     *
     * @return flag
     */

    final boolean needsAttention()
    {
        if (isRevoked())
            return true;

        if (isLocked())
            return true;

        // Code 39 is tested before dates, so it is flagged whatever daysLeft gives.
        if (expiryDay == 39)
            return true;

        int daysLeft = daysLeft();

        // A key needs attention if it expires in under 30 days or lapsed less than 730 days ago.
        // Older lapses do not.
        if (daysLeft < 30 && daysLeft > -730)
            return true;
        else
            return false;
    }

    /**
     * Check if two licence keys are identical.
     *
     * @param o LicenceKey object
     * @return equality flag
     */

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof LicenceKey))
            return false;

        LicenceKey that = (LicenceKey)o;

        if (that.product != product)
            return false;

        if (that.version != version)
            return false;

        if (that.clock != clock)
            return false;

        if (that.userHash != userHash)
            return false;

        if (that.expiryDay != expiryDay)
            return false;

        if (that.variant != variant)
            return false;

        return true;
    }
}
