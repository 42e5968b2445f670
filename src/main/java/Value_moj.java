import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number field with arrows: the arrows step the value by co_ile between min and max. The
 * scrollbar holds -value/co_ile, so that its upper arrow raises the value.
 */
class Value_moj extends Panel implements AdjustmentListener, TextListener {
    TextField war;
    Scrollbar scroll;
    double co_ile, min, max;
    int miejsca;        // Liczba miejsc po przecinku, tyle co w co_ile

    Value_moj(double wartosc, double co_ile, double min, double max) {
        this.co_ile = co_ile;
        this.min = min;
        this.max = max;
        // Decimal places of co_ile: 0.1 gives 1 and 5 gives 0. 10 strips to a scale of -1, which
        // the max raises to 0.
        miejsca = Math.max(0, BigDecimal.valueOf(co_ile).stripTrailingZeros().scale());
        war = new TextField();
        // The value runs from krok(max) to krok(min), since the largest value is maximum minus the
        // visible 1. An angle of 1 to 89 in steps of 1 gives -89..-1.
        scroll = new Scrollbar(Scrollbar.VERTICAL, 0, 1, krok(max), krok(min) + 1);
        setLayout(new BorderLayout());
        add(war, BorderLayout.CENTER);
        add(scroll, BorderLayout.EAST);
        // Own listeners first, so the field is up to date before the applet's listeners read it.
        scroll.addAdjustmentListener(this);
        war.addTextListener(this);
        set_wartosc(wartosc);
    }

    int krok(double wartosc) {
        // Rounding absorbs floating error: -5.1 / 0.1 is -50.999…, which gives -51.
        return (int) Math.round(-wartosc / co_ile);
    }

    public void addKeyListener(KeyListener l) {
        war.addKeyListener(l);
    }

    public void addFocusListener(FocusListener l) {
        war.addFocusListener(l);
    }

    public void addAdjustmentListener(AdjustmentListener l) {
        scroll.addAdjustmentListener(l);
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        set_wartosc(-scroll.getValue() * co_ile);
    }

    // A typed value moves the arrows with it, so they step on from there.
    public void textValueChanged(TextEvent e) {
        // Unparsable or out-of-range text leaves the arrows where they were.
        if (!is_error()) scroll.setValue(krok(get_wartosc()));
    }

    double get_wartosc() {
        return Double.parseDouble(war.getText().trim());
    }

    boolean is_error() {
        try {
            double w = get_wartosc();
            // NaN fails both comparisons, so it counts as an error.
            return !(w >= min && w <= max);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    void set_wartosc(double wartosc) {
        // For example, 5 with co_ile 0.1 gives "5.0".
        war.setText(BigDecimal.valueOf(wartosc).setScale(miejsca, RoundingMode.HALF_UP).toString());
        // Scrollbar.setValue clamps to its range, so the arrows stop at min and max.
        scroll.setValue(krok(wartosc));
    }
}
