import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**
 * Panel drawn through an off-screen buffer of its own size: the background tlo, then the
 * subclass's paint(grap); flush and grap_2_g copy the buffer to the screen.
 */
class Panel_moj extends Panel {
    Image tlo;
    Graphics grap;
    Image bufor;

    public void update(Graphics g) {
        Dimension d = getSize();
        // No buffer can be made at zero size, so nothing is drawn until the panel has been laid
        // out.
        if (d.width <= 0 || d.height <= 0) return;
        // The buffer is rebuilt whenever the size changes, and grap is replaced with it because it
        // draws into the old buffer.
        if (bufor == null || bufor.getWidth(this) != d.width || bufor.getHeight(this) != d.height) {
            bufor = createImage(d.width, d.height);
            grap = bufor.getGraphics();
        }
        update_tlo(0, 0, d.width, d.height);
        paint(grap);
    }

    // Leaves grap clipped to the rectangle, so the caller draws on into it.
    void update_tlo(int x, int y, int w, int h) {
        grap.setClip(x, y, w, h);
        grap.drawImage(tlo, 0, 0, this);
    }

    void grap_2_g(int x, int y, int w, int h) {
        Graphics g = getGraphics();
        // Before the first update there is no buffer, and getGraphics gives null while the panel
        // is not displayed.
        if (g == null || bufor == null) return;
        g.clipRect(x, y, w, h);
        g.drawImage(bufor, 0, 0, this);
        // getGraphics hands out a new context on each call, so each one is disposed here.
        g.dispose();
    }

    void flush() {
        Dimension d = getSize();
        grap_2_g(0, 0, d.width, d.height);
    }
}
