package app.licence;

/**
 * Runnable that calls Registration.promptFullRegistration().
 */

final class DeferredCall
    implements Runnable
{
    /**
     * Holds the arguments of Registration.promptFullRegistration so that the call can be passed
     * around as a Runnable and made later with the same values.
     */
    private int firstValue;
    private int secondValue;
    private String text;
    private Callback callback;

    /**
     * Constructor.
     *
     * @param firstValue first integer value
     * @param secondValue second integer value
     * @param text string
     * @param callback callback object
     */

    DeferredCall(int firstValue, int secondValue, String text, Callback callback)
    {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.text = text;
        this.callback = callback;
    }

    /**
     * Run the call.
     */

    public final void run()
    {
        Registration.promptFullRegistration(firstValue, secondValue, text, callback);
    }
}
