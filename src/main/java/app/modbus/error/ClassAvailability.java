package app.modbus.error;

/**
 * Tells whether an optional class can be loaded.
 */
public final class ClassAvailability
{
    private ClassAvailability()
    {
    }

    /**
     * @param className
     *            fully qualified class name
     * @return true if the class can be loaded
     */
    public static boolean isAvailable(String className)
    {
        try
        {
            Class.forName(className, false, ClassAvailability.class.getClassLoader());
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
        catch (LinkageError e)
        {
            return false;
        }
    }
}
