/*
 * Draws the sleep list as coloured arcs over a grey full ring, then labels four hours just inside
 * it. onDraw sizes everything from the smaller side of the view. setList replaces the list and
 * asks for a redraw.
 */
package com.teldalia.zeround.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.teldalia.apk.wible.WiDATATYPE;

import java.util.ArrayList;
import java.util.List;

/**
 * A 24-hour ring, midnight at the top, running clockwise. Each entry of the list colours the ring
 * from its angle up to the next entry's angle by its sleep type; the last entry has no end and
 * colours nothing, and time after STOPSLEEP stays in the ring's background colour.
 */
public class SleepView extends View {

    private final String COLOR_RING = "#e5e5e5";
    private final String COLOR_LIGHT = "#7ab8e8";
    private final String COLOR_DEEP = "#2b5ea8";
    private final String COLOR_AWAKE = "#f0b227";
    private final String COLOR_TEXT = "#999b9c";

    /**
     * setList stores the caller's list as it is, so later changes to that list show on the next
     * redraw.
     */
    private List<SleepToChart> list = new ArrayList<SleepToChart>();

    public SleepView(Context context) {
        super(context);
    }

    public SleepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setList(List<SleepToChart> list) {
        this.list = list;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        // With a 400 px side the stroke is 40 and the radius 140, so the stroke's outer edge at
        // 160 leaves room inside the view.
        float radius = (size - stroke) / 2 - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor(COLOR_RING));
        canvas.drawCircle(cx, cy, radius, paint);

        // Entries must rise in angle: a pair whose angle falls, such as 350 then 10, gives a
        // negative sweep and draws nothing.
        for (int i = 0; i < list.size() - 1; i++) {
            String color = getColor(list.get(i).getType());
            float sweep = list.get(i + 1).getAngle() - list.get(i).getAngle();
            if (color != null && sweep > 0) {
                paint.setColor(Color.parseColor(color));
                // Canvas angles start at three o'clock, so subtracting 90 puts angle 0 at the top.
                canvas.drawArc(oval, list.get(i).getAngle() - 90, sweep, false, paint);
            }
        }

        // Hour marks 0, 6, 12 and 18 just inside the ring.
        Paint text = new Paint();
        text.setAntiAlias(true);
        text.setColor(Color.parseColor(COLOR_TEXT));
        text.setTextSize(stroke * 0.8f);
        text.setTextAlign(Paint.Align.CENTER);
        // With radius 140 and stroke 40, the labels sit 92 px from the centre.
        float inner = radius - stroke * 1.2f;
        // ascent is negative and descent positive, so half their sum, negated, shifts the baseline
        // to centre the text vertically on the point.
        float dy = -(text.descent() + text.ascent()) / 2;
        canvas.drawText("0", cx, cy - inner + dy, text);
        canvas.drawText("6", cx + inner, cy + dy, text);
        canvas.drawText("12", cx, cy + inner + dy, text);
        canvas.drawText("18", cx - inner, cy + dy, text);
    }

    /**
     * STARTSLEEP is drawn as light sleep; STOPSLEEP ends the sleep and gives no colour.
     */
    private String getColor(int type) {
        // Any other type gets null, and onDraw skips its arc.
        switch (WiDATATYPE.IntToSleepType(type)) {
            case SLEEPTYPE_STARTSLEEP:
            case SLEEPTYPE_LIGHTSLEEP:
                return COLOR_LIGHT;
            case SLEEPTYPE_DEEPSLEEP:
                return COLOR_DEEP;
            case SLEEPTYPE_AWAKE:
                return COLOR_AWAKE;
            default:
                return null;
        }
    }
}
