/**
 * Stand-in for the Lock9View library's 3x3 pattern lock (stubs/, not the real library). Node n
 * (1..9, row-major) sits at column (n-1)%3, row (n-1)/3, centred at x = width*(2c+1)/6,
 * y = height*(2r+1)/6. A touch inside a node's radius adds it once; on ACTION_UP the touched
 * digits, in order, go to CallBack.onFinish and the pattern clears.
 */
package com.takwolf.android.lock9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Lock9View extends View {

    public interface CallBack {
        void onFinish(String password);
    }

    private final Paint idlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint touchedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The touched nodes' digits, in order. */
    private final StringBuilder pattern = new StringBuilder();
    private CallBack callBack;

    public Lock9View(Context context) {
        this(context, null);
    }

    /**
     * attrs goes only to View and no custom attributes are read, so nodes and lines always use the
     * fixed gray and blue paints set here. The library instead styles them from its own XML
     * attributes.
     */
    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        idlePaint.setColor(Color.GRAY);
        touchedPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        linePaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private float nodeX(int n) {
        return getWidth() * (2 * ((n - 1) % 3) + 1) / 6f;
    }

    private float nodeY(int n) {
        return getHeight() * (2 * ((n - 1) / 3) + 1) / 6f;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 3f / 6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        linePaint.setStrokeWidth(r / 3f);
        for (int i = 1; i < pattern.length(); i++) {
            int a = pattern.charAt(i - 1) - '0';
            int b = pattern.charAt(i) - '0';
            canvas.drawLine(nodeX(a), nodeY(a), nodeX(b), nodeY(b), linePaint);
        }
        for (int n = 1; n <= 9; n++) {
            boolean touched = pattern.indexOf(String.valueOf(n)) >= 0;
            canvas.drawCircle(nodeX(n), nodeY(n), r, touched ? touchedPaint : idlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.setLength(0);
                touch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                touch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                touch(event.getX(), event.getY());
                String password = pattern.toString();
                pattern.setLength(0);
                invalidate();
                if (!password.isEmpty() && callBack != null) {
                    callBack.onFinish(password);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pattern.setLength(0);
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /** Adds the node under (x, y), if any and not yet touched. */
    private void touch(float x, float y) {
        float r = radius();
        for (int n = 1; n <= 9; n++) {
            float dx = x - nodeX(n);
            float dy = y - nodeY(n);
            if (dx * dx + dy * dy <= r * r) {
                String digit = String.valueOf(n);
                if (pattern.indexOf(digit) < 0) {
                    pattern.append(digit);
                    invalidate();
                }
                return;
            }
        }
    }
}
