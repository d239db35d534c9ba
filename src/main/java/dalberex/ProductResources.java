package dalberex;

import app.boot.Application;

import java.util.HashMap;
import java.util.ListResourceBundle;

/**
* The resources for products accessed by keys
*
*/
public class ProductResources extends ListResourceBundle
{
    /**
    * The Object Array
    *
    * Consists of version, program names and code,
    * location of the DTD, documentation and images,
    * and the names of the further resource bundles
    */
    private Object contents[][] = {
		{ "versionno", "2.01" },
		{ "fqprogname", "dalberex.DalbeRex" },
		{ "progname", "DalbeRex" },
		{ "progcode", "27" },
		{ "dtdpath", "resource/dalberex.dtd" },
		{ "dtdfile", "dalberex.dtd" },
		{ "docpath", "doc/" },
		{ "imagepath", "image/" },
		{ "guiresources", "resources.GuiResources" },
		{ "exresources", "resources.ExceptionResources" }
    };

    /**
    * The HashMap for reverse access
    */
    private HashMap index;

    public ProductResources() {
		// Initialize HashMap for reverse access
		index = new HashMap(contents.length);
		// Keys are the row arrays themselves, which hash by identity, so a reverse lookup needs
		// the same row instance and yields its key string.
		for (int i=0; i < contents.length; i++)
    	    index.put(contents[i], contents[i][0]);
	}

    /**
    * Called by parent ListResourceBundle when table lookup is performed
    */
    protected Object[][] getContents() {
		// Returns the field itself rather than a copy; ListResourceBundle reads these key-value
		// pairs to answer getString lookups.
		return contents;
    }


  public static void main(String[] args)
  {
	ProductResources pr = new ProductResources();
	Application.initialize(pr);
  }
}
