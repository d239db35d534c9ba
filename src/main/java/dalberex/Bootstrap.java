/*
 * Starts the program through a NativeLibraryClassLoader. On Windows without javax.comm.CommPort,
 * it adds comm.jar and win32com.dll and initializes Win32Driver. It then calls
 * ProductResources.main reflectively with the same arguments.
 */
package dalberex;

import app.modbus.error.ClassAvailability;
import app.modbus.error.NativeLibraryClassLoader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
* Loads the Communications API on Windows when it is not already
* available, then calls the entry class through the resulting
* class loader.
*/
class Bootstrap
{
  public static void main(String argv[])
  {
	ClassLoader cl;
	List jnames = new ArrayList();
	List dnames = new ArrayList();
	boolean winloadcom = false;

	// Elsewhere, or when the class already resolves, both lists stay empty and no driver is
	// initialized.
	if (System.getProperty("os.name").contains("Windows")
		&& !ClassAvailability.isAvailable(
			"javax.comm.CommPort") )
	{
		winloadcom = true;
		jnames.add("comm.jar");
		dnames.add("win32com.dll");
	}
	cl = NativeLibraryClassLoader.create("xresource/lib/comm", jnames,
		"xresource/lib/comm", dnames);
	if (winloadcom)
	try {
		// The driver is loaded through cl so it comes from the added jar. Any failure stops
		// startup before the entry class runs.
		Class class1 = cl.loadClass("com.sun.comm.Win32Driver");
		Object win32driver = class1.newInstance();
		Method initialize = class1.getMethod("initialize", new Class[0]);
		initialize.invoke(win32driver, new Object[0] );
        }
        catch (Exception e) {
		throw new RuntimeException("Can't load Communications API",
			e);
        }

	try {
		// Loading through cl lets the entry see the classes this loader supplies.
		Class entry = cl.loadClass("dalberex.ProductResources");
		Method method = entry.getMethod("main", new Class[] { String[].class });
		method.invoke( null, new Object[] { argv } );
	}
	catch (Exception e) {
		throw new RuntimeException("Can't call dalberex.ProductResources"
			+ ".main", e);
	}
  }
}
