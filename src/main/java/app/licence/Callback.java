package app.licence;

/**
 * Told the outcome of a licence check that passed.
 */

public interface Callback
{
    /**
     * The licence check has passed.
     *
     * @param fullLicence true for a full licence, false for an evaluation
     */

    void finish(boolean fullLicence);
}
