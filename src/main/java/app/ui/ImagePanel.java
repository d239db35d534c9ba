/*
 * Loads an image fully, sizes the panel to it, then paints it at the top, centred across the
 * panel's width.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

import javax.swing.JPanel;

/**
 * Panel that paints an image at its own size.
 */
final class ImagePanel extends JPanel {
    private Image image;

    ImagePanel(Image image) {
        this.image = image;
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try {
            // Blocks until the image is loaded, so its size is known below.
            tracker.waitForID(0);
        } catch (InterruptedException e) {
            // painted when it arrives
        }
        setOpaque(false);
        // An unknown size comes back as -1 and is clamped here to 0.
        setPreferredSize(new Dimension(Math.max(image.getWidth(this), 0), Math.max(image.getHeight(this), 0)));
    }

    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);
        // An image wider than the panel gets a negative x and is cut equally on both sides.
        g.drawImage(image, (getWidth() - image.getWidth(this)) / 2, 0, this);
    }
}
