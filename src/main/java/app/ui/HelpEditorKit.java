package app.ui;

import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * HTML editor kit that loads help pages synchronously, so that a page is
 * laid out before its scroll position is restored.
 */
final class HelpEditorKit extends HTMLEditorKit {
    HelpEditorKit(HelpNavigator navigator) {
    }

    public final Document createDefaultDocument() {
        HTMLDocument doc = (HTMLDocument) super.createDefaultDocument();
        doc.setAsynchronousLoadPriority(-1);
        return doc;
    }
}
