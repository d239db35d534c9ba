package app.expr;

import app.calc.BaseExpression;
import app.calc.Expression;
import app.convert.ConversionException;
import app.convert.ExpressionException;

/**
 * Turns the text of a statement into its tree of nodes.
 */
public final class ExpressionDefaults {

    private ExpressionDefaults() {
    }

    /**
     * Parses a statement. Register references are resolved each time the
     * tree is evaluated, so one tree serves every register and slave whose
     * statement has this text.
     *
     * @param text the statement
     * @param isProperty true for the statement of an environment property
     * @param slaveId the slave of the register the statement is for
     * @return the tree
     * @throws ConversionException if the statement is refused
     * @throws ExpressionException if the statement has a syntax error
     */
    public static Expression parseStatement(String text, boolean isProperty, short slaveId)
            throws ConversionException, ExpressionException {
        // A new parser is built on each call, so no parse state is carried from one statement to
        // the next.
        return new StatementParser(text).parse();
    }

    /**
     * @return the tree of a statement that could not be parsed: it gives no
     *         result, so the value stays as it is
     */
    public static Expression defaultExpression() {
        // A new node on each call, so no instance is shared between registers.
        return new BaseExpression();
    }
}
