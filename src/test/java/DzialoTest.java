/*
 * Each test gets a fresh window from uruchom, which waits for the first target before any test
 * runs, and zamknij tears it down afterwards. Input is simulated by calling the applet's listener
 * methods on the event thread through edt (wpisz types into a field, strzalka clicks an arrow,
 * ciagnij drags the mouse, strzal fires and waits). Results are read from the model fields of rys
 * and from real screen pixels through piksel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the applet as a host does: a Frame holds it, the test's own stub and context hand it the
 * built art in target/ (and count the sounds played), and the game is driven through Dzialo's own
 * listeners. Needs a display of 24 bits (Xvfb).
 */
public class DzialoTest {
    /**
     * Background colours expected at (300, 100) for the Earth and Moon backgrounds; the exact
     * matches are why a 24-bit display is needed.
     */
    static final Color ZIEMIA = new Color(120, 190, 120), KSIEZYC = new Color(170, 170, 180);
    Frame okno;
    Dzialo d;
    Rysunek rys;
    /**
     * Counts play() calls on every clip the stub hands out; JUnit 4 makes a new test instance per
     * method, so each test starts at zero.
     */
    AtomicInteger dzwieki = new AtomicInteger();
    Robot robot;

    @Before
    public void uruchom() throws Exception {
        // The code base is target/, so image and sound names resolve against the built files.
        URL baza = new File("target/").toURI().toURL();
        // One handler serves both interfaces: getAppletContext returns the proxy itself, so stub
        // and context are the same object, and unknown methods return null.
        InvocationHandler host = (p, m, a) -> switch (m.getName()) {
            case "getCodeBase", "getDocumentBase" -> baza;
            case "getAppletContext" -> p;
            case "getImage" -> Toolkit.getDefaultToolkit().getImage((URL) a[0]);
            // Each clip is a proxy whose play bumps dzwieki and whose other methods do nothing.
            case "getAudioClip" -> Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AudioClip.class},
                    (q, n, b) -> n.getName().equals("play") ? dzwieki.incrementAndGet() : null);
            default -> null;
        };
        d = new Dzialo();
        d.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletStub.class, AppletContext.class}, host));
        // init runs before the applet is placed in the Frame, as a host does, and rys is only read
        // after it.
        d.init();
        rys = d.rys;
        d.setPreferredSize(new Dimension(600, 410));
        okno = new Frame();
        okno.add(d);
        okno.pack();
        okno.setVisible(true);
        robot = new Robot();
        // Polls until celx turns positive, so the tests start with a target placed.
        czekaj(() -> rys.celx > 0);
    }

    @After
    public void zamknij() {
        // destroy comes before dispose; przerwanie shows destroy also ends a running animation
        // thread.
        d.destroy();
        okno.dispose();
    }

    @Test
    public void start() throws Exception {
        assertEquals("5", d.ile_tor.war.getText());
        assertEquals("45", d.kat.war.getText());
        // One decimal place because the speed steps by 0.1 (5.0 to 5.1 below), while the angle
        // steps by whole degrees.
        assertEquals("5.0", d.predkosc.war.getText());
        assertEquals("Ziemia", d.planety.getSelectedItem());
        assertEquals("Ognia", d.strzal.getLabel());
        Component[] pasek = {d.ile_tor, d.kat, d.predkosc, d.planety, d.strzal};
        // The toolbar must lie left to right in this order.
        for (int i = 1; i < pasek.length; i++) assertTrue(pasek[i - 1].getX() < pasek[i].getX());
        assertTrue(rys.celx >= 380 && rys.celx <= 560);
        assertEquals(310, rys.cely);
        assertEquals(new Color(150, 170, 210), piksel(d.przyc, 10, 60));
        assertEquals(ZIEMIA, piksel(rys, 300, 100));
        // This point lies on the 45° diagonal from (115, 290), so it hits the barrel.
        assertEquals(Dzialo.Col_lufa, piksel(rys, 115 + 17, 290 - 17));
        assertEquals(new Color(0, 0, 230), piksel(rys, rys.celx, rys.cely));
    }

    @Test
    public void celowanie_wpisane() throws Exception {
        wpisz(d.kat, "30", KeyEvent.VK_ENTER);
        assertEquals(30, rys.kat, 0);
        // 50 * cos 30° = 43.3, truncated to 43, so lufax is 158.
        assertEquals(115 + (int) (50 * Math.cos(Math.PI / 6)), rys.lufax);
        // Tab commits a typed value as Enter does.
        wpisz(d.kat, "60", KeyEvent.VK_TAB);
        assertEquals(60, rys.kat, 0);
        // Losing focus commits too; the event is passed straight to focusLost.
        edt(() -> {
            d.kat.war.setText("70");
            d.focusLost(new FocusEvent(d.kat.war, FocusEvent.FOCUS_LOST));
        });
        assertEquals(70, rys.kat, 0);
        // Each of these must leave the angle at 70; "NaN" parses as a double but fails both range
        // comparisons in is_error.
        for (String zle : new String[] {"abc", "", "200", "0", "NaN"}) {
            wpisz(d.kat, zle, KeyEvent.VK_ENTER);
            assertEquals(70, rys.kat, 0);
        }
        // Any other key leaves the typed text uncommitted.
        wpisz(d.kat, "20", KeyEvent.VK_0);
        assertEquals(70, rys.kat, 0);
    }

    @Test
    public void celowanie_strzalkami() throws Exception {
        strzalka(d.kat, 1);
        assertEquals("46", d.kat.war.getText());
        assertEquals(46, rys.kat, 0);
        assertEquals(115 + (int) (50 * Math.cos(Math.toRadians(46))), rys.lufax);
        // The arrows step on from a typed value, and stop at the bounds.
        wpisz(d.kat, "1", KeyEvent.VK_ENTER);
        // Typing 1 set the scrollbar to -1, its maximum, since the range runs from krok(max) to
        // krok(min) with a visible amount of 1; the down step to 0 is clamped back and the text
        // stays "1".
        strzalka(d.kat, -1);
        assertEquals("1", d.kat.war.getText());
        wpisz(d.kat, "89", KeyEvent.VK_ENTER);
        // Likewise 89 puts the scrollbar at its minimum -89, so the step to -90 is clamped.
        strzalka(d.kat, 1);
        assertEquals("89", d.kat.war.getText());
    }

    @Test
    public void celowanie_mysza() throws Exception {
        // atan(173 / 100) is about 59.97°, within 0.5 of 60.
        ciagnij(rys.sx + 100, rys.sy - 173);
        assertEquals(60, rys.kat, 0.5);
        assertEquals("60", d.kat.war.getText());
        // A point below the gun gives 0°, and an almost vertical one (about 89.7°) gives 89.
        ciagnij(rys.sx + 100, rys.sy + 20);
        assertEquals(0, rys.kat, 0);
        ciagnij(rys.sx + 1, rys.sy - 200);
        assertEquals(89, rys.kat, 0);
        edt(() -> d.actionPerformed(klik_ognia()));
        czekaj(() -> rys.strzal);
        // While a shot is in flight a drag must leave the angle unchanged.
        ciagnij(rys.sx + 100, rys.sy - 100);
        assertEquals(89, rys.kat, 0);
        assertTrue(rys.strzal);
        czekaj(() -> d.strzal.isEnabled());
    }

    @Test
    public void predkosc() throws Exception {
        strzalka(d.predkosc, 1);
        assertEquals("5.1", d.predkosc.war.getText());
        assertEquals(5.1, rys.predkosc, 0);
        wpisz(d.predkosc, "10", KeyEvent.VK_ENTER);
        // At full speed the 45° shot clears the wall and leaves past the right edge, unexploded.
        strzal();
        // The last kept point plus 4 lies past x 580, and no sound was played.
        assertTrue(ostatni(1)[0] + 4 > 580);
        assertEquals(0, dzwieki.get());
    }

    @Test
    public void tory() throws Exception {
        wpisz(d.ile_tor, "1", KeyEvent.VK_ENTER);
        assertEquals(1, rys.ile_torow);
        wpisz(d.kat, "1", KeyEvent.VK_ENTER);
        wpisz(d.predkosc, "1", KeyEvent.VK_ENTER);
        strzal();
        // A point of the first, slow shot, kept in row 1 until the next shot replaces it.
        int[] stary = {rys.tor_x[1][7], rys.tor_y[1][7]};
        wpisz(d.kat, "45", KeyEvent.VK_ENTER);
        wpisz(d.predkosc, "2", KeyEvent.VK_ENTER);
        strzal();
        assertEquals(Dzialo.Col_tor[1], piksel(rys, rys.tor_x[1][12], rys.tor_y[1][12]));
        // With one trajectory kept, the old path is painted over with background.
        assertEquals(ZIEMIA, piksel(rys, stary[0], stary[1]));
        strzalka(d.ile_tor, 1);
        assertEquals(2, rys.ile_torow);
        // Raising the count to 2 redraws the older path in the second trajectory colour.
        assertEquals(Dzialo.Col_tor[2], piksel(rys, stary[0], stary[1]));
    }

    @Test
    public void planeta() throws Exception {
        edt(() -> {
            d.planety.select(3);
            // Choice.select fires no ItemEvent when called from code, so the listener is called by
            // hand.
            d.itemStateChanged(new ItemEvent(d.planety, ItemEvent.ITEM_STATE_CHANGED, Dzialo.G_str[3], ItemEvent.SELECTED));
        });
        assertEquals(3, rys.ktora_planeta);
        assertSame(rys.tla_planet[3], rys.tlo);
        assertEquals(KSIEZYC, piksel(rys, 300, 100));
        // On the Moon the 45° shot at 5.0 clears the wall that stops it on Earth.
        strzal();
        assertTrue(ostatni(1)[0] + 4 > 580);
    }

    @Test
    public void ognia() throws Exception {
        strzal();
        int[] k = ostatni(1);
        // The default shot ends in the wall and plays one sound.
        assertTrue(rys.w_mur(k[0], k[1]));
        assertEquals(1, dzwieki.get());
        wpisz(d.kat, "65", KeyEvent.VK_ENTER);
        wpisz(d.predkosc, "5.5", KeyEvent.VK_ENTER);
        rys.celx = 471;
        strzal();
        assertEquals(2, dzwieki.get());
        // The 65°, 5.5 shot hits a target placed at 471, so a new one is drawn at least 20 away.
        assertTrue(Math.abs(rys.celx - 471) >= 20);
        wpisz(d.kat, "1", KeyEvent.VK_ENTER);
        wpisz(d.predkosc, "1", KeyEvent.VK_ENTER);
        strzal();
        assertEquals(3, dzwieki.get());
        // The low, slow shot lands on the ground (y past 330), and the first wall shot has moved
        // down to row 3.
        assertTrue(ostatni(1)[1] + 4 > 330);
        k = ostatni(3);
        assertTrue(rys.w_mur(k[0], k[1]));
    }

    @Test
    public void przerwanie() throws Exception {
        wpisz(d.kat, "89", KeyEvent.VK_ENTER);
        wpisz(d.predkosc, "10", KeyEvent.VK_ENTER);
        edt(() -> d.actionPerformed(klik_ognia()));
        Thread.sleep(300);
        // Changing the trajectory count mid-flight must end the shot: the button comes back, the
        // partial path is kept in row 1, row 0 is cleared and the thread ends within a second.
        strzalka(d.ile_tor, 1);
        assertFalse(rys.strzal);
        assertTrue(d.strzal.isEnabled());
        assertTrue(rys.tor_y[1][5] != 0);
        assertEquals(0, rys.tor_y[0][0]);
        rys.anim.join(1000);
        assertFalse(rys.anim.isAlive());
        edt(() -> d.actionPerformed(klik_ognia()));
        Thread.sleep(300);
        // destroy during a flight must stop the thread as well.
        d.destroy();
        rys.anim.join(1000);
        assertFalse(rys.anim.isAlive());
        assertFalse(rys.strzal);
    }

    @Test
    public void trafiony_trojkat() {
        rys.celx = 470;
        // Points around a target at (470, 310): below the sides or outside its edges miss, points
        // inside hit.
        assertFalse(rys.trafiony(495, 310));
        assertFalse(rys.trafiony(452, 293));
        assertFalse(rys.trafiony(488, 293));
        assertTrue(rys.trafiony(470, 305));
        assertTrue(rys.trafiony(470, 292));
    }

    @Test
    public void w_mur_dach() {
        // Probes around the wall's sides and roof.
        assertFalse(rys.w_mur(280, 250));
        assertTrue(rys.w_mur(300, 250));
        assertFalse(rys.w_mur(295, 205));
        assertFalse(rys.w_mur(340, 200));
        assertTrue(rys.w_mur(340, 210));
        assertFalse(rys.w_mur(360, 250));
    }

    @Test
    public void mur_przed_celem() throws Exception {
        // The 30° shot at 10 ends at (310, 224), in the wall and in a target put there: the wall wins.
        wpisz(d.kat, "30", KeyEvent.VK_ENTER);
        wpisz(d.predkosc, "10", KeyEvent.VK_ENTER);
        rys.celx = 310;
        rys.cely = 230;
        strzal();
        assertEquals(310, rys.celx);
        assertEquals(1, dzwieki.get());
    }

    @Test
    public void zmien_tor_przesuwa() {
        // Rows are marked 1 to Max_tory + 1; after zmien_tor each moves down one, row 0 is cleared
        // and the oldest array is dropped, not reused.
        for (int i = 0; i <= Dzialo.Max_tory; i++) rys.tor_y[i][0] = i + 1;
        int[] najstarszy = rys.tor_y[Dzialo.Max_tory];
        rys.zmien_tor();
        for (int i = 1; i <= Dzialo.Max_tory; i++) assertEquals(i, rys.tor_y[i][0]);
        assertEquals(0, rys.tor_y[0][0]);
        for (int[] wiersz : rys.tor_y) assertNotSame(najstarszy, wiersz);
    }

    @Test
    public void nowy_cel_odlegly() {
        // 200 random draws, each at least 20 from the last and within 380..560.
        for (int i = 0; i < 200; i++) {
            int stary = rys.celx;
            rys.nowy_cel();
            assertTrue(Math.abs(rys.celx - stary) >= 20);
            assertTrue(rys.celx >= 380 && rys.celx <= 560);
        }
    }

    static void edt(Runnable r) throws Exception {
        // invokeAndWait blocks until the code has run on the event thread, so the checks after it
        // see the result; an exception inside comes back wrapped and fails the test.
        EventQueue.invokeAndWait(r);
    }

    static void czekaj(BooleanSupplier warunek) throws Exception {
        // Polls every 10 ms for up to about 30 s, then asserts once more so a timeout fails.
        for (int i = 0; i < 3000 && !warunek.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(warunek.getAsBoolean());
    }

    void wpisz(Value_moj pole, String tekst, int klawisz) throws Exception {
        edt(() -> {
            pole.war.setText(tekst);
            d.keyPressed(new KeyEvent(pole.war, KeyEvent.KEY_PRESSED, 0, 0, klawisz, KeyEvent.CHAR_UNDEFINED));
        });
    }

    // As the scrollbar's peer does on an arrow: the value first, then the event.
    void strzalka(Value_moj pole, int w_gore) throws Exception {
        edt(() -> {
            // The scrollbar holds minus the value, so raising the value lowers it; setValue
            // clamps, and the event carries the clamped value.
            pole.scroll.setValue(pole.scroll.getValue() - w_gore);
            pole.scroll.dispatchEvent(new AdjustmentEvent(pole.scroll, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                    w_gore > 0 ? AdjustmentEvent.UNIT_DECREMENT : AdjustmentEvent.UNIT_INCREMENT, pole.scroll.getValue()));
        });
    }

    void ciagnij(int x, int y) throws Exception {
        // Coordinates are in the drawing's own space, with rys as the source.
        edt(() -> d.mouseDragged(new MouseEvent(rys, MouseEvent.MOUSE_DRAGGED, 0, 0, x, y, 0, false)));
    }

    // Fires and waits for the flight to end, the button off meanwhile.
    void strzal() throws Exception {
        edt(() -> d.actionPerformed(klik_ognia()));
        // The button must be off as soon as the action returns.
        assertFalse(d.strzal.isEnabled());
        czekaj(() -> d.strzal.isEnabled());
        assertFalse(rys.strzal);
    }

    ActionEvent klik_ognia() {
        return new ActionEvent(d.strzal, ActionEvent.ACTION_PERFORMED, "Ognia");
    }

    // The last point of a kept trajectory.
    int[] ostatni(int wiersz) {
        // A (0, 0) pair ends a trajectory; the scan starts at 1 and returns the point before the
        // marker.
        int i = 1;
        while (rys.tor_x[wiersz][i] != 0 || rys.tor_y[wiersz][i] != 0) i++;
        return new int[] {rys.tor_x[wiersz][i - 1], rys.tor_y[wiersz][i - 1]};
    }

    Color piksel(Component c, int x, int y) throws Exception {
        // Waits for the event queue to empty and the repaint to reach the screen, then converts
        // component coordinates to screen ones.
        robot.waitForIdle();
        Thread.sleep(100);
        Point p = c.getLocationOnScreen();
        return robot.getPixelColor(p.x + x, p.y + y);
    }
}
