package app.calc;

/**
 * A node of a parsed statement.
 */
public interface Expression {
    /**
     * Evaluates the node.
     *
     * @param value the value on the left of the node's operator, or null
     * @return the result, or null for no result
     */
    Number evaluate(Number value);

    /** @return the truth of a condition node */
    boolean test();
}
