package app.ui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.util.EventListener;
import java.util.ResourceBundle;
import java.util.Stack;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Navigate through the help documentation using this class.
 */
public final class HelpNavigator {
    static Window helpWindow;
    Stack forwardStack;
    Stack backStack;
    Stack forwardPositions;
    Stack backPositions;
    String currentPage;
    int scrollPosition;
    JEditorPane helpPane;
    JButton backButton;
    JButton forwardButton;
    private JButton closeButton;
    String baseUrl;

    private static JFrame helpFrame;
    private static ClassLoader classLoader;

    private JScrollPane helpScroll;
    final JScrollBar scrollBar;
    private AppState context;
    private ResourceBundle messages;

    private ActionListener backListener = new BackActionListener(this);

    private ActionListener forwardListener = new HistoryBackListener(this);

    /**
     * Class constructor.
     *
     * @param frame the frame the help window is placed below
     * @param state application state
     */
    public HelpNavigator(JFrame frame, AppState state) {
        // These static fields are overwritten on every construction, so the newest navigator's
        // owner frame and loader are shared by all instances.
        helpFrame = frame;
        classLoader = ClassLoader.getSystemClassLoader();
        context = state;
        messages = AppState.getSecondaryBundle();
        baseUrl = AppState.getDocPath();

        helpWindow = FrameFactory.createFrame(null,
                messages.getString("helptitle"), null, context);
        String wingsIcon = AppState.getImagePath() + "wings.png";
        URL iconUrl = ClassLoader.getSystemClassLoader().getResource(wingsIcon);
        ((JFrame) helpWindow).setIconImage(new ImageIcon(iconUrl).getImage());

        backButton = GuiFactory.createButton("Back", null,
                KeyEvent.VK_B, new EventListener[] {backListener });
        forwardButton = GuiFactory.createButton("Forward",
                null, KeyEvent.VK_F, new EventListener[] {forwardListener});

        closeButton = new JButton("Close");
        // add a listener to the window to support the esc key
        GuiFactory.bindKeyAction(((JFrame) helpWindow).getRootPane(),
                helpWindow,
                KeyEvent.VK_ESCAPE, closeButton, "CLOSE_ACTION_KEY",
                null);
        ((JFrame) helpWindow).getRootPane().setDefaultButton(closeButton);

            // create an editor pane object
            helpPane = new JEditorPane();
            // JEditorPane only delivers hyperlink events while not editable, so the link handler
            // added at the end depends on this.
            helpPane.setEditable(false);  // ensure that the doc is not editable
            helpPane.setEditorKit(new HelpEditorKit(this));

            JPanel buttonPanel = new JPanel();
            JPanel helpPanePanel = new JPanel();

            // place and size components
            // create the button panel
            buttonPanel.add(backButton);
            buttonPanel.add(forwardButton);
            buttonPanel.add(closeButton);

            helpScroll = new JScrollPane(helpPane);
            scrollBar = helpScroll.getVerticalScrollBar();

            // create the help text panel
            helpPanePanel.add(helpScroll);

            // assemble the components in the frame
            buttonPanel.setLayout(new BoxLayout(buttonPanel,
                    BoxLayout.X_AXIS));
            helpPanePanel.setLayout(new BoxLayout(helpPanePanel,
                    BoxLayout.X_AXIS));

            // stack UI components on top of each other
            Container cont = ((JFrame) helpWindow).getContentPane();
            cont.setLayout(new BoxLayout(cont, BoxLayout.Y_AXIS));

            // add the panels to the content pane
            cont.add(buttonPanel);
            cont.add(helpPanePanel);

            // resize the window
            ((JFrame) helpWindow).setSize(800, 500);

            // enable hypertext links
            helpPane.addHyperlinkListener(new HyperlinkHandler(this));
    }

    /**
     * Display the situation dependent help page.
     *
     * @param page to display
     */
    final void showPage(String page) {
        // Every direct request starts a fresh history, so Back and Forward begin empty and
        // disabled.
        backStack = new java.util.Stack();
        forwardStack = new java.util.Stack();
        backPositions = new java.util.Stack();
        forwardPositions = new java.util.Stack();

        backButton.setEnabled(false);
        forwardButton.setEnabled(false);

        try {
            loadPage(page, -1);
            currentPage = page;
            // The scroll value right after loading becomes the recorded position of the first
            // page.
            scrollPosition = scrollBar.getValue();

            Point upleft = helpFrame.getLocation();
            Dimension size = ((FrontEnd) helpFrame)
                    .getSize();

            // position windows
            GuiFactory.positionWindow(helpFrame, helpWindow,
                    (upleft.getY() + size.getHeight() + 20));

            // so it appears...
            ((JFrame) helpWindow).setExtendedState(Frame.NORMAL);
            helpWindow.setVisible(true);
        } catch (IOException e) {
        }
    }

    /**
     * Load a page.
     *
     * @param page the page to load
     * @param pos to go to in the displayed text
     */
    final void loadPage(String page, int pos) throws IOException {
        try {
            String file = page;
            String ref = "";

            // There is no break, so the last '#' wins and ref keeps the '#':
            // "editsets.html#editregexpr" gives file "editsets.html" and ref "#editregexpr".
            for (int i = 0; i < page.length(); i++) {
                if (page.charAt(i) == '#') {
                    ref = page.substring(i, page.length());
                    file = page.substring(0, i);
                }
            }

            // Construct a real URL using the passed relative URL and use it.:
            URL url = classLoader.getResource(baseUrl + file);

            if (!ref.equals("")) {
                // A fragment-only spec resolves against the file URL, keeping its path and adding
                // the anchor.
                url = new URL(url, ref);
            }

            helpPane.setPage(url);
            // jump to the desired location
            SwingUtilities.invokeLater(new CycleControl(this, pos));
        } catch (IOException e) {
            // Load failures leave as unchecked exceptions naming the base path plus the requested
            // page.
            throw new RuntimeException("Can't display page: " + baseUrl + page);
        }
    }
}
