/*
 * Draws a cannon scene on a panel and animates shells along ballistic paths in a background
 * thread. paint recomputes the layout through oblicz, then draws the trails, the target and the
 * barrel. strzelamy starts a Strzal thread, which steps time and records each point in row 0 of
 * tor_x/tor_y. It draws into the off-screen grap and copies only the changed rectangle out with
 * grap_2_g. The setters call koniec first, so a running shot is stopped and its trail archived
 * before the angle, speed, trail count or planet changes.
 */
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

class Rysunek extends Panel_moj {
    double predkosc, kat;
    /**
     * wx/wy are the shell image size, mcx/mcy the target image size, sx/sy the barrel pivot, and
     * lufax/lufay the muzzle tip.
     */
    int maxx, maxy, wx, wy, mcx, mcy, sx, sy, dx, dy, lufax, lufay, celx, cely;
    /**
     * Pixels per physics unit, set in oblicz.
     */
    double fx, fy;
    Strzal ognia;
    Thread anim;
    /**
     * strzal is true while a shot thread runs; start lets oblicz place the first target just once.
     */
    boolean strzal, start = true;
    /**
     * Row 0 is the trajectory being drawn now; older shots move down one row per shot, and rows 1
     * to ile_torow are the ones kept on the scene. A point of (0,0) marks the end of a trajectory.
     */
    int [][] tor_x;
    int [][] tor_y;
    int ktora_planeta;
    int ile_torow;
    int [] lx = new int [4];
    int [] ly = new int [4];
    Button do_strzelania;
    Image pocisk, cel;
    AudioClip dzwiek;
    Image [] wybuch;
    Image [] tla_planet;

    Rysunek(Button przycisk){
        do_strzelania = przycisk;
        wybuch = new Image[Dzialo.wybuch_img.length];
        strzal = false;
        ktora_planeta = 0;
        ile_torow = Dzialo.pocz_tory;
        tla_planet = new Image[Dzialo.tla_img.length];
        predkosc = Dzialo.pocz_pred;
        kat = Dzialo.pocz_kat;
        // One extra row, so that row 0 plus up to Max_tory archived shots fit.
        tor_x = new int[Dzialo.Max_tory + 1][Dzialo.Max_tor];
        tor_y = new int[Dzialo.Max_tory + 1][Dzialo.Max_tor];
    }

    class Strzal implements Runnable {
        Rysunek wsk;

