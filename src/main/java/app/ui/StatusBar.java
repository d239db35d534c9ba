/*
 * A bevelled panel with one left-aligned label that shows error, warning or info messages with the
 * look and feel's option pane icons. Each show method, and clearAsync, reposts itself through
 * invokeLater when called off the event dispatch thread, so the label is only changed on that
 * thread. A message has its newlines turned into spaces, is wrapped by pixel width up to a line
 * limit, and is then wrapped in HTML so the label renders the inserted breaks.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class StatusBar extends JPanel
{

   /**
    * The icons are read once when the class loads, so a later look-and-feel change does not update
    * them.
    */
   static final Icon errorIcon = UIManager.getDefaults().getIcon(
      "OptionPane.errorIcon");
   static final Icon warningIcon = UIManager.getDefaults().getIcon(
      "OptionPane.warningIcon");
   static final Icon infoIcon = UIManager.getDefaults().getIcon(
      "OptionPane.informationIcon");
   private JLabel messageLabel;
   private Dimension barSize;
   private AppState appState;

   @Override
   public String toString()
   {
      return "StatusBar";
   }

   StatusBar()
   {
      messageLabel = new JLabel();
      // Default preferred size. The bar's width also picks the wrap line limit: three lines below
      // 800 pixels, two at exactly 800.
      barSize = new Dimension(470, 60);
      add(messageLabel);
      ((FlowLayout)getLayout()).setAlignment(FlowLayout.LEFT);
      setPreferredSize(barSize);
      setBorder(BorderFactory.createLoweredBevelBorder());
   }

   StatusBar(AppState as)
   {
      this();
      appState = as;
   }

   /**
    * Replaces the default size set by this(), both for layout and for the wrap line limit.
    */
   StatusBar(String message, Dimension size, AppState as)
   {
      this();
      messageLabel.setText(message);
      barSize = size;
      appState = as;
      setPreferredSize(barSize);
   }

   final void clearAsync()
   {
      if(EventQueue.isDispatchThread() == false)
      {
         SwingUtilities.invokeLater(new ClearStatusRunnable(this));

         return;
      }
      clearNow();
   }

   final void clearNow()
   {
      messageLabel.setIcon(null);
      messageLabel.setText("");
      messageLabel.repaint();
   }

   public final void showMessage(String message)
   {
      Icon icon = errorIcon;

      if(EventQueue.isDispatchThread() == false)
      {
         SwingUtilities.invokeLater(new ShowMessageRunnable(this, message));

         return;
      }
      showWithIcon(icon, message);
   }

   /**
    * The icon's width is subtracted from the room available for text, so the icon must be
    * non-null. Turning newlines into spaces first means only wrapText decides where lines break.
    */
   private void showWithIcon(Icon icon, String message)
   {
      StringBuffer htmlOut;

      messageLabel.setIcon(icon);
      // .. convert the string to HTML
      htmlOut = new StringBuffer();
      // .. firstly remove all newlines
      for(int i = 0; i < message.length(); i++)
      {
         if(message.charAt(i) == '\n')
         {
            htmlOut.append(' ');
         }
         else
         {
            htmlOut.append(message.charAt(i));
         }
      }
      message = wrapText(htmlOut.toString(), icon.getIconWidth());
      htmlOut = toHtml(message);
      messageLabel.setText(htmlOut.toString());
      messageLabel.repaint();
   }

   final void showWarning(String message)
   {
      Icon icon = warningIcon;

      if(EventQueue.isDispatchThread() == false)
      {
         SwingUtilities.invokeLater(new ShowWarningRunnable(this, message));

         return;
      }
      showWithIcon(icon, message);
   }

   final void showInfo(String message)
   {
      Icon icon = infoIcon;

      if(EventQueue.isDispatchThread() == false)
      {
         SwingUtilities.invokeLater(new ShowInfoRunnable(this, message));

         return;
      }
      showWithIcon(icon, message);
   }

   /**
    * Replaces any newline with "<br>" and wraps the whole message in html tags, so the label
    * renders it as HTML.
    */
   private static StringBuffer toHtml(String message)
   {
      StringBuffer htmlOut, tempBuf;

      htmlOut = new StringBuffer();
      tempBuf = new StringBuffer();
      // .. replace all newlines with <br>
      for(int i = 0; i < message.length(); i++)
      {
         if(message.charAt(i) == '\n')
         {
            tempBuf.append("<br>");
         }
         else
         {
            tempBuf.append(message.charAt(i));
         }
      }
      htmlOut.append("<html>");
      htmlOut.append(tempBuf);
      htmlOut.append("</html>");

      return htmlOut;
   }

   /**
    * Available width is the main frame's width (for a bar named "maindialog") or the bar's own,
    * minus the icon width and 40. For example, 470 − 32 − 40 = 398 pixels. Each line takes the
    * prefix that reaches that width, cut back to a space within its last 30 characters if there is
    * one, then " <br>". After the third line (width below 800) or the second (width exactly 800),
    * " . . ." ends the text; wider bars have no line limit.
    */
   private String wrapText(String text, int wrapSize)
   {
      int maxLength, wrapPoint, lastPoint, lineCount;
      FontMetrics fm;
      String temp;

      temp = "";
      // .. we need to know the size of the main window
      if(getName().equals("maindialog"))
      {
         maxLength = (int)AppState.getMainFrame().getSize().getWidth() -
                     wrapSize - 40;
      }
      else
      {
         maxLength = (int)getSize().getWidth() - wrapSize - 40;
      }
      fm = messageLabel.getFontMetrics(messageLabel.getFont());

      lastPoint = fittingLength(fm, maxLength, text);
      lineCount = 1;
      // fittingLength never returns more than the text's length, so this loop ends only through
      // its breaks.
      while(text.length() >= lastPoint)
      {
         String previous = temp;

         temp += text.substring(0, lastPoint);
         // Remaining text after the fitting prefix means this line must be broken and another line
         // started.
         if(text.substring(lastPoint).length() > 0)
         {
            // .. break the line at a space near its end, if there is one
            wrapPoint = lastSpaceIndex(text.substring(0, lastPoint));
            if(wrapPoint != -1)
            {
               lastPoint = wrapPoint;
            }
            // .. add the text upto the wrap point
            temp = previous + text.substring(0, lastPoint);
            // .. prepare the shortened text for the next line
            text = text.substring(lastPoint);
            lastPoint = fittingLength(fm, maxLength, text);
            if((lineCount == 3 && barSize.getWidth() < 800) ||
               (lineCount == 2 && barSize.getWidth() == 800))
            {
               temp += " . . .";

               break;
            }
            temp += " ";
            temp += "<br>";
            lineCount++;
         }
         else
         {
            break;
         }
      }
      return temp;
   }

   /**
    * Scans backwards from the second-to-last character for at most 30 positions. For a
    * 50-character text it checks indexes 48 down to 19. It returns -1 if none of these is a space,
    * and the line is then cut mid-word.
    */
   private static int lastSpaceIndex(String text)
   {
      int br;

      br = text.length() - 1;
      for(int i = br - 1; i >= 0 && i >= br - 30; i--)
      {
         if(text.charAt(i) == ' ')
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Grows the prefix one character at a time and measures its pixel width. It returns the first
    * length whose width reaches maxLength, or the full length if the whole text is narrower. With
    * 10-pixel characters and a limit of 35 it stops at 4 characters (40 pixels). It returns 0 when
    * maxLength is 0 or less.
    */
   private static int fittingLength(FontMetrics fm, int maxLength,
                                    String text)
   {
      int i, width, bl;

      i = width = bl = 0;
      while(width < maxLength && i <= text.length())
      {
         bl = i;
         width = fm.charsWidth(text.toCharArray(), 0,
                               text.substring(0, i).length());
         i++;
      }
      return bl;
   }
}
