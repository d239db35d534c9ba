package app.modbus.error;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * Class loader that adds jars and native libraries from given folders
 * to those of the program.
 */
public final class NativeLibraryClassLoader extends URLClassLoader
{
    private final String libDir;
    private final List libNames;

    private NativeLibraryClassLoader(URL[] urls, String libDir, List libNames)
    {
        super(urls, NativeLibraryClassLoader.class.getClassLoader());
        this.libDir = libDir;
        this.libNames = libNames;
    }

    /**
     * Creates a loader for the named jars and native libraries.
     *
     * @param jarDir
     *            folder of the jars
     * @param jarNames
     *            file names of the jars
     * @param libDir
     *            folder of the native libraries
     * @param libNames
     *            file names of the native libraries
     * @return the class loader
     */
    public static ClassLoader create(String jarDir, List jarNames, String libDir, List libNames)
    {
        URL[] urls = new URL[jarNames.size()];
        for (int i = 0; i < urls.length; i++)
        {
            try
            {
                urls[i] = new File(jarDir, (String) jarNames.get(i)).toURI().toURL();
            }
            catch (MalformedURLException e)
            {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        return new NativeLibraryClassLoader(urls, libDir, libNames);
    }

    protected String findLibrary(String libname)
    {
        String fileName = System.mapLibraryName(libname);
        if (libNames.contains(fileName))
            return new File(libDir, fileName).getAbsolutePath();
        return super.findLibrary(libname);
    }
}