        Strzal(Rysunek obiekt){
            wsk = obiekt;
        }
//--------------------------ANIMACJA
        public void run(){
            strzal = true;
            double t=0;
            double alfa = kat*Math.PI/180;
            int x = 0, y = 0, xp = 0, yp = 0, i = 0;
            double g = Dzialo.G_planet[ktora_planeta];
            double v = predkosc;
            int minx, miny, maxx, maxy;
            while (true) {
                t += Dzialo.interval;
                // These lines apply projectile motion, x = v·t·cos(a) and y = v·t·sin(a) − g·t²/2,
                // scaled to pixels. For example, v=10, a=45°, g=10 and t=1 give x≈7.07·fx and
                // y≈2.07·fy.
                x = (int) (((v * t) * Math.cos(alfa)) * fx);
                y = (int) (((v * t * Math.sin(alfa) - g * t * t / 2.0)) * fy);
                x += lufax;
                // Screen y grows downward, so the height is subtracted from the muzzle position.
                y = lufay  - y;
                tor_x[0][i] = x;
                tor_y[0][i] = y;
                // On the first step there is no previous point, so the previous point is set to
                // the current one.
                if (xp == 0 && yp == 0) { xp = x;yp = y;}
                grap.setClip(x-wx/2,y-wy/2,wx, wy);
                grap.drawImage(pocisk, x-wx/2,y-wy/2, wx, wy, wsk);
                minx = Math.min(x,xp);
                miny = Math.min(y,yp);
                maxx = Math.max(x,xp);
                maxy = Math.max(y,yp);
                // The clip is the union of the previous and current shell boxes, so the new trail
                // segment is drawn and copied out only there.
                grap.setClip(minx-wx/2,miny-wy/2,wx+maxx-minx, wy+maxy-miny);
                rys_tory(grap);
                grap_2_g(minx-wx/2,miny-wy/2,wx+maxx-minx, wy+maxy-miny);
                try{Thread.currentThread().sleep((long)(Dzialo.interval*1000));}
                catch (InterruptedException e){};
                // After the pause, the background under the shell is restored and the target and
                // barrel are redrawn, so the next frame does not leave a sprite behind.
                update_tlo(x - wx/2, y - wy/2, wx, wy);
                grap.setClip(x-wx/2,y-wy/2,wx, wy);
                rys_cel(grap);
                rys_lufe(grap);
                // The order of checks is wall, then target, then floor, then right edge. Only
                // leaving through the right edge ends the shot without an explosion.
                if (w_mur(x,y)) {//mur, trafiony, podloga, prawa krawedz
                    wybuch(x,y,0);
                    zmien_tor();
                    repaint();
                    strzal = false;
                    do_strzelania.setEnabled(true);
                    return;
                }
                else if (trafiony(x,y)) {
                    wybuch(x,y,0);
                    zmien_tor();
                    // Only a hit moves the target.
                    nowy_cel();
                    repaint();
                    strzal = false;
                    do_strzelania.setEnabled(true);
                    return;
                }
                else if (y + wy/2 > Dzialo.podloga_y) {
                    wybuch(x,y,0);
                    zmien_tor();
                    repaint();
                    strzal = false;
                    do_strzelania.setEnabled(true);
                    return;
                }
                else if (x + wx/2 > Rysunek.this.maxx-Dzialo.ramka_x ) {
                    zmien_tor();
                    repaint();
                    strzal = false;
                    do_strzelania.setEnabled(true);
                    return;
                }

                xp = x;
                yp = y;
                i++;
            }
        }
    }

    public void oblicz(Graphics g) {
        Dimension d;

        d=getSize();
        dx = Dzialo.lufa_dl;
        dy = Dzialo.lufa_dl;
        maxx = d.width;
        maxy = d.height;
        sx = Dzialo.czolg_px;
        sy = Dzialo.czolg_py;
        // A vertical shot at Max_pred on planet 0 rises v²/(2g), so fy maps that height onto the
        // full panel height. fx maps the 45° range v²/g onto twice the panel width.
        fy = maxy*2/((Dzialo.Max_pred*Dzialo.Max_pred)/(Dzialo.G_planet[0]));
        fx = maxx*2/((Dzialo.Max_pred*Dzialo.Max_pred)/(Dzialo.G_planet[0]));
        wx = pocisk.getWidth(this);
        wy = pocisk.getHeight(this);
        mcx = cel.getWidth(this);
        mcy = cel.getHeight(this);

        // The first target is chosen once, and only after sx is positive.
        if (start && (sx > 0)) {
            start = false;
            nowy_cel();
        }
        oblicz_lufe();
    }

    public void oblicz_lufe() {
        double alpha;
        alpha = kat*Math.PI/180;
        // The muzzle sits lufa_dl pixels from the pivot along the angle. For example, kat=90 gives
        // lufax=sx and lufay=sy−lufa_dl.
        lufax = sx + (int)(dx*Math.cos(alpha));
        lufay = sy - (int)(dy*Math.sin(alpha));
    }

    void rys_tory(Graphics g) {
        for (int j = 0; j <= ile_torow; j++) {
            g.setColor(Dzialo.Col_tor[j]);
            // Each segment runs from point i back to point i−1; the first (0,0) point ends that
            // row.
            for(int i = 1; i < tor_x[j].length; i++) {
                if (tor_x[j][i] == 0 && tor_y[j][i] == 0) break;
                g.drawLine(tor_x[j][i], tor_y[j][i], tor_x[j][i-1], tor_y[j][i-1]);
            }
        }
    }

