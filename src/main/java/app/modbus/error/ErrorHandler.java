package app.modbus.error;

/**
 * Mode handler that may be handed to a framer or a transaction; the
 * framers of this program take none.
 */
public interface ErrorHandler
{
}
