/*
 * Drives the run cycle from the Run Slave Simulation toggle and tests the statement language on
 * its own. Setup opens the main window once and adds slave 1. The registers added by register() go
 * into CycleControl and stay there for the rest of the class, so each test uses its own addresses
 * (10 to 14 and 20). Statements that have no register references are evaluated directly through
 * eval(), without the cycle.
 */
package app.calc;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.boot.BehindCheck;
import app.convert.CycleException;
import app.convert.ExpressionException;
import app.expr.ExpressionDefaults;
import app.licence.LicenceFlowTest;
import app.ui.AppState;
import app.ui.FrontEnd;
import app.ui.InputValidator;

/**
 * The run cycle started by the Run Slave Simulation toggle, and the rules
 * of the statement language it evaluates.
 */
class RunCycleTest
{
    static FrontEnd frame;
    static AbstractButton run;

    @BeforeAll
    static void slaveOne() throws Exception
    {
        // Every test here needs the window's run toggle and slave 1. Slave 1 is added on the event
        // thread, because it changes Swing state.
        frame = BehindCheck.open();
        run = LicenceFlowTest.button(frame.getContentPane(), "Run Slave Simulation");
        SwingUtilities.invokeAndWait(() -> AppState.getEventRegistry().addSlave((short) 1, false));
        // Sets a short run interval so the counter can reach 5 well within waitFor's limit.
        AppState.getConfigStore().setRunInterval(0.02);
    }