    public void rys_cel (Graphics g) {
        g.drawImage(cel, celx - mcx/2, cely-mcy/2, this);
    }

    public void rys_lufe (Graphics g) {
        double alpha;

        g.setColor(Dzialo.Col_lufa);
        // This is the perpendicular to the barrel. Corners 0 and 1 sit at the pivot ±lufa_gr, and
        // corners 3 and 2 at the muzzle, which gives a rectangle 2·lufa_gr wide.
        alpha = (kat*Math.PI/180 + Math.PI/2);
        lx[0] = sx + (int)(Dzialo.lufa_gr * Math.cos(alpha));
        ly[0] = sy - (int)(Dzialo.lufa_gr * Math.sin(alpha));
        lx[3] = lufax + (int)(Dzialo.lufa_gr * Math.cos(alpha));
        ly[3] = lufay - (int)(Dzialo.lufa_gr * Math.sin(alpha));
        lx[1] = sx - (int)(Dzialo.lufa_gr * Math.cos(alpha));
        ly[1] = sy + (int)(Dzialo.lufa_gr * Math.sin(alpha));
        lx[2] = lufax - (int)(Dzialo.lufa_gr * Math.cos(alpha));
        ly[2] = lufay + (int)(Dzialo.lufa_gr * Math.sin(alpha));

        g.fillPolygon(lx, ly, 4);
    }
    public void update_lufe() {
        // The box spans sx−lufa_gr to sx+lufa_dl+lufa_gr horizontally and sy−lufa_dl−lufa_gr to
        // sy+lufa_gr vertically, which covers the barrel at angles from 0 to 90 degrees.
        update_tlo(sx-Dzialo.lufa_gr, sy-Dzialo.lufa_dl - Dzialo.lufa_gr, Dzialo.lufa_dl + 2*Dzialo.lufa_gr, Dzialo.lufa_dl + 2*Dzialo.lufa_gr);
        rys_lufe(grap);
        rys_tory(grap);
        grap_2_g(sx-Dzialo.lufa_gr, sy-Dzialo.lufa_dl - Dzialo.lufa_gr, Dzialo.lufa_dl + 2*Dzialo.lufa_gr, Dzialo.lufa_dl + 2*Dzialo.lufa_gr);
    }

    public void rys_pros(Graphics g) {
        g.setColor(Color.red);
        int [] xx = new int[5];
        int [] yy = new int[5];
        // The five points are the start top, the middle peak, the end top and the two bottom
        // corners at mur_kon_y.
        xx[0]= Dzialo.mur_px;
        yy[0]= Dzialo.mur_py;
        xx[1]= Dzialo.mur_sr_x;
        yy[1]= Dzialo.mur_sr_y;
        xx[2]= Dzialo.mur_kx;
        yy[2]= Dzialo.mur_ky;
        xx[3]= Dzialo.mur_kx;
        yy[3]= Dzialo.mur_kon_y;
        xx[4]= Dzialo.mur_px;
        yy[4]= Dzialo.mur_kon_y;
        g.fillPolygon(xx, yy, 5);
    }

    public void paint(Graphics g) {
        oblicz(g);
        rys_tory(g);
        rys_cel(g);
        rys_lufe(g);
        flush();
    }


    void zmien_tor() {
        // Rows shift from the bottom up, so the row at Max_tory is dropped. Row 0 then needs new
        // arrays, because rows 0 and 1 would otherwise share storage and the next shot would
        // overwrite the one just archived.
        for(int i = Dzialo.Max_tory; i > 0; i--) {
            tor_x[i] = tor_x[i - 1];
            tor_y[i] = tor_y[i - 1];
        }
        tor_x[0] = new int[Dzialo.Max_tor];
        tor_y[0] = new int[Dzialo.Max_tor];
    }

