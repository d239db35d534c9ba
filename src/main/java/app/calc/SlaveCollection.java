/*
 * Marks a source of slave data without adding any members.
 */
package app.calc;

public interface SlaveCollection extends DataSource {
}
