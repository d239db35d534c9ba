package app.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.ImageProducer;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import app.licence.Registration;

public final class AboutDialog extends JDialog
{

   /**
    * Lines from the registration lookup. Indexes 0 to 4 are read unconditionally and index 5 only
    * when there are exactly six, so the lookup must return at least five entries.
    */
   private String[] aboutLines;

   AboutDialog(JFrame owner, AppState appState)
   {
      super(owner);
      final Container contentPane;
      final JTextArea ta;

      contentPane = getContentPane();
      contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
      setTitle(AppState.getSecondaryBundle().getString("helpabout_mi") + " " +
               AppState.getAppName());
      // The image is resolved through the system class loader, so it must be on the application
      // class path.
      URL url = ClassLoader.getSystemClassLoader().getResource(
         "image/wingpath.png");
      ImageProducer ip = null;

      // Any failure while fetching the image content is swallowed, leaving the producer null, and
      // the rest of the dialog is still built.
      try
      {
         ip = (ImageProducer) url.getContent();
      }
      catch(Exception e)
      {

      }
      Image i1 = Toolkit.getDefaultToolkit().createImage(ip);
      ImagePanel ip2 = new ImagePanel(i1);
      JPanel imagePanel = new JPanel();

      imagePanel.setSize(300, 100);
      imagePanel.setLayout(new BoxLayout(imagePanel, BoxLayout.Y_AXIS));
      imagePanel.setBackground(Color.white);
      imagePanel.add(ip2);

      JPanel lp = new JPanel();

      lp.setBackground(Color.white);
      JLabel titleLabel = new JLabel(AppState.getAppName() + " " +
                                     AppState.getMainTitle());
      titleLabel.setFont(titleLabel.getFont().deriveFont(
         Font.BOLD, 20.0F));
      lp.add(titleLabel);
      contentPane.add(imagePanel);
      contentPane.add(lp);
      ta = new JTextArea(20, 45);
      ta.setEditable(false);
      // The version must parse as an integer and the main title as a float, which is cut to an
      // int. For example, a title of "3.2" passes 3. A non-numeric value throws
      // NumberFormatException out of the constructor.
      aboutLines = Registration.getRegistrationDetails(Integer.parseInt(
         AppState.getAppVersion()), (int) Float.parseFloat(AppState.getMainTitle()));
      ta.append("\n                                 ");
      ta.append("Copyright (C) Example Software 2010");
      ta.append("\n                                             ");
      ta.append("All Rights Reserved");
      ta.append("\n\n                                 ");
      ta.append(aboutLines[0]);
      ta.append("\n                                   ");
      ta.append(aboutLines[1]);
      ta.append("\n                                   ");
      ta.append(aboutLines[2]);
      ta.append("\n                                   ");
      ta.append(aboutLines[3]);
      ta.append("\n                                   ");
      ta.append(aboutLines[4]);

      // The optional sixth registration line is shown only when the lookup returned exactly six.
      if(aboutLines.length == 6)
      {
         ta.append("\n                                 ");
         ta.append(aboutLines[5]);
      }
      ta.append("\n\n                                 ");
      ta.append("Environment:");
      ta.append("\n                                     ");
      // Reading system properties can throw SecurityException. If it does, the remaining
      // environment and contact lines are skipped, but the dialog is still built.
      try
      {
         ta.append(System.getProperty("os.name"));
         ta.append(" ");
         ta.append(System.getProperty("os.version"));
         ta.append(" ");
         ta.append(System.getProperty("os.arch"));
         ta.append("\n                                     ");
         ta.append(System.getProperty("java.vm.vendor"));
         ta.append(" ");
         ta.append(System.getProperty("java.vm.version"));
         ta.append("\n                                     ");
         ta.append(System.getProperty("java.home"));
         ta.append("\n                                     ");
         // Checks for the serial communications API by loading its class by name, the same test
         // AppState uses to set its flag.
         try
         {
            Class.forName("javax.comm.SerialPort");
            ta.append("Communications API is installed");
         }
         catch(ClassNotFoundException ex)
         {
            ta.append("Communications API is NOT installed");
         }
         ta.append("\n\n                                 ");
         ta.append("Web site: http://vendor.example");
         ta.append("\n                                 ");
         ta.append("Email: support@vendor.example");
         ta.append("\n");
      }
      catch(SecurityException ex)
      {

      }
      final JButton closeButton = GuiFactory.createButton("Close",
         null, -1, null);

      // Escape fires the same action as the Close button. Making Close the default button also
      // lets Enter close the dialog.
      GuiFactory.bindKeyAction(getRootPane(), this, KeyEvent.VK_ESCAPE,
                                     closeButton, "CLOSE_ACTION_KEY", null);
      getRootPane().setDefaultButton(closeButton);
      JPanel buttonPanel = new JPanel();

      buttonPanel.add(closeButton);
      // Keeping focus off the text area lets Enter reach the default button.
      ta.setFocusable(false);
      contentPane.add(ta);
      contentPane.add(buttonPanel);
      // Sizes the dialog to its contents. The dialog is not shown here.
      pack();
   }
}
