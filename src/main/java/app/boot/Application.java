/*
 * Starts the application in two stages. initialize loads locale-sensitive strings into a shared
 * AppState and queues a LaunchTask on the Swing event dispatching thread. The package-private
 * constructor later builds a validating, namespace-aware SAX reader whose entity lookups go
 * through a DtdResolver, and stores it in that same AppState. The constructor reads the static
 * appInfo and messages fields, so initialize must have run before any instance is created.
 */
package app.boot;

import app.ui.AppState;
import app.ui.FrontEnd;

import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Application {

    /** The slave frame. */
    public static FrontEnd slaveFrame;

    /** An object for information about the application. */
    static AppState appInfo;
    
    /** Locale-sensitive resources. */
    static ResourceBundle messages;

    /**
     * Stores the resources, sets up the application information and
     * schedules the launch of the GUI on the event dispatching thread.
     */
    public static void initialize(ResourceBundle messages) {

        // Kept in a static field because the constructor reads it again later for the DTD path.
        Application.messages = messages;

        appInfo = new AppState(Application.messages.getString("progname"),
                Application.messages.getString("progcode"),
                Application.messages.getString("guiresources"),
                Application.messages.getString("exresources"));

        appInfo.setMainTitle(Application.messages.getString("versionno"));
        appInfo.setDocPath(Application.messages.getString("docpath"));
        appInfo.setImagePath(Application.messages.getString("imagepath"));

        // invokeLater returns at once, and the GUI is built later on the event dispatching thread,
        // after appInfo has been fully set up above.
        javax.swing.SwingUtilities.invokeLater(new app.boot.LaunchTask());
   }

    Application() {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);

        DtdResolver dresolver = new DtdResolver(this);
        SAXParser saxParser;
        try {
             saxParser = factory.newSAXParser();
             XMLReader xr = saxParser.getXMLReader();
             xr.setEntityResolver(dresolver);
             // The reader is not returned but kept in appInfo, so other code must fetch it from
             // there.
             appInfo.setXmlReader(xr);

             appInfo.setDtdPath(messages.getString("dtdpath"));
        } catch (SAXException e) {
            // Either failure shows a message made of the primary bundle's text, the exception
            // message and a closing bracket, then ends the process with status 1.
            appInfo.getStatusBar().showMessage(appInfo.getPrimaryBundle().getString("sax") + e.getMessage() + "]");
            System.exit(1);
        } catch (ParserConfigurationException e) {
            appInfo.getStatusBar().showMessage(appInfo.getPrimaryBundle().getString("saxconf") + e.getMessage() + "]");
            System.exit(1);
        }
    }
}
