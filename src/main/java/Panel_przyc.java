/*
 * Paints the control panel only by calling the inherited flush().
 */
import java.awt.Graphics;

class Panel_przyc extends Panel_moj {

    public void paint(Graphics g) {
        flush();

    }
}
