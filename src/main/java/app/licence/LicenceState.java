/*
 * Holds the registration state that the licence pages and listeners share: the current LicenceKey,
 * the registered and typed-in names, the product and version, and the clock values that a key's
 * clock must lie near. The constructor samples the clock and the Java, OS and vendor properties.
 * buildRequestCode packs these with the typed names into an "ab" text code. updateStatus maps the
 * licence to a status number, and activateLicence installs a locally built licence that is marked
 * expired.
 */
package app.licence;

import java.math.BigInteger;

/**
 * Class to encapsulate common licence-related state.
 */

class LicenceState
{
    /**
     * Current licence; null means none, which updateStatus turns into status 0.
     */
    public LicenceKey licence;
    public String registeredUser;
    public String registeredCompany;
    /**
     * Names typed on the pages; they become registeredUser and registeredCompany only when a key
     * is accepted or activateLicence copies them.
     */
    public String enteredUser;
    public String enteredCompany;
    public int product;
    public int version;
    /**
     * Seconds since the epoch modulo 67, so 0 to 66. The listeners overwrite it with an accepted
     * key's clock, while initialClock and baseClock keep the constructor's value, so
     * LicenceKey.matches still accepts keys built from the original seed.
     */
    public int clockSeed;
    int initialClock;
    int baseClock;
    /**
     * Status values set by updateStatus and activateLicence: 0 no licence, 2 valid, 3 expired, 4
     * revoked, 5 locked.
     */
    public int status;
    private int javaVersion;
    private int osCode;
    private int vendorCode;

    /**
     * Constructor.
     *
     * @param product product ID
     * @param version product version
     */

    public LicenceState(int product, int version)
    {
        // Same ranges that LicenceKey asserts, so a state's product and version can be compared
        // directly with a key's in LicenceKey.matches.
        assert ((product > 0) && (product < 50)) : product;
        assert ((version > 0) && (version < 10)) : version;

        // Empty strings rather than null, so the equals calls in activateLicence and the checksum
        // over user plus company work before anything is typed.
        registeredUser = "";
        registeredCompany = "";
        enteredUser = "";
        enteredCompany = "";
        licence = null;
        status = 0;

        this.product = product;
        this.version = version;

        // Clock seed: current time in seconds, mod 67.

        clockSeed = (int)((System.currentTimeMillis() / 1000L) % 67L);
        // Example: at 1000 seconds, 1000 % 67 = 62, so all three clock fields start at 62.
        initialClock = clockSeed;
        baseClock = clockSeed;

        // Work out the Java version.

        String javaVersionString = System.getProperty("java.specification.version");

        if (javaVersionString != null)
        {
            javaVersionString = javaVersionString.trim();

            // "1.7" and "7" both map to 7, which covers both naming schemes; any other value,
            // including a missing property, gives 0.
            if (javaVersionString.startsWith("1.7") || javaVersionString.startsWith("7"))
                javaVersion = 7;
            else if (javaVersionString.startsWith("1.6") || javaVersionString.startsWith("6"))
                javaVersion = 6;
            else if (javaVersionString.startsWith("1.5") || javaVersionString.startsWith("5"))
                javaVersion = 5;
            else
                javaVersion = 0;
        }
        else
        {
            javaVersion = 0;
        }

        // Work out the OS type.

        String osName = System.getProperty("os.name");

        // The specific Windows names are tested before the plain "Windows" check, otherwise every
        // Windows system would get 2.
        if (osName.indexOf("Linux") != -1)
            osCode = 1;
        else if (osName.indexOf("Solaris") != -1)
            osCode = 3;
        else if (osName.indexOf("SunOS") != -1)
            osCode = 4;
        else if (osName.indexOf("Mac") != -1)
            osCode = 5;
        else if (osName.indexOf("AIX") != -1)
            osCode = 6;
        else if (osName.indexOf("FreeBSD") != -1)
            osCode = 7;
        else if (osName.indexOf("Windows 2000") != -1)
            osCode = 8;
        else if (osName.indexOf("Windows 95") != -1)
            osCode = 9;
        else if (osName.indexOf("Windows 98") != -1)
            osCode = 10;
        else if (osName.indexOf("Windows NT") != -1)
            osCode = 11;
        else if (osName.indexOf("Windows XP") != -1)
            osCode = 12;
        else if (osName.indexOf("HP UX") != -1)
            osCode = 13;
        else if (osName.indexOf("Windows Vista") != -1)
            osCode = 14;
        else if (osName.indexOf("Windows Me") != -1)
            osCode = 15;
        else if (osName.indexOf("Windows 2003") != -1)
            osCode = 16;
        else if (osName.indexOf("Windows 2008") != -1)
            osCode = 17;
        else if (osName.indexOf("Windows") != -1)
            osCode = 2;
        else
            osCode = 0;

        // Work out the JVM vendor.

        String vendor = System.getProperty("java.vendor");

        // Vendor code is 1 to 3 for the names matched and 0 for any other vendor.
        if (vendor.indexOf("Sun") != -1)
            vendorCode = 1;
        else if (vendor.indexOf("IBM") != -1)
            vendorCode = 2;
        else if (vendor.indexOf("Apple") != -1)
            vendorCode = 3;
        else
            vendorCode = 0;
    }