    void nowy_cel() {
        cely = Dzialo.cel_py;
        int nowy;
        do {
            // Math.random is in [0,1), so the x value lies in [cel_min_x, cel_max_x). The loop
            // redraws until the new x is at least min_old_cel_los from the old one.
            nowy = (int) (Dzialo.cel_min_x + Math.random() * (Dzialo.cel_max_x - Dzialo.cel_min_x));
        }while (Math.abs(nowy - celx) < Dzialo.min_old_cel_los);
        celx = nowy;
    }

    boolean trafiony(int x, int y) {
        int sl,sp;
        // These are two lines through the target's top centre with slopes ∓mcy/(mcx/2), tested at
        // the shell's right and left edges. A hit needs the bounding boxes to overlap and the
        // shell to lie below both lines, so the target works as a triangle.
        sl = (int)(mcy/(-mcx/2.0)*((x + wx/2)-celx) + cely - mcy/2.0);
        sp = (int)(mcy/(+mcx/2.0)*((x - wx/2)-celx) + cely - mcy/2.0);
        if ((Math.abs((x-celx)) < mcx/2 + wx/2) &&
                (Math.abs((y-cely)) < mcy/2 + wy/2) &&
                (y > sl && y> sp))
            return true;
        else return false;
    }
    boolean w_mur(int x, int y) {
        int pom;
        if ((x + wx/2 < Dzialo.mur_px)||(x - wx/2 > Dzialo.mur_kx)) return false;
        if ((y + wy/2 < Dzialo.mur_sr_y)||(y - wy/2 > Dzialo.mur_kon_y)) return false;
        // This is the wall height at x on the edge from (mur_px, mur_py) to the middle point; the
        // next pom uses the edge from (mur_kx, mur_ky). The shell must be below both edges to
        // count as a hit.
        pom = (int)((Dzialo.mur_sr_y - Dzialo.mur_py)/(double)(Dzialo.mur_sr_x - Dzialo.mur_px)*(x - Dzialo.mur_px) + Dzialo.mur_py);
        if (y + wx/2 < pom) return false;
        pom = (int)((Dzialo.mur_sr_y - Dzialo.mur_ky)/(double)(Dzialo.mur_sr_x - Dzialo.mur_kx)*(x - Dzialo.mur_kx) + Dzialo.mur_ky);
        if (y + wx/2 < pom) return false;
        return true;
    }

    void set_ile_tor(int ile) {
        // Stopping first keeps a running shot from drawing with the old trail count.
        koniec();
        ile_torow = ile;
    }

    void set_kat(double k) {
        koniec();
        kat = k;
        oblicz_lufe();
    }

    void set_predkosc(double pred) {
        koniec();
        predkosc = pred;
    }

    void set_planet(int ktora) {
        koniec();
        ktora_planeta = ktora;
        tlo = tla_planet[ktora];
    }

    void strzelamy() {
        // The call is ignored while a shot is already in flight.
        if (strzal) return;
        ognia = new Strzal(this);
        anim = new Thread(ognia);
        anim.start();
    }

    void koniec() {
        // The shot thread is stopped, and its partial trail is kept as an archived row.
        if (strzal) {
            if (anim != null)
                anim.stop();
            zmien_tor();
            do_strzelania.setEnabled(true);
            strzal = false;
        }
    }
    void wybuch(int x, int y, int ktorybuch) {
        dzwiek.play();
        int wyx = wybuch[ktorybuch].getWidth(this);
        int wyy = wybuch[ktorybuch].getHeight(this);
        // Each frame is drawn at the same spot, with anim_inter milliseconds between frames. This
        // blocks the calling thread, which is the shot thread when called from run. The clip size
        // is taken from frame ktorybuch.
        for (int i = 0; i < Dzialo.wybuch_img.length; i++) {
            grap.setClip(x-wyx/2,y-wyy/2,wyx, wyy);
            grap.drawImage(wybuch[i], x-wyx/2,y-wyy/2, this);
            grap_2_g(x-wyx/2,y-wyy/2,wyx, wyy);
            try{Thread.currentThread().sleep(Dzialo.anim_inter);}
            catch (InterruptedException e){};
        }
    }
}
