/*
 * Draws a light-grey full ring as the track, with a blue arc over it.
 */
package find.my.headset.find.my.earbuds.find.my.bluethooth.devices.Customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose coloured arc, drawn clockwise from the top, covers the given percent of it.
 */
public class CircleProgress extends View {
    private static final float STROKE = 20;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float value;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(STROKE);
        trackPaint.setColor(Color.LTGRAY);
        // The progress paint copies the track's stroke style and width, then changes only the
        // colour.
        progressPaint.set(trackPaint);
        progressPaint.setColor(Color.parseColor("#1565C0"));
    }

    /**
     * Percent from 0 to 100 of the ring to fill.
     */
    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc is inset by the stroke width on each side, so the stroke is drawn inside the
        // view's edges.
        bounds.set(STROKE, STROKE, getWidth() - STROKE, getHeight() - STROKE);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // -90 degrees is twelve o'clock. The sweep is 360 * value / 100, so a value of 25 gives 90
        // degrees, a quarter ring.
        canvas.drawArc(bounds, -90, 360 * value / 100, false, progressPaint);
    }
}