    /**
     * Build the request code.
     *
     * @param previousState previous state, or null
     * @return request code
     */

    final String buildRequestCode(LicenceState previousState)
    {
        assert ((product > 0) && (product < 50)) : product;
        assert ((version > 0) && (version < 10)) : version;

        int clock = clockSeed;
        int prevVariant = 0;
        int prevVersion = 0;

        // With a previous state, its licence's variant and version become the highest digits of
        // the code; without one, both stay 0.
        if (previousState != null)
        {
            prevVariant = previousState.licence.variant;
            prevVersion = previousState.licence.version;
        }

        int userHash = Checksum.checksum(enteredUser+enteredCompany);

        // Built as a mixed-radix number, most significant field first: each step multiplies by the
        // next field's base and adds the field, so product ends up as the lowest digit and
        // prevVariant as the highest.
        BigInteger code = BigInteger.ZERO;
        int licenceVariant = licence == null ? 0 : licence.variant;

        code = code.multiply(Checksum.VARIANT_BASE);
        code = code.add(BigInteger.valueOf(prevVariant));
        code = code.multiply(Checksum.VERSION_BASE);
        code = code.add(BigInteger.valueOf(prevVersion));
        code = code.multiply(BigInteger.valueOf(10L));

        // Fixed extra digit.

        code = code.add(BigInteger.valueOf(4L));

        code = code.multiply(Checksum.BASE_N);
        // status is 0, 2, 3, 4 or 5, so the request code carries whatever updateStatus or
        // activateLicence last set.
        code = code.add(BigInteger.valueOf(status));
        code = code.multiply(Checksum.VARIANT_BASE);
        code = code.add(BigInteger.valueOf(licenceVariant));
        code = code.multiply(Checksum.BASE_B);
        code = code.add(BigInteger.valueOf(vendorCode));
        code = code.multiply(Checksum.BASE_C);
        code = code.add(BigInteger.valueOf(osCode));
        code = code.multiply(Checksum.BASE_D);
        code = code.add(BigInteger.valueOf(javaVersion));
        code = code.multiply(Checksum.USER_BASE);
        code = code.add(BigInteger.valueOf(userHash));
        code = code.multiply(Checksum.CLOCK_BASE);
        code = code.add(BigInteger.valueOf(clock));
        code = code.multiply(Checksum.VERSION_BASE);
        code = code.add(BigInteger.valueOf(version));
        code = code.multiply(Checksum.PRODUCT_BASE);
        code = code.add(BigInteger.valueOf(product));

        // The "ab" prefix differs from the "aa" that LicenceKey.encode and parse use for Type 1
        // keys; the rest comes from Checksum.toText.
        String requestCode = "ab" + Checksum.toText(code);
        return requestCode;
    }

    /**
     * Set state.status according to state.licence.
     */

    final void updateStatus()
    {
        // Revoked and locked are tested before isExpired, so a locked key (expiry code 37, a day
        // long past) gets 5 rather than 3; isExpired itself returns false for revoked keys.
        if (licence == null)
        {
            status = 0;     // no licence
        }
        else if (licence.isRevoked())
        {
            status = 4;     // revoked
        }
        else if (licence.isLocked())
        {
            status = 5;     // locked
        }
        else if (licence.isExpired())
        {
            status = 3;     // expired
        }
        else
        {
            // Status 2 is reached only with a non-null licence, which the listeners rely on when
            // they read licence.expiryDay.
            status = 2;     // valid
        }
    }

    /**
     * Activate the current licence.
     *
     * @param previousState previous state
     */

    final void activateLicence(LicenceState previousState)
    {
        // Variant falls back from this licence to the previous state's licence and finally to 1.
        // For example, with no current licence and a previous variant of 0, the result is 1.
        int licenceVariant = licence == null ? 0 : licence.variant;

        if (licenceVariant == 0)
            licenceVariant = previousState.licence == null ? 0 : previousState.licence.variant;

        if (licenceVariant == 0)
            licenceVariant = 1;

        // If either registered name is missing, both are replaced by the typed-in pair so the two
        // stay matched; any that is still empty becomes "None".
        if (registeredUser.equals("") || registeredCompany.equals(""))
        {
            registeredUser = enteredUser;
            registeredCompany = enteredCompany;
        }

        if (registeredUser.equals(""))
            registeredUser = "None";

        if (registeredCompany.equals(""))
            registeredCompany = "None";

        // Expiry code 39 makes isExpired return true, so status 3 is set directly here without
        // calling updateStatus; reserved 0 means hasFlag is false.
        licence = new LicenceKey(
            product,
            version,
            clockSeed,
            Checksum.checksum(registeredUser+registeredCompany),
            39,
            licenceVariant,
            0);
        status = 3;
    }
}
