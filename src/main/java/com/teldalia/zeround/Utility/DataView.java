/*
 * Draws a vertical bar chart of a list of integers in a custom Android view, with a day, week or
 * month layout. Callers pass the data and a metric type through SetType, which also picks the bar
 * color, and choose the layout through SetMode, which requests a redraw. Each onDraw finds the
 * largest value in the list and draws four gray grid lines labelled with that maximum and its
 * quarters. It then draws one rounded bar per entry, scaled against the maximum, followed by
 * sparse axis labels and a full-width baseline. Touch events are consumed but change no state.
 */
package com.teldalia.zeround.Utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teldalia.zeround.R;

import java.util.ArrayList;
import java.util.List;

public class DataView extends View {

    /**
     * Layout selectors read by onDraw's switch; the numbers only need to differ from each other
     * and from the initial -1.
     */
    public static final int MODE_DAY = 1300;
    public static final int MODE_WEEK = 1301;
    public static final int MODE_MONTH = 1302;


    /**
     * Metric selectors: SetType maps each one to a bar color, and TYPE_DISTANCE also switches the
     * axis labels to values divided by 1000 with two decimals.
     */
    public static final int TYPE_STEP = 5000;
    public static final int TYPE_DISTANCE = 5001;
    public static final int TYPE_CALORIES = 5002;

    /**
     * Hex color strings, parsed by Color.parseColor each time a paint color is set during drawing.
     */
    private final String COLOR_STEP = "#f0b227";
    private final String COLOR_DISTANCE = "#529858";
    private final String COLOR_CALORIES = "#d9232b";
    private final String COLOR_DEFAULT = "#999b9c";

    /**
     * With mode left at -1, onDraw's switch matches no case and nothing is drawn until SetMode is
     * called; with type at -1, labels stay plain integers and bars stay gray.
     */
    private int mode = -1;
    private int type = -1;

	public DataView(Context context) {
		super(context);
	}

