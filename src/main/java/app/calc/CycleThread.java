/*
 * Runs the periodic collection loop on its own thread. Each pass waits out the rest of the run
 * interval, marks the first pass, refreshes and evaluates registers and environments, and polls
 * and refreshes the front end when a cycle is due. An interrupt or CycleException ends the loop,
 * and every exit queues a DeferredSelectTask with the error text.
 */
package app.calc;

import app.convert.CycleException;
import app.convert.ParseException;
import app.ui.AppState;
import app.ui.DeferredSelectTask;
import app.ui.FrontEnd;
import app.validate.ShutdownHandler;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
* Collect cycle data thread.
*/
public class CycleThread extends Thread {
    
    private FrontEnd frame;
    private AppState context;
    private boolean failed = false;
    private String errorMessage = "";
    
    /**
     * The frame must be a FrontEnd, or the cast throws ClassCastException.
     */
    public CycleThread(JFrame frame, AppState context) {
        this.frame = (FrontEnd) frame;
        this.context = context;
        setUncaughtExceptionHandler(new ShutdownHandler(this.context));
    }

    @Override
    public String toString() { return "CycleThread"; }
    
    @Override
    public void run() {
        CycleControl.setCycleInterval(AppState.getConfigStore().getRunInterval());
        boolean collectFirstCycleResults = true;
        try {
            while(!interrupted()) {
                try {
                    long startTime = (long) CycleControl.getStartTime();
                    long endTime = System.currentTimeMillis();
                    long spanTime = endTime - startTime;
                    // Re-read each pass, so a changed interval applies next time; e.g. 1.0 gives
                    // 1000 ms, and with 300 ms spent the thread sleeps 700 ms.
                    long runInterval = (long) (AppState.getConfigStore().getRunInterval() * 1000.0);
                    long sleepTime = runInterval - spanTime;
                    if(sleepTime > 0) sleep(sleepTime);
                    // Only the first pass through the loop is flagged as the first cycle.
                    if(collectFirstCycleResults) {
                        CycleControl.setFirstCycle(collectFirstCycleResults);
                        collectFirstCycleResults = false;
                    }
                    else {
                        CycleControl.setFirstCycle(collectFirstCycleResults);
                    }
                    CycleControl.refreshRegisters();
                    DataControl.refreshEnvs();
                    CycleControl.evaluateRegisters();
                    DataControl.evaluateEnvs();
                    if(CycleControl.isCycleDue()) {
                        try {
                            // A ParseException from polling or the frame refresh is ignored, so
                            // the multi-sim refresh and the next pass still run.
                            PollService.poll();
                            frame.refreshRegisters();
                        }
                        catch(ParseException pe) { }
                        if(AppState.isModMultiSim()) FrontEnd.refreshSlaveTable();
                    }
                }
                catch(CycleException ce) {
                    String excptName = ce.getMessage();
                    if(excptName == null) errorMessage = "";
                    else errorMessage = excptName;
                    failed = true;
                    // Setting the interrupt flag ends the loop at the next interrupted() test;
                    // sleep clears the flag when it throws, hence the same step below.
                    currentThread().interrupt();
                }
                catch (InterruptedException ie) {
                    currentThread().interrupt();
                }
            }
        }
        finally {
            // Runs on every exit, including unchecked exceptions.
            if(failed) {
                assert !errorMessage.equals("");
            }
            SwingUtilities.invokeLater(new DeferredSelectTask(errorMessage, "runslaves", new Boolean(false), AppState.getNotifier(), context));
        }
    }

}
