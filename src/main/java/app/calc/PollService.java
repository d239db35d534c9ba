package app.calc;

import app.convert.ParseException;

/**
 * Checked by the run cycle before it refreshes the register table.
 */
final class PollService {
    private PollService() {
    }

    /**
     * @throws ParseException if no slave is selected, so there is no
     *         register table to refresh
     */
    static void poll() throws ParseException {
        SlaveSettings.requireSelectedId();
    }
}