    public DataView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public DataView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }

    /**
     * The four-argument View constructor exists only from API level 21, hence the annotation.
     */
    @TargetApi(21)
    public DataView(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes){
        super(context,attrs,defStyleAttr,defStyleRes);
    }

    @Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The chart fills the view, whatever the size of the canvas it is drawn into.
        int nWidth = getWidth();
        int nHeight = getHeight();
        Paint paint = new Paint();
        // Half the bar width in pixels: day bars are 20 wide, the week case widens them to 40, and
        // the month case ignores this and uses a fixed ±5.
        int half_w = 10;

        int count;

        switch(mode){
            case MODE_DAY:
                count = list.size();
                // The maximum is rebuilt from zero on every draw, so the scale follows the current
                // list contents, including a list that changed since SetType.
                maxDay = 0;
                for(int i = 0 ; i < list.size(); i++) {
                    if(list.get(i) > maxDay)
                        maxDay = list.get(i);
                }

                paint.setColor(Color.parseColor(COLOR_DEFAULT));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(40);


                // Distance labels show value/1000 to two decimals, e.g. max 5000 gives "5.00" at
                // the top and "1.25" on the lowest grid line; other types use integer division, so
                // max 10 gives "2", "5" and "7".
                if(type == TYPE_DISTANCE) {
                    canvas.drawLine(70, 30, nWidth-50, 30, paint);
                    canvas.drawText(String.format("%.02f",maxDay/1000.0f), 40, 30, paint);

                    // The plot area runs from y=30 down to nHeight-30, a height of nHeight-60.
                    // Because y grows downward, the line at 0.75 of that height carries max/4. For
                    // example, nHeight 460 puts the lines at 30, 130, 230 and 330, labelled max,
                    // 3/4, 1/2 and 1/4.
                    canvas.drawLine(70, 30+(nHeight-60)*0.75f, nWidth-50, 30+(nHeight-60)*0.75f, paint);
                    canvas.drawText(String.format("%.02f",maxDay*1/4.0f/1000.0f), 40, (nHeight-60)*0.75f+30, paint);

                    canvas.drawLine(70, 30+(nHeight-60)*0.5f, nWidth-50, 30+(nHeight-60)*0.5f, paint);
                    canvas.drawText(String.format("%.02f",maxDay*2/4.0f/1000.0f), 40, (nHeight-60)*0.5f+30, paint);

                    canvas.drawLine(70, 30+(nHeight-60)*0.25f, nWidth-50, 30+(nHeight-60)*0.25f, paint);
                    canvas.drawText(String.format("%.02f",maxDay*3/4.0f/1000.0f), 40, (nHeight-60)*0.25f+30, paint);
                }
                else {
                    canvas.drawLine(70, 30, nWidth-50, 30, paint);
                    canvas.drawText(String.valueOf(maxDay), 40, 30, paint);

                    canvas.drawLine(70, 30+(nHeight-60)*0.75f, nWidth-50, 30+(nHeight-60)*0.75f, paint);
                    canvas.drawText(String.valueOf(maxDay*1/4), 40, (nHeight-60)*0.75f+30, paint);

                    canvas.drawLine(70, 30+(nHeight-60)*0.5f, nWidth-50, 30+(nHeight-60)*0.5f, paint);
                    canvas.drawText(String.valueOf(maxDay*2/4), 40, (nHeight-60)*0.5f+30, paint);

                    canvas.drawLine(70, 30+(nHeight-60)*0.25f, nWidth-50, 30+(nHeight-60)*0.25f, paint);
                    canvas.drawText(String.valueOf(maxDay*3/4), 40, (nHeight-60)*0.25f+30, paint);
                }

                for(int i = 0 ; i < count ; i++) {
                    // The color is set again on each pass because the label drawn below switches
                    // the shared paint to gray.
                    paint.setColor(Color.parseColor(strColor));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    // The bar is centred at (nWidth-70)*(i+1)/(count+1)+70 in integer math and
                    // runs from its scaled top to the baseline. For example, nWidth 870, count 24
                    // and i 0 give a centre of 800/25+70 = 102, so x spans 92..112. With nHeight
                    // 460 and value = max/4, the top is 30+400*0.75 = 330.
                    RectF rect = new RectF((nWidth-70)*(i+1)/(count+1) + 70 - half_w, 30+(nHeight-60)*(1-(float) list.get(i)/maxDay), (nWidth-70)*(i+1)/(count+1) + half_w + 70, nHeight-30);
                    canvas.drawRoundRect(rect, 15, 15, paint);


                    // Only even indexes get a label, and the label is the index itself (0, 2, 4
                    // …), drawn with its baseline at the bottom edge of the view.
                    if( i%2 == 0) {
                        paint.setTextSize(20);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setColor(Color.parseColor(COLOR_DEFAULT));
                        canvas.drawText(String.valueOf(i), (nWidth-70)*(i+1)/(count+1)+70  , nHeight, paint);
                    }

                }
                paint.setColor(Color.parseColor(COLOR_DEFAULT));
                // The baseline spans the full width at nHeight-30, the same y where every bar
                // ends, leaving the bottom 30 pixels for labels.
                canvas.drawLine(0, nHeight - 30, nWidth, nHeight-30, paint);

                break;
            case MODE_WEEK:
                // Week bars are twice as wide as day bars, since far fewer entries share the
                // width.
                half_w = 20;
                count = list.size();
                maxWeek =0;
                for(int i = 0 ; i < list.size(); i++) {
                    if (list.get(i) > maxWeek)
                        maxWeek=list.get(i);

                }

                paint.setColor(Color.parseColor(COLOR_DEFAULT));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(30);

                if(type == TYPE_DISTANCE) {
                    canvas.drawLine(70, 30, nWidth-50, 30, paint);
                    // From here on, each quarter is divided as an int before the float division by
                    // 1000, e.g. max 5003 gives 1250 and then "1.25".
                    canvas.drawText(String.format("%.02f",maxWeek/1000.0f), 40, 30, paint);

                    canvas.drawLine(70, 30 + (nHeight - 60) * 0.75f, nWidth - 50, 30 + (nHeight - 60) * 0.75f, paint);
                    canvas.drawText(String.format("%.02f",maxWeek * 1 / 4/1000.0f), 40, (nHeight - 60) * 0.75f + 30, paint);

                    canvas.drawLine(70, 30 + (nHeight - 60) * 0.5f, nWidth - 50, 30 + (nHeight - 60) * 0.5f, paint);
                    canvas.drawText(String.format("%.02f",maxWeek * 2 / 4/1000.0f), 40, (nHeight - 60) * 0.5f + 30, paint);

                    canvas.drawLine(70, 30 + (nHeight - 60) * 0.25f, nWidth - 50, 30 + (nHeight - 60) * 0.25f, paint);
                    canvas.drawText(String.format("%.02f",maxWeek * 3 / 4/1000.0f), 40, (nHeight - 60) * 0.25f + 30, paint);
                }
                else {
                    canvas.drawLine(70, 30, nWidth-50, 30, paint);
                    canvas.drawText(String.valueOf(maxWeek), 40, 30, paint);

                    canvas.drawLine(70, 30 + (nHeight - 60) * 0.75f, nWidth - 50, 30 + (nHeight - 60) * 0.75f, paint);
                    canvas.drawText(String.valueOf(maxWeek * 1 / 4), 40, (nHeight - 60) * 0.75f + 30, paint);

                    canvas.drawLine(70, 30 + (nHeight - 60) * 0.5f, nWidth - 50, 30 + (nHeight - 60) * 0.5f, paint);
                    canvas.drawText(String.valueOf(maxWeek * 2 / 4), 40, (nHeight - 60) * 0.5f + 30, paint);

                    canvas.drawLine(70, 30 + (nHeight - 60) * 0.25f, nWidth - 50, 30 + (nHeight - 60) * 0.25f, paint);
                    canvas.drawText(String.valueOf(maxWeek * 3 / 4), 40, (nHeight - 60) * 0.25f + 30, paint);
                }

                for (int i = 0; i < count; i++) {
                    paint.setColor(Color.parseColor(strColor));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    // Here the full width is divided among the slots and then shifted right by 70.
                    // With nWidth 800 and count 7, the centres run from 100+70 = 170 to 700+70 =
                    // 770, and each bar spans ±20.
                    RectF rect = new RectF((i+1)*nWidth/(count+1) + 70 - half_w,30+(nHeight-60)*(1-(float) list.get(i)/maxWeek), (i+1)*nWidth/(count+1) + 70 + half_w, nHeight-30);
                    canvas.drawRoundRect(rect, 15, 15, paint);

                    paint.setTextSize(30);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setColor(Color.parseColor(COLOR_DEFAULT));
                    // Only indexes 0 to 6 get a weekday name from string resources, with Monday
                    // first; entries beyond the seventh are drawn without a label.
                    switch (i) {
                        case 0:
                            canvas.drawText(getResources().getString(R.string.mon),(i+1)*nWidth/(count+1)+70, nHeight, paint);
                            break;
                        case 1:
                            canvas.drawText(getResources().getString(R.string.tues),(i+1)*nWidth/(count+1)+70, nHeight, paint);
                            break;
                        case 2:
                            canvas.drawText(getResources().getString(R.string.wed),(i+1)*nWidth/(count+1)+70, nHeight, paint);
                            break;
                        case 3:
                            canvas.drawText(getResources().getString(R.string.thur),(i+1)*nWidth/(count+1)+70, nHeight, paint);
                            break;
                        case 4:
                            canvas.drawText(getResources().getString(R.string.fri),(i+1)*nWidth/(count+1)+70, nHeight, paint);
                            break;
                        case 5:
                            canvas.drawText(getResources().getString(R.string.sat),(i+1)*nWidth/(count+1)+70, nHeight, paint);
                            break;
                        case 6:
                            canvas.drawText(getResources().getString(R.string.sun),(i+1)*nWidth/(count+1)+70, nHeight, paint);
                            break;
                    }

                }
                paint.setColor(Color.parseColor(COLOR_DEFAULT));
                canvas.drawLine(0, nHeight - 30, nWidth, nHeight - 30, paint);
                break;
            case MODE_MONTH:
                count = list.size();
                maxMonth = 0;
                for(int i = 0 ; i < list.size(); i++) {
                    if(list.get(i) > maxMonth)
                        maxMonth = list.get(i);
                }

                paint.setColor(Color.parseColor(COLOR_DEFAULT));
                paint.setTextAlign(Paint.Align.CENTER);
                // Month mode uses the smallest grid label text, and its bar labels are set to 26
                // further down.
                paint.setTextSize(22);

                if(type == TYPE_DISTANCE) {
                    canvas.drawLine(70, 30, nWidth-50, 30, paint);
                    canvas.drawText(String.format("%.02f",maxMonth/1000.0f), 40, 30, paint);

                    canvas.drawLine(70, 30 + (nHeight - 60) * 0.75f, nWidth - 50, 30 + (nHeight - 60) * 0.75f, paint);
                    canvas.drawText(String.format("%.02f",maxMonth * 1 / 4/1000.0f), 40, (nHeight - 60) * 0.75f + 30, paint);

                    canvas.drawLine(70, 30 + (nHeight - 60) * 0.5f, nWidth - 50, 30 + (nHeight - 60) * 0.5f, paint);
                    canvas.drawText(String.format("%.02f",maxMonth * 2 / 4/1000.0f), 40, (nHeight - 60) * 0.5f + 30, paint);

                    canvas.drawLine(70, 30 + (nHeight - 60) * 0.25f, nWidth - 50, 30 + (nHeight - 60) * 0.25f, paint);
                    canvas.drawText(String.format("%.02f",maxMonth * 3 / 4/1000.0f), 40, (nHeight - 60) * 0.25f + 30, paint);
                }
                else {
                    canvas.drawLine(70, 30, nWidth-50, 30, paint);
                    canvas.drawText(String.valueOf(maxMonth), 40, 30, paint);

                    canvas.drawLine(70, 30 + (nHeight - 60) * 0.75f, nWidth - 50, 30 + (nHeight - 60) * 0.75f, paint);
                    canvas.drawText(String.valueOf(maxMonth * 1 / 4), 40, (nHeight - 60) * 0.75f + 30, paint);

                    canvas.drawLine(70, 30 + (nHeight - 60) * 0.5f, nWidth - 50, 30 + (nHeight - 60) * 0.5f, paint);
                    canvas.drawText(String.valueOf(maxMonth * 2 / 4), 40, (nHeight - 60) * 0.5f + 30, paint);

                    canvas.drawLine(70, 30 + (nHeight - 60) * 0.25f, nWidth - 50, 30 + (nHeight - 60) * 0.25f, paint);
                    canvas.drawText(String.valueOf(maxMonth * 3 / 4), 40, (nHeight - 60) * 0.25f + 30, paint);
                }

                for (int i = 0; i < count; i++) {
                    paint.setColor(Color.parseColor(strColor));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    // Month bars are a fixed 10 pixels wide, centred at
                    // (nWidth-50)*(i+1)/(count+1)+50. For example, nWidth 850 and count 31 put bar
                    // 0 at 800/32+50 = 75.
                    RectF rect = new RectF((nWidth-50)*(i+1)/(count+1)-5+50,
                                    30 + (nHeight-60) * (1-(float) list.get(i)/maxMonth)
                                    , (nWidth-50)*(i+1)/(count+1)+5+50
                                    , nHeight-30);

                    canvas.drawRoundRect(rect, 15, 15, paint);

                    paint.setTextSize(26);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setColor(Color.parseColor(COLOR_DEFAULT));
                    // Only indexes 0, 6, 12, 18, 24 and 29 are labelled, showing the day numbers
                    // 1, 7, 13, 19, 25 and 30.
                    switch (i) {
                        case 0:
                            canvas.drawText(String.valueOf(i+1),(nWidth-50)*(i+1)/(count+1)+50, nHeight, paint);
                            break;
                        case 6:
                            canvas.drawText(String.valueOf(i + 1), (nWidth - 50) * (i + 1) / (count + 1) + 50, nHeight, paint);
                            break;
                        case 12:
                            canvas.drawText(String.valueOf(i+1),(nWidth-50)*(i+1)/(count+1)+50, nHeight, paint);
                            break;
                        case 18:
                            canvas.drawText(String.valueOf(i+1),(nWidth-50)*(i+1)/(count+1)+50, nHeight, paint);
                            break;
                        case 24:
                            canvas.drawText(String.valueOf(i+1),(nWidth-50)*(i+1)/(count+1)+50, nHeight, paint);
                            break;
                        case 29:
                            canvas.drawText(String.valueOf(i+1),(nWidth-50)*(i+1)/(count+1)+50, nHeight, paint);
                            break;
                    }

                }
                paint.setColor(Color.parseColor(COLOR_DEFAULT));
                canvas.drawLine(0, nHeight - 30, nWidth, nHeight - 30, paint);
                break;

        }

    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // ACTION_MASK drops the pointer-index bits that multi-touch events carry, leaving only the
        // action code.
        int actionCode = action & MotionEvent.ACTION_MASK;

        Paint paint = new Paint();
        int nWidth = getWidth();
        int nHeight = getHeight();

        switch(actionCode){
            case MotionEvent.ACTION_DOWN :
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                switch (mode) {
                    case MODE_DAY:
                        break;
                    case MODE_WEEK:
                        break;
                    case MODE_MONTH:
                        break;
                }
                break;
        }
        return true;
	}

    /**
     * Largest list value for each layout, overwritten by onDraw each time that layout is drawn and
     * used as the divisor for bar heights.
     */
    private int maxDay = 0;
    private int maxWeek = 0;
    private int maxMonth = 0;

    /**
     * Bar fill color chosen by SetType; it stays at the previous value when SetType gets an
     * unknown type.
     */
    private String strColor = COLOR_DEFAULT;

    /**
     * Storing the mode and calling invalidate schedules an onDraw that uses the current type and
     * list.
     */
    public void SetMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /**
     * Holds the caller's list reference rather than a copy, so later changes the caller makes to
     * that list show up on the next draw.
     */
    private List<Integer> list = new ArrayList<>();
    /**
     * Sets the data and the color but does not call invalidate, so the new data appears on the
     * next redraw, for example one triggered by a following SetMode call.
     */
    public void SetType(int type, List<Integer> list) {
        this.type = type;
        this.list = list;
        switch(type) {
            case TYPE_STEP:
                strColor = COLOR_STEP;
                break;
            case TYPE_DISTANCE:
                strColor = COLOR_DISTANCE;
                break;
            case TYPE_CALORIES:
                strColor = COLOR_CALORIES;
                break;
        }
    }
}
