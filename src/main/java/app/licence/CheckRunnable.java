package app.licence;

/**
 * Runnable that calls Registration.checkLicence().
 */

final class CheckRunnable
    implements Runnable
{
    private int product;
    private int productVersion;
    private String appName;
    private Callback callback;

    /**
     * Constructor.
     *
     * @param product product ID
     * @param productVersion product version
     * @param appName application name
     * @param callback callback object
     */

    CheckRunnable(int product, int productVersion, String appName, Callback callback)
    {
        this.product = product;
        this.productVersion = productVersion;
        this.appName = appName;
        this.callback = callback;
    }

    /**
     * Run the check.
     */

    public final void run()
    {
        Registration.checkLicence(product, productVersion, appName, callback);
    }
}