    /** Adds a register of slave 1 with a statement, as Add Register does. */
    static Register register(int address, String type, double value, String statement) throws Exception
    {
        Register reg = new Register();
        reg.setAddress(address);
        reg.setType(type);
        reg.setValue(value);
        reg.setSlaveId((short) 1);
        // The Runnable cannot throw checked exceptions, so a parse failure is wrapped.
        // invokeAndWait then reports it to the test as an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                InputValidator.applyStatement(statement, AppState.getStatusBar(), (short) 1, reg);
                CycleControl.addRegisters(new Register[] {reg});
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        return reg;
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception
    {
        // Polls up to 200 times at 20 ms, about 4 s. The empty invokeAndWait then drains the event
        // queue, so any update that is still queued lands before the final check.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(20);
        SwingUtilities.invokeAndWait(() -> {});
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void runChangesValuesByTheirStatementsUntilAStatementFails() throws Exception
    {
        // Counter adds one to itself each cycle. The three registers after it derive their values
        // from address 10.
        Register counter = register(10, "int16", 0, "$10 + 1");
        Register twice = register(11, "int32", 0, "$10 * 2");
        Register half = register(12, "float32", 0, "$10 / 2.0");
        Register capped = register(13, "float64", 0, "if($10 < 3, $10, 0 - 1)");

        SwingUtilities.invokeAndWait(run::doClick);
        waitFor(() -> counter.getValue() >= 5);
        SwingUtilities.invokeAndWait(run::doClick);
        // Stopping is complete only when the notifier reports no running slaves and the toggle is
        // enabled again. Before that, a cycle could still change the counter.
        waitFor(() -> !AppState.getNotifier().isRunningSlaves() && run.isEnabled());
        double stopped = counter.getValue();
        Thread.sleep(100);
        assertEquals(stopped, counter.getValue(), "no change once stopped");
        // Twice must equal double the final counter. That means register 11 reads the value
        // register 10 took in the same cycle. For example, a stopped counter of 6 gives 12 and
        // 3.0.
        assertEquals(2 * stopped, twice.getValue());
        assertEquals(stopped / 2, half.getValue());
        // The counter is at least 5 here, so $10 < 3 is false and the else branch gives 0 - 1 =
        // -1.
        assertEquals(-1.0, capped.getValue());

        // Integer division by zero makes the next run stop itself. It deselects the toggle and
        // puts the failing slave and register in the status bar.
        register(14, "int16", 0, "$10 / 0");
        SwingUtilities.invokeAndWait(run::doClick);
        waitFor(() -> !AppState.getNotifier().isRunningSlaves() && !run.isSelected());
        // The status bar's first child is taken to be the label that shows the message.
        String status = ((JLabel) ((Container) AppState.getStatusBar()).getComponent(0)).getText();
        assertTrue(status.contains("Slave [1]: Statement of register [14]") && status.contains("by zero"), status);
        assertTrue(run.isEnabled());
    }

    static Number eval(String statement) throws Exception
    {
        // Slave 1 is passed so that a reference such as $10 resolves within slave 1.
        return ExpressionDefaults.parseStatement(statement, false, (short) 1).evaluate(null);
    }

    @Test
    void operatorsFollowPrecedenceAndKeepIntegersInteger() throws Exception
    {
        assertEquals(14L, eval("2 + 3 * 4"));
        assertEquals(20L, eval("(2 + 3) * 4"));
        assertEquals(5L, eval("10 - 2 - 3"));
        // Shift binds tighter than OR: 1 << 4 = 16, and 16 | 3 = 19.
        assertEquals(19L, eval("1 << 4 | 3"));
        assertEquals(2L, eval("6 & 3"));
        assertEquals(5L, eval("6 ^ 3"));
        assertEquals(-1L, eval("~0"));
        // Integer division truncates toward zero, so -7 / 2 gives -3, not -4. One float operand
        // makes the result a Double, as in 7.0 / 2 = 3.5.
        assertEquals(-3L, eval("-7 / 2"));
        assertEquals(1L, eval("7 % 3"));
        assertEquals(4L, eval("2 - -2"));
        assertEquals(3.5, eval("7.0 / 2"));
        assertEquals(1.5e3, eval("1.5e3"));
    }

    @Test
    void referencesAndConditionsResolveWhenEvaluated() throws Exception
    {
        Register reg = register(20, "int16", 7, "");
        // A plain reference yields a value boxed to the register's type: a Short for int16 here,
        // and an Integer once the type is int32.
        assertEquals((short) 7, eval("$1$20"));
        assertEquals(8L, eval("$1$20 + 1"));
        assertEquals(1L, eval("if($1$20 < 10, 1, 2)"));
        assertEquals(2L, eval("if(!($1$20 < 10), 1, 2)"));
        assertEquals(1L, eval("if($1$20 < 1 || 0 < $1$20 && 1 < 2, 1)"));
        // An if without an else yields null when its condition is false.
        assertNull(eval("if(10 < $1$20, 1)"), "no else: no result");
        reg.setValue(70000);
        reg.setType("int32");
        assertEquals(70000, eval("$1$20"));

        // An unknown address fails only when the statement is evaluated, not when it is parsed,
        // and the message names the reference.
        Exception missing = assertThrows(IllegalStateException.class, () -> eval("$1$999"));
        assertTrue(missing.getMessage().contains("No register at address [$1$999]"), missing.getMessage());
    }

    @Test
    void syntaxErrorsAreRefusedAndBadResultsStopTheRegister() throws Exception
    {
        // Parsing refuses each of these. Note that 2 * -3 is refused, while 2 - -2 above is
        // accepted.
        for (String bad : new String[] {"1 +", "(1", "2 * -3", "$x", "if(1, 2)", "1 == 2", "@"})
            assertThrows(ExpressionException.class, () -> eval(bad), bad);
        assertNull(ExpressionDefaults.defaultExpression().evaluate(null));

        Register reg = new Register();
        reg.setType("int16");
        reg.setExpression(ExpressionDefaults.parseStatement("0.0 / 0", false, (short) 1));
        // A NaN or infinite result fails the register's evaluation with a CycleException that
        // names the value.
        assertTrue(assertThrows(CycleException.class, reg::evaluate).getMessage().contains("NaN"));
        reg.setExpression(ExpressionDefaults.parseStatement("1 / 0.0", false, (short) 1));
        assertTrue(assertThrows(CycleException.class, reg::evaluate).getMessage().contains("Infinity"));
        reg.setExpression(ExpressionDefaults.parseStatement("70000", false, (short) 1));
        reg.evaluate();
        // An int16 keeps the low 16 bits: 70000 - 65536 = 4464.
        assertEquals(4464.0, reg.getValue(), "an int16 keeps 16 bits");
    }
}
