/*
 * An artillery applet: it builds a control panel and a drawing area, then passes user input to the
 * drawing area. It loads the images through a MediaTracker and waits for them, then creates the
 * value controls for track count, angle and speed, the planet Choice and the fire button. Scroll,
 * focus-loss and Enter/Tab events on a value control each call the matching validate_ method,
 * which passes the value to rys and repaints it. Dragging the mouse over rys works out the barrel
 * angle and sets it in both kat and rys.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class Dzialo extends Applet implements KeyListener, ActionListener, MouseMotionListener, MouseListener,
        AdjustmentListener, FocusListener, ItemListener {


    Font font;
    Choice planety;

    Button strzal;

    public static int Max_tor = 1000;

    // Parametry danych kontrolnych

    public static MediaTracker track;  // Tracker
    public static double Max_pred = 10, Min_pred = 1, co_ile_pred = 0.1, pocz_pred = 5;       // Predkosc
    public static double Max_kat = 89, Min_kat = 1, co_ile_kat = 1, pocz_kat = 45;             // Katy
    /**
     * Min_tory is not given a value, so it is 0, the lower bound for the track-count control.
     */
    public static int pocz_tory = 5, Max_tory = 10, Min_tory, co_ile_tory = 1;       // Tory

    public static double jednos = 1;       // Jednostka tor pocisku w pixelach
    public static int wys_pan = 70;           // Wysokosc panelu kontrolnego
    public static int margin;                 // Grubosc okantowania aplet /intem
    public static String cel_img = "cel.gif";        // Plik obrazka celu
    public static String pocisk_img = "kulka.gif";        // Plik obrazka pocisku
    public static String[] wybuch_img = {"Explozja1.gif", "Explozja2.gif", "Explozja3.gif"};            // Pliki obrazka wybuchow
    public static String dzwiek = "test.wav";          // Pliki dzwiekow
    public static Color Col_lufa = new Color(20, 20, 20);

    /**
     * Eleven colours from yellow to red: the green channel drops by 24 at each step, from 240 down
     * to 0.
     */
    public static Color[] Col_tor = {new Color(255, 240, 0), new
            Color(255, 216, 0), new Color(255, 192, 0), new Color(255, 168, 0), new
            Color(255, 144, 0), new Color(255, 120, 0), new Color(255, 96, 0), new
            Color(255, 72, 0), new Color(255, 48, 0), new Color(255, 24, 0), new
            Color(255, 0, 0)};

    // Informacje o planetach

    public static double[] G_planet = {9.81, 8.34, 3.63, 1.63};
    /**
     * The arrays G_planet, G_str and tla_img are parallel: a Choice index i picks gravity
     * G_planet[i] and background tla_img[i], so all three must keep the same length and order.
     */
    public static String[] G_str = {"Ziemia", "Wenus", "Mars", "Ksi\u0119\u017cyc"};
    public static String[] tla_img = {"ziemia.gif", "wenus.gif", "mars.gif", "ksiezyc.gif"};
    public static String pan_img = "pan_ster.gif";
    public static String mur_img = "mur.gif";


    // Podstawowe atrybuty czolgu na ekranie

    public static double interval = 0.025;
    public static int czolg_px = 115, czolg_py = 290, lufa_dl = 50, lufa_gr = 3, mur_sr_x = 318, mur_sr_y = 203, mur_px = 290, mur_py = 214,
            mur_kx = 347, mur_ky = 208, mur_kon_y = 327, cel_min_x = 380, cel_max_x = 560, min_old_cel_los = 20,
            cel_py = 310;


    // Wspolrzedne krytycznych punktow panelu sterownia

    public static int pred_px = 205, kat_px = 124, plan_px = 318, ognia_px = 500, tor_px = 43,
            pred_py = 12, kat_py = 12, plan_py = 26, ognia_py = 23, tor_py = 12;

    public static Color RGB_ramka = new Color(192, 174, 149);


    /**
     * ramka_x is used for a frame width by its name only, since the code here does not use it.
     */
    public static int podloga_y = 330, anim_inter = 100, ramka_x = 20;

    Panel_przyc przyc;
    Rysunek rys;

    Value_moj kat, predkosc, ile_tor;

    public void init() {
        font = new Font("TimesRoman", Font.PLAIN, 12);
        track = new MediaTracker(this);
        // With a null layout, components sit only where setBounds puts them; paint() recomputes
        // the bounds of przyc and rys each time.
        setLayout(null);
        // Panel kontrolny
        przyc = new Panel_przyc();
        przyc.setLayout(null);
        przyc.setBackground(RGB_ramka);

        // Przycisk ognia
        strzal = new Button("Ognia");
        strzal.setFont(font);
        strzal.setBounds(ognia_px, ognia_py, 70, 30);
        strzal.addActionListener(this);
        strzal.setBackground(RGB_ramka);

        // Panel rysujacy
        rys = new Rysunek(strzal);
        rys.addMouseMotionListener(this);
        rys.addMouseListener(this);
        rys.dzwiek = getAudioClip(getCodeBase(), dzwiek);
        rys.setBackground(RGB_ramka);


        // Tracker IDs are given in order: backgrounds 0–3, explosions 4–6, target 7, panel
        // background 8, projectile 9.
        for (int i = 0; i < tla_img.length; i++) {
            rys.tla_planet[i] = getImage(getCodeBase(), tla_img[i]);
            track.addImage(rys.tla_planet[i], i);
        }
        for (int i = 0; i < wybuch_img.length; i++) {
            rys.wybuch[i] = getImage(getCodeBase(), wybuch_img[i]);
            track.addImage(rys.wybuch[i], i + tla_img.length);
        }
        rys.cel = getImage(getCodeBase(), cel_img);
        track.addImage(rys.cel, tla_img.length + wybuch_img.length);
        przyc.tlo = getImage(getCodeBase(), pan_img);
        track.addImage(przyc.tlo, tla_img.length + wybuch_img.length + 1);
        rys.pocisk = getImage(getCodeBase(), pocisk_img);
        track.addImage(rys.pocisk, tla_img.length + wybuch_img.length + 2);


        // Waits on each ID from 0 to 4+3+2 = 9 inclusive, which covers every image added above. If
        // the wait is interrupted, it prints a message and moves on to the next ID, and setup
        // continues.
        for (int i = 0; i <= tla_img.length + wybuch_img.length + 2; i++)
            try {
                track.waitForID(i);
            } catch (InterruptedException e) {
                System.out.println("Brak plikow");
            }

        // Liczba torow
        ile_tor = new Value_moj(pocz_tory, co_ile_tory, Min_tory, Max_tory);
        ile_tor.setBounds(tor_px, tor_py, 70, 27);
        ile_tor.addKeyListener(this);
        ile_tor.addFocusListener(this);
        ile_tor.addAdjustmentListener(this);
        ile_tor.setBackground(RGB_ramka);
        przyc.add(ile_tor);
        // Kat Akt.
        kat = new Value_moj(pocz_kat, co_ile_kat, Min_kat, Max_kat);
        kat.setBounds(kat_px, kat_py, 70, 27);
        kat.addKeyListener(this);
        kat.addFocusListener(this);
        kat.addAdjustmentListener(this);
        kat.setBackground(RGB_ramka);
        przyc.add(kat);
        // Predkosc pocisku
        predkosc = new Value_moj(pocz_pred, co_ile_pred, Min_pred, Max_pred);
        predkosc.setBounds(pred_px, pred_py, 70, 27);
        predkosc.addKeyListener(this);
        predkosc.addFocusListener(this);
        predkosc.addAdjustmentListener(this);
        predkosc.setBackground(RGB_ramka);
        przyc.add(predkosc);


        //Wybor planety
        planety = new Choice();
        planety.setFont(font);
        for (int i = 0; i < G_str.length; i++) {
            planety.add(G_str[i]);
        }
        // Index 0 matches the Choice's first item, which is selected by default, so the drawing
        // starts in step with the panel.
        rys.set_planet(0);
        planety.setBounds(plan_px,plan_py,90,30);
        planety.addItemListener(this);
        planety.setBackground(RGB_ramka);
        przyc.add(planety);



        przyc.add(strzal);
        add(przyc);
        add(rys);

    }

    public void destroy() {
        // Passes applet shutdown on to the drawing component.
        rys.koniec();
        return;
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        // margin is 0 unless it is set elsewhere. In that case the panel takes the top 70 px at
        // full width, and rys takes everything below it.
        przyc.setBounds(margin, margin, d.width - 2 * margin, wys_pan - margin);
        rys.setBounds(margin, wys_pan + margin, d.width - 2 * margin, d.height - 3 * margin - wys_pan);
        rys.repaint();
        przyc.repaint();
        return;
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == planety) {
            int i = planety.getSelectedIndex();
            rys.set_planet(i);
            try {
                // 100 × 0.025 = 2.5, which the cast truncates to a 2 ms pause before both parts
                // repaint.
                Thread.currentThread().sleep((long) (100.0 * interval));
            } catch (InterruptedException g) {
            }
            przyc.repaint();
            rys.repaint();
        }
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {

        // Each control's scrollbar event goes to its own validate_ method, so a scrollbar change
        // takes effect at once.
        if (e.getSource() == kat.scroll) validate_kat();
        if (e.getSource() == predkosc.scroll) validate_pred();
        if (e.getSource() == ile_tor.scroll) validate_ile_tor();


        return;
    }

    /**
     * Leaving a text field also commits its value, so an edit is not lost when the user clicks
     * elsewhere.
     */
    public void focusLost(FocusEvent e) {
        if (e.getSource() == kat.war) validate_kat();
        if (e.getSource() == predkosc.war) validate_pred();
        if (e.getSource() == ile_tor.war) validate_ile_tor();

    }

    public void focusGained(FocusEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void validate_ile_tor() {
        // If the control reports an error, rys keeps its previous value and nothing is repainted.
        if (ile_tor.is_error()) return;
        // The cast truncates, so a value of 5.9 becomes 5 tracks.
        rys.set_ile_tor((int) ile_tor.get_wartosc());
        rys.repaint();
    }

    public void validate_kat() {
        if (kat.is_error()) return;
        rys.set_kat(kat.get_wartosc());
        rys.repaint();
    }

    public void validate_pred() {
        if (predkosc.is_error()) return;
        rys.set_predkosc(predkosc.get_wartosc());
        rys.repaint();
    }


    public void keyPressed(KeyEvent e) {
        // Only Enter or Tab commits a typed value. Other keys leave rys unchanged until focus is
        // lost.
        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_TAB) {
            if (e.getSource() == kat.war) validate_kat();
            if (e.getSource() == predkosc.war) validate_pred();
            if (e.getSource() == ile_tor.war) validate_ile_tor();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == strzal) {
            rys.strzelamy();
            // The button is disabled right after firing, so repeated clicks can't start another
            // shot while it stays disabled.
            strzal.setEnabled(false);
        }
    }


    public void mouseReleased(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
        if (e.getSource() == rys) {
            // Drags are ignored while rys.strzal is set, so the angle can't be changed in that
            // state.
            if (rys.strzal) return;

            // x and y are offsets from the point (rys.sx, rys.sy). Screen y grows downward, so a
            // pointer above that point gives a negative y.
            double x = e.getX() - rys.sx, y = e.getY() - rys.sy, f;


            if (x <= 0) f = 0;
            // A pointer level with or below the pivot (y ≥ 0) gives an angle of 0. For y < 0 the
            // else branch computes the angle whatever x is.
            if (y >= 0) f = 0;
            else {


                // The angle to the horizontal is found through acos. For example, x=30, y=-30
                // gives 30/42.43 ≈ 0.707, which is 45°. Any x ≤ 0 gives 90° or more, which is then
                // clamped to Max_kat (89).
                f = Math.acos(x / (Math.sqrt(x * x + y * y))) * (180 / Math.PI);
                if (f < 0) f = 0;
                if (f > Max_kat) f = Max_kat;
            }
            // The control and the drawing are updated together, so the panel shows the angle set
            // by dragging.
            kat.set_wartosc(f);
            rys.set_kat(f);

            this.repaint();
        }

    }

    public void mouseMoved(MouseEvent e) {
    }
}
