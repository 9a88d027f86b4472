/*
 * Draws a quote as a block with two span roles: as a leading-margin span it reserves room and
 * paints the stripe in that margin, and as a line-background span it fills each line of the quote
 * with the background colour.
 */
package ninja.wpapp.wordpress;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineBackgroundSpan;

/**
 * A quote drawn as a block: its lines on a background colour, with a stripe of another colour on
 * the leading side.
 */
class CustomQuoteSpan implements LeadingMarginSpan, LineBackgroundSpan {

    private static final int STRIPE_WIDTH = 10;
    private static final int GAP = 20;

    final int backgroundColor;
    final int stripeColor;

    CustomQuoteSpan(int backgroundColor, int stripeColor) {
        this.backgroundColor = backgroundColor;
        this.stripeColor = stripeColor;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Every line, first or not, is pushed in by the same amount: 10 px of stripe plus a 20 px
        // gap, so the text starts 30 px from the margin.
        return STRIPE_WIDTH + GAP;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        Paint.Style style = p.getStyle();
        int color = p.getColor();
        p.setStyle(Paint.Style.FILL);
        p.setColor(stripeColor);
        // dir is 1 or -1 by paragraph direction, so the stripe spans from x to x + 10 in
        // left-to-right text and from x to x - 10 in right-to-left text.
        c.drawRect(x, top, x + dir * STRIPE_WIDTH, bottom, p);
        // The Paint is shared with the text drawing, so its style and colour are put back.
        p.setStyle(style);
        p.setColor(color);
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lineNumber) {
        int color = p.getColor();
        p.setColor(backgroundColor);
        c.drawRect(left, top, right, bottom, p);
        p.setColor(color);
    }
}
