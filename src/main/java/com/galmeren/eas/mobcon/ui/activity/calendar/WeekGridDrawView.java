/*
 * Paints a Sunday-first seven-day grid for the owning week view: a header bar with title and arrow
 * images, a strip of day labels, an hour gutter on the left, and rowCount hour rows starting at
 * firstHour. It reads events from cellTexts, indexed by day of week, hour and slot, and splits
 * each into fields on the U+001D separator. While drawing it writes back into the shared week view
 * state: cellBoxes gets each cell's edges and date key, and on drawEvents frames cellBounds gets
 * per-event hit areas and cellFlags gets per-slot flags. A first field matching todayKey on
 * today's day leads to showEventPopup once the grid is drawn.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import java.util.Calendar;

import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.CalendarLabels;

/**
 * Holds no state besides the owning week view; every size, position and result it works with is
 * read from or written to that object, so fields such as cursor, startPos and endPos change as a
 * side effect of each draw.
 */
final class WeekGridDrawView extends View {
    final CalendarWeekView weekView;

    public WeekGridDrawView(CalendarWeekView view, Context context) {
        super(context);
        weekView = view;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cleared at the start of every frame so only a match found during this draw can trigger
        // the popup at the end.
        weekView.highlighted = null;
        try {
            Paint paint = new Paint();
            paint.setStyle(Style.FILL);
            // The cursor gets today's date with the hour at firstHour and minute 0; later steps
            // only change its date, one day per column.
            weekView.cursor.set(weekView.today.get(Calendar.YEAR), weekView.today.get(Calendar.MONTH), weekView.today.get(Calendar.DAY_OF_MONTH), weekView.firstHour, 0);
            // Calendar.SUNDAY is 1, so the loop below stops on Sunday whatever the locale; from a
            // Wednesday (DAY_OF_WEEK 4) it steps back three days, and on a Sunday it does not
            // move.
            int weekDay;
            // rewind the cursor to the first day of the week
            for(weekDay = weekView.cursor.get(Calendar.DAY_OF_WEEK); weekDay != 1; weekDay = weekView.cursor.get(Calendar.DAY_OF_WEEK))  weekView.cursor.add(Calendar.DATE, -1);
            weekView.viewWidth = getMeasuredWidth();
            weekView.viewHeight = getMeasuredHeight();
            // Column width is the space right of the hour gutter split into seven; e.g. viewWidth
            // 480 and gutterWidth 60 give 60 per column.
            float desiredWidth = (float)(weekView.viewWidth - weekView.gutterWidth) / 7F;
            // Layout mode 1 shows 11 hour rows, any other mode 9; rowCount also bounds the hour
            // loop further down.
            if(weekView.getLayoutMode() == 1)
            	weekView.rowCount = 11;
            else
            	weekView.rowCount = 9;
            // Row height splits the area under the header evenly; e.g. viewHeight 800,
            // headerHeight 80 and 9 rows give 80 per row.
            float startHeight = (weekView.viewHeight - weekView.headerHeight) / weekView.rowCount;
            paint.setAntiAlias(true);

            // Light background for the hour gutter, from the bottom of the header to the bottom of
            // the view.
            paint.setColor(Color.rgb(240, 248, 255));
            canvas.drawRect(0F, weekView.headerHeight, weekView.gutterWidth, weekView.viewHeight, paint);
            RectF rectangle = new RectF();
            rectangle.left = 0;
            rectangle.right = weekView.viewWidth;
            rectangle.top = 0;
            // The image bar takes the top 1.8/3 (60%) of the header; the rest becomes the dark
            // day-label strip drawn further down. With headerHeight 80 the bar ends at 48 and the
            // strip spans 48 to 80.
            rectangle.bottom = 1.8F * weekView.headerHeight / 3.0F;
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bluebar), null, rectangle, paint);
            // Left arrow image: 40 wide, 10 in from the left edge, inset 2 from the top and bottom
            // of the bar; the right arrow below mirrors it from the right edge.
            rectangle.left = 10;
            rectangle.top = 2;
            rectangle.right = 50;
            rectangle.bottom = 1.8F * weekView.headerHeight / 3.0F - 2F;
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrowleft), null, rectangle, paint);
            rectangle.left = weekView.viewWidth - 50F;
            rectangle.top = 2;
            rectangle.right = weekView.viewWidth - 10F;
            rectangle.bottom = 1.8F * weekView.headerHeight / 3.0F - 2F;
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrowright), null, rectangle, paint);
            paint.setColor(-1);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            float flag = paint.getTextSize();
            float textSize = getResources().getDisplayMetrics().density;
            paint.setTextSize(14F);
            paint.setAntiAlias(true);
            paint.setTextAlign(android.graphics.Paint.Align.CENTER);
            // The title is centered horizontally with its baseline at y 20, in 14-unit white bold
            // text.
            canvas.drawText(weekView.title, (float)weekView.viewWidth / 2.0F, 20F, paint);
            paint.setTextAlign(android.graphics.Paint.Align.LEFT);
            paint.setAntiAlias(false);
            paint.setColor(Color.rgb(115, 24, 24));
            canvas.drawRect(0F, 1.8F * weekView.headerHeight / 3.0F, weekView.viewWidth, weekView.headerHeight, paint);
            // hourIndex is a shared field; it is reset here and set again for each row inside the
            // loops.
            weekView.hourIndex = 0;
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            for(int day = 0; day < 7; day++) {
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setStyle(Style.FILL);
                // The selected column's label cell is filled black, inset half a pixel on each
                // side.
                if(weekView.selectedColumn == day) {
                    paint.setColor(-16777216);
                    canvas.drawRect(weekView.gutterWidth + (day * desiredWidth + 0.5F), 1.8F * weekView.headerHeight / 3.0F, day * desiredWidth + weekView.gutterWidth + desiredWidth - 0.5F, weekView.headerHeight, paint);
                }
                int startPos = weekView.gutterWidth;
                int endPos = weekView.gutterWidth;
                paint.setColor(-1);
                paint.setAntiAlias(true);
                paint.setTextSize(12F);
                int tmpTextSize;
                // tmpTextSize is 1 in layout mode 1 and 2 otherwise; it is not used as a text size
                // but subtracted from every hit-area right edge below. In mode 1 each label's x
                // also shifts one extra pixel per column, since it uses day * (1 + width).
                if(weekView.getLayoutMode() == 1) {
                	tmpTextSize = 1;
                    weekView.timeTextSize = paint.getTextSize();
                    paint.setTextSize(weekView.timeTextSize);
                    canvas.drawText((new StringBuilder(String.valueOf(CalendarLabels.dayLabels[day]))).append(Integer.toString(weekView.dayNumbers[day])).toString(), (float)day * (1.0F + desiredWidth) + (float)weekView.gutterWidth, weekView.headerHeight - 5, paint);
                    paint.setTextSize(weekView.timeTextSize);
                } else {
                	tmpTextSize = 2;
                    canvas.drawText((new StringBuilder(String.valueOf(CalendarLabels.dayLabels[day]))).append(Integer.toString(weekView.dayNumbers[day])).toString(), (float)day * desiredWidth + (float)weekView.gutterWidth, weekView.headerHeight - 5, paint);
                }
                paint.setAntiAlias(false);
                paint.setStyle(Style.FILL);
                paint.setColor(-3355444);
                // dateKey is built as year, two-digit month and two-digit day from the cursor;
                // Calendar months start at 0, hence the +1. Month index 2 with day 7 appends "03"
                // and then "07".
                weekView.dateKey = "";
                weekView.dateKey = Integer.toString(weekView.cursor.get(Calendar.YEAR));
                if(1 + weekView.cursor.get(Calendar.MONTH) < 10)
                    weekView.dateKey = (new StringBuilder(String.valueOf(weekView.dateKey))).append("0").toString();
                weekView.dateKey = (new StringBuilder(String.valueOf(weekView.dateKey))).append(Integer.toString(1 + weekView.cursor.get(Calendar.MONTH))).toString();
                if(weekView.cursor.get(Calendar.DAY_OF_MONTH) < 10)
                    weekView.dateKey = (new StringBuilder(String.valueOf(weekView.dateKey))).append("0").toString();
                weekView.dateKey = (new StringBuilder(String.valueOf(weekView.dateKey))).append(Integer.toString(weekView.cursor.get(Calendar.DAY_OF_MONTH))).toString();
                (new StringBuilder("tmp ---> ")).append(weekView.dateKey).toString();
                CalendarWeekView.doLog();
                // Vertical separators start from column 1; column 0's left edge borders the
                // gutter.
                if(day != 0)
                    canvas.drawLine(weekView.gutterWidth + day * desiredWidth, weekView.headerHeight, weekView.gutterWidth + day * desiredWidth, weekView.viewHeight, paint);
                // Only on drawEvents frames, each day's hit areas start from a fresh array of 24
                // hour slots, so the "~"-joined entries below never stack onto an earlier frame's.
                boolean flag1 = weekView.drawEvents;
                if(flag1)
                    weekView.cellBounds[day] = new String[24];
                // hourIndex is firstHour plus the row number and indexes the hour labels,
                // cellBoxes and the hour dimension of cellTexts, cellFlags and cellBounds; an
                // index outside any of them throws, and the outer catch drops the rest of the
                // frame.
                for(int hour = 0; hour < weekView.rowCount; hour++) {
                    RectF clipBounds = new RectF();
                    weekView.hourIndex = weekView.firstHour + hour;
                    // The gutter cell for today's current hour is filled black with a white label;
                    // other hour labels are steel blue on the light gutter.
                    if(weekView.hourIndex == weekView.today.get(Calendar.HOUR_OF_DAY)) {
                        paint.setStyle(Style.FILL);
                        paint.setColor(-16777216);
                        canvas.drawRect(0F, (float)(hour * startHeight) + weekView.headerHeight, weekView.gutterWidth, weekView.headerHeight + (float)(hour * startHeight) + (float)startHeight, paint);
                        paint.setStyle(Style.FILL);
                        paint.setColor(-1);
                    } else {
                    	paint.setStyle(Style.FILL);
                    	paint.setColor(Color.rgb(70, 130, 180));
                    }
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    float textSize1 = paint.getTextSize();
                    paint.setTextSize(textSize1);
                    paint.setAntiAlias(true);
                    // Hours 0 to 11 get an AM suffix and 12 upward PM, appended to the hourLabels
                    // entry at hourIndex. A label of exactly five characters starts at x 3, any
                    // other length at x 6, with its baseline at the row's vertical middle.
                    flag1 = weekView.hourIndex < 12;
                    String text;
                    if(flag1) text = (new StringBuilder(String.valueOf(CalendarLabels.hourLabels[weekView.hourIndex]))).append(" AM").toString();
                    else text = (new StringBuilder(String.valueOf(CalendarLabels.hourLabels[weekView.hourIndex]))).append(" PM").toString();
                    if(text.length() == 5) canvas.drawText(text, 3F, (float)(hour * startHeight) + weekView.headerHeight + (float)startHeight / 2.0F, paint);
                    else canvas.drawText(text, 6F, (float)(hour * startHeight) + weekView.headerHeight + (float)startHeight / 2.0F, paint);
                    paint.setAntiAlias(false);
                    paint.setTextSize(textSize1);
                    // Today's cell: DAY_OF_WEEK - 1 maps Sunday (1) to column 0, matching the
                    // Sunday-first rewind. It gets a gold fill at alpha 50 and a gray outline at
                    // alpha 100; setAlpha must follow setColor because setColor replaces the
                    // alpha, and the next setColor restores full opacity.
                    if(weekView.hourIndex == weekView.today.get(Calendar.HOUR_OF_DAY) && day == weekView.today.get(Calendar.DAY_OF_WEEK) - 1) {
                        paint.setStyle(Style.FILL);
                        paint.setColor(Color.rgb(255, 215, 0));
                        paint.setAlpha(50);
                        canvas.drawRect((float)weekView.gutterWidth + ((float)((weekView.today.get(Calendar.DAY_OF_WEEK) - 1) * desiredWidth) + 0.5F), (float)(hour * startHeight) + weekView.headerHeight, (float)((weekView.today.get(Calendar.DAY_OF_WEEK) - 1) * desiredWidth) + 0.5F + (float)weekView.gutterWidth + (float)desiredWidth, weekView.headerHeight + (float)(hour * startHeight) + (float)startHeight, paint);
                        paint.setStyle(Style.STROKE);
                        paint.setColor(-12303292);
                        paint.setAlpha(100);
                        canvas.drawRect((float)weekView.gutterWidth + ((float)((weekView.today.get(Calendar.DAY_OF_WEEK) - 1) * desiredWidth) + 0.5F), (float)(hour * startHeight) + weekView.headerHeight, (float)((weekView.today.get(Calendar.DAY_OF_WEEK) - 1) * desiredWidth) + 0.5F + (float)weekView.gutterWidth + (float)desiredWidth, weekView.headerHeight + (float)(hour * startHeight) + (float)startHeight, paint);
                        paint.setStyle(Style.FILL);
                    }
                    // cellBoxes[day][hourIndex] records the cell as left x, right x, dateKey, top
                    // y + 20 and bottom y + 20, all as strings. With width 60 and gutter 60,
                    // column 2 spans 180 to 240.
                    weekView.cellBoxes[day][weekView.hourIndex][0] = Float.toString((float)desiredWidth * (float)day + (float)weekView.gutterWidth);
                    weekView.cellBoxes[day][weekView.hourIndex][1] = Float.toString((float)desiredWidth * (float)day + (float)weekView.gutterWidth + (float)desiredWidth);
                    weekView.cellBoxes[day][weekView.hourIndex][2] = weekView.dateKey;
                    weekView.cellBoxes[day][weekView.hourIndex][3] = Float.toString(weekView.headerHeight + (float)(hour * startHeight) + 20F);
                    weekView.cellBoxes[day][weekView.hourIndex][4] = Float.toString(weekView.headerHeight + (float)(hour * startHeight) + (float)startHeight + 20F);
                    // Horizontal row lines are drawn only in the Sunday pass (column 0) but run
                    // from the gutter to the full view width, so that one pass covers every
                    // column.
                    if(weekView.cursor.get(Calendar.DAY_OF_WEEK) == 1) {
                        paint.setColor(Color.rgb(176, 196, 222));
                        canvas.drawLine(weekView.gutterWidth, weekView.headerHeight + (hour * startHeight + startHeight), weekView.viewWidth, weekView.headerHeight + (hour * startHeight + startHeight), paint);
                    }
                    // tmpNum is the cursor's DAY_OF_WEEK, 1 to 7, and selects eventCounts and the
                    // day dimension of cellTexts and cellFlags, while day (0 to 6) selects
                    // cellBoxes and cellBounds.
                    int tmpNum = weekView.cursor.get(Calendar.DAY_OF_WEEK);
                    // eventCounts is per day, not per hour, so every hour row of a day is split
                    // into the same number of equal slots and slot i keeps the same horizontal
                    // position in each row; e.g. width 60 with 3 events gives 20 per slot. With a
                    // count of 0 slotWidth keeps its previous value, but the slot loop then does
                    // not run.
                    if(weekView.eventCounts[tmpNum] > 0) weekView.slotWidth = desiredWidth / weekView.eventCounts[tmpNum];
                    // startPos and endPos walk across the slots of this cell, starting half a
                    // pixel inside the column; startPos2 stays at the column's left edge and is
                    // where event text is placed.
                    weekView.startPos = (float)desiredWidth * (float)day + 0.5F + (float)weekView.gutterWidth;
                    float startPos2 = (float)desiredWidth * (float)day + 0.5F + (float)weekView.gutterWidth;
                    weekView.endPos = weekView.slotWidth + weekView.startPos;
                    // counter marks whether this cell's first text has been drawn, counter2 counts
                    // the events after it, and countLeft/countTop hold where the "(+n)" badge
                    // goes; all are reset for each hour cell.
                    int counter2 = 0;
                	int counter = 0;
                    float countTop = -1F;
                    float countLeft = -1F;
                    for(int i = 0; i < weekView.eventCounts[tmpNum]; i++)  {
                        weekView.currentEvent = null;
                        weekView.currentEvent = weekView.cellTexts[tmpNum][weekView.hourIndex][i];
                        // An empty slot still advances startPos and endPos, keeping later slots at
                        // their own horizontal position.
                        if(weekView.currentEvent == null) {
                            weekView.startPos = weekView.endPos;
                            weekView.endPos = weekView.endPos + (float)weekView.slotWidth;
                            weekView.eventFields = null;
                        } else
                        {
                            (new StringBuilder("___text____ ")).append(weekView.currentEvent).toString();
                            CalendarWeekView.doLog();
                            // A three-field entry holds a first field (compared with todayKey and
                            // stored as the last part of each hit area), minutes and a 0/non-0
                            // value; any other entry is read as first field, start minute, 0/non-0
                            // value, minutes and the text to draw. Non-numeric number fields, or
                            // fewer than five fields in the long form, throw and end the frame
                            // through the outer catch.
                            weekView.eventFields = weekView.currentEvent.split("\u001d");
                            if(weekView.drawEvents)
                                weekView.cellFlags[tmpNum][weekView.hourIndex][i] = weekView.continuesNextHour(weekView.eventFields[0]);
                            // cell bounds are stored as "left&right&top&bottom&id", several entries joined by "~"
                            if(weekView.eventFields.length == 3)
                            {
                                // Three-field entries draw nothing; they only pick a paint color
                                // and, on drawEvents frames, record a hit area. With the flag
                                // clear and minutes in 1 to 30 the area covers the top half of the
                                // row; other minute values give the whole row, ending 2 pixels
                                // higher.
                                if(!weekView.cellFlags[tmpNum][weekView.hourIndex][i])
                                {
                                    weekView.slotMinutes = Integer.parseInt(weekView.eventFields[1]);
                                    if(weekView.slotMinutes > 0 && weekView.slotMinutes <= 30)
                                    {
                                        paint.setStyle(Style.FILL);
                                        // A first field equal to todayKey, on a cursor day whose
                                        // day of month matches today's, sets highlighted and picks
                                        // orange; otherwise a 0 in the third field gives
                                        // cornflower blue and anything else medium sea green.
                                        if(weekView.eventFields[0].equals(weekView.todayKey) && weekView.cursor.get(Calendar.DAY_OF_MONTH) == weekView.today.get(Calendar.DAY_OF_MONTH))
                                        {
                                            weekView.highlighted = weekView.todayKey;
                                            paint.setColor(Color.rgb(255, 165, 0));
                                        } else
                                        if(Integer.parseInt(weekView.eventFields[2]) == 0)
                                            paint.setColor(Color.rgb(100, 149, 237));
                                        else
                                            paint.setColor(Color.rgb(60, 179, 113));
                                        if(weekView.drawEvents)
                                        {
                                            if(weekView.cellBounds[day][weekView.hourIndex] == null)
                                                weekView.cellBounds[day][weekView.hourIndex] = (new StringBuilder(String.valueOf(Float.toString(weekView.startPos)))).append("&").append(Float.toString(weekView.endPos - tmpTextSize)).append("&").append(Float.toString((float)(hour * startHeight) + weekView.headerHeight + 20F)).append("&").append(Float.toString((float)startHeight / 2.0F + (float)(hour * startHeight) + weekView.headerHeight + 20F)).append("&").append(weekView.eventFields[0]).toString();
                                            else
                                                weekView.cellBounds[day][weekView.hourIndex] = (new StringBuilder(String.valueOf(weekView.cellBounds[day][weekView.hourIndex]))).append("~").append(Float.toString(weekView.startPos)).append("&").append(Float.toString(weekView.endPos - tmpTextSize)).append("&").append(Float.toString((float)(hour * startHeight) + weekView.headerHeight + 20F)).append("&").append(Float.toString((float)startHeight / 2.0F + (float)(hour * startHeight) + weekView.headerHeight + 20F)).append("&").append(weekView.eventFields[0]).toString();
                                        }
                                    } else
                                    {
                                        paint.setStyle(Style.FILL);
                                        if(weekView.eventFields[0].equals(weekView.todayKey) && weekView.cursor.get(Calendar.DAY_OF_MONTH) == weekView.today.get(Calendar.DAY_OF_MONTH))
                                        {
                                            weekView.highlighted = weekView.todayKey;
                                            paint.setColor(Color.rgb(255, 165, 0));
                                        } else
                                        if(Integer.parseInt(weekView.eventFields[2]) == 0)
                                            paint.setColor(Color.rgb(100, 149, 237));
                                        else
                                            paint.setColor(Color.rgb(60, 179, 113));
                                        if(weekView.drawEvents)
                                            if(weekView.cellBounds[day][weekView.hourIndex] == null)
                                                weekView.cellBounds[day][weekView.hourIndex] = (new StringBuilder(String.valueOf(Float.toString(weekView.startPos)))).append("&").append(Float.toString(weekView.endPos - tmpTextSize)).append("&").append(Float.toString((float)(hour * startHeight) + weekView.headerHeight + 20F)).append("&").append(Float.toString((float)(hour * startHeight) + (float)startHeight + (weekView.headerHeight - 2) + 20F)).append("&").append(weekView.eventFields[0]).toString();
                                            else
                                              weekView.cellBounds[day][weekView.hourIndex] = (new StringBuilder(String.valueOf(weekView.cellBounds[day][weekView.hourIndex]))).append("~").append(Float.toString(weekView.startPos)).append("&").append(Float.toString(weekView.endPos - tmpTextSize)).append("&").append(Float.toString((float)(hour * startHeight) + weekView.headerHeight + 20F)).append("&").append(Float.toString((float)(hour * startHeight) + (float)startHeight + (weekView.headerHeight - 2) + 20F)).append("&").append(weekView.eventFields[0]).toString();
                                    }
                                } else
                                {
                                    // With the flag set the hit area covers the whole row, and a 0
                                    // in the third field picks pale yellow instead of blue.
                                    paint.setStyle(Style.FILL);
                                    if(weekView.eventFields[0].equals(weekView.todayKey) && weekView.cursor.get(Calendar.DAY_OF_MONTH) == weekView.today.get(Calendar.DAY_OF_MONTH))
                                    {
                                        weekView.highlighted = weekView.todayKey;
                                        paint.setColor(Color.rgb(255, 165, 0));
                                    } else
                                    if(Integer.parseInt(weekView.eventFields[2]) == 0)
                                        paint.setColor(Color.rgb(233, 226, 166));
                                    else
                                        paint.setColor(Color.rgb(60, 179, 113));
                                    if(weekView.drawEvents)
                                        if(weekView.cellBounds[day][weekView.hourIndex] == null)
                                            weekView.cellBounds[day][weekView.hourIndex] = (new StringBuilder(String.valueOf(Float.toString(weekView.startPos)))).append("&").append(Float.toString(weekView.endPos - tmpTextSize)).append("&").append(Float.toString((float)(hour * startHeight) + weekView.headerHeight + 20F)).append("&").append(Float.toString((float)(hour * startHeight) + (float)startHeight + weekView.headerHeight + 20F)).append("&").append(weekView.eventFields[0]).toString();	
                                        else
                                            weekView.cellBounds[day][weekView.hourIndex] = (new StringBuilder(String.valueOf(weekView.cellBounds[day][weekView.hourIndex]))).append("~").append(Float.toString(weekView.startPos)).append("&").append(Float.toString(weekView.endPos - tmpTextSize)).append("&").append(Float.toString((float)(hour * startHeight) + weekView.headerHeight + 20F)).append("&").append(Float.toString((float)(hour * startHeight) + (float)startHeight + weekView.headerHeight + 20F)).append("&").append(weekView.eventFields[0]).toString();
                                }
                            } else
                            {
                                // Vertical extent: minutes in 1 to 30 with the flag clear keep the
                                // top half of the row; otherwise a start minute of 30 or more
                                // takes the bottom half and anything earlier the whole row. With
                                // row height 80 and header 80, row 2 spans 240 to 320, its halves
                                // 240 to 280 and 280 to 320.
                                weekView.slotMinutes = Integer.parseInt(weekView.eventFields[3]);
                                weekView.startMinutes = Integer.parseInt(weekView.eventFields[1]);
                                if(weekView.slotMinutes <= 0 || weekView.slotMinutes > 30 || weekView.cellFlags[tmpNum][weekView.hourIndex][i])
                                    if(weekView.startMinutes >= 30)
                                    {
                                        weekView.cellTop = (float)startHeight / 2.0F + (float)(hour * startHeight) + weekView.headerHeight;
                                        weekView.cellBottom = (float)(hour * startHeight) + (float)startHeight + weekView.headerHeight;
                                    } else
                                    {
                                        weekView.cellTop = (float)(hour * startHeight) + weekView.headerHeight;
                                        weekView.cellBottom = (float)(hour * startHeight) + (float)startHeight + weekView.headerHeight;
                                    }
                                else
                                {
                                    weekView.cellTop = (float)(hour * startHeight) + weekView.headerHeight;
                                    weekView.cellBottom = (float)startHeight / 2.0F + (float)(hour * startHeight) + weekView.headerHeight;
                                }
                                paint.setStyle(Style.FILL);
                                if(weekView.eventFields[0].equals(weekView.todayKey) && weekView.cursor.get(Calendar.DAY_OF_MONTH) == weekView.today.get(Calendar.DAY_OF_MONTH))
                                {
                                    weekView.highlighted = weekView.todayKey;
                                    paint.setColor(Color.rgb(255, 165, 0));
                                } else
                                if(Integer.parseInt(weekView.eventFields[2]) == 0)
                                    paint.setColor(Color.rgb(100, 149, 237));
                                else
                                    paint.setColor(Color.rgb(60, 179, 113));
                                (new StringBuilder("startPos")).append(weekView.startPos).toString();
                                CalendarWeekView.doLog();
                                (new StringBuilder("cellTop")).append(weekView.cellTop).toString();
                                CalendarWeekView.doLog();
                                (new StringBuilder("endPos")).append(weekView.endPos).toString();
                                CalendarWeekView.doLog();
                                (new StringBuilder("endposM")).append(tmpTextSize).toString();
                                CalendarWeekView.doLog();
                                (new StringBuilder("cellBottom")).append(weekView.cellBottom).toString();
                                CalendarWeekView.doLog();
                                // The current color and size are saved because the text below is
                                // drawn in black 12-unit bold and the paint is restored
                                // afterwards.
                                int olderColor = paint.getColor();
                                float flag2 = paint.getTextSize();
                                paint.setColor(-16777216);
                                paint.setTextSize(12F);
                                paint.setTypeface(Typeface.DEFAULT_BOLD);
                                paint.setAntiAlias(true);
                                String out = weekView.eventFields[4];
                                try
                                {
                                    (new StringBuilder("s subject ")).append(out).toString();
                                    CalendarWeekView.doLog();
                                    (new StringBuilder("endPos  ")).append(weekView.endPos).toString();
                                    CalendarWeekView.doLog();
                                    (new StringBuilder("textx  ")).append(startPos2).toString();
                                    CalendarWeekView.doLog();
                                    (new StringBuilder("startPos")).append(weekView.startPos).toString();
                                    CalendarWeekView.doLog();
                                    // Text wider than the column minus 12 is cut to the characters
                                    // breakText fits in that width, then ".." is appended, which
                                    // can run slightly past it. Any exception while measuring
                                    // keeps the text as it was.
                                    float length = paint.measureText(out);
                                    if(length > (float)desiredWidth - 12F)
                                    {
                                    	int output = paint.breakText(out, true, (float)desiredWidth - 12F, null);
                                        out = (new StringBuilder(String.valueOf(out.substring(0, output)))).append("..").toString();
                                    }
                                }
                                catch(Exception e) {}
                                // Only the first event in a cell draws its text, at the column's
                                // left edge plus 7 and 20 below cellTop; each later event instead
                                // repaints a white box with "(+1)", "(+2)" and so on, 35 below the
                                // first event's cellTop, leaving the count of extra events
                                // visible.
                                if(counter == 0)
                                {
                                    counter = 1;
                                    countLeft = startPos2 + 7F;
                                    countTop = weekView.cellTop + 35F;
                                    canvas.drawText(out, 7F + startPos2, weekView.cellTop + 20F, paint);
                                } else
                                {
                                    counter2++;
                                    String countPlusText = "(+" + counter2 + ")";
                                    paint.setStyle(Style.FILL);
                                    paint.setColor(-1);
                                    // Badge box: from 2 left of the badge text to 5 past its
                                    // measured width, and from 10 above to 5 below its baseline.
                                    clipBounds.left = countLeft - 2F;
                                    clipBounds.right = paint.measureText(countPlusText) + countLeft + 5F;
                                    clipBounds.top = countTop - 10F;
                                    clipBounds.bottom = 5F + countTop;
                                    (new StringBuilder("c---->")).append(countPlusText).toString();
                                    CalendarWeekView.doLog();
                                    (new StringBuilder("countrect.left ")).append(clipBounds.left).toString();
                                    CalendarWeekView.doLog();
                                    (new StringBuilder("countrect.right ")).append(clipBounds.right).toString();
                                    CalendarWeekView.doLog();
                                    (new StringBuilder("countrect.top ")).append(clipBounds.top).toString();
                                    CalendarWeekView.doLog();
                                    (new StringBuilder("countrect.bottom ")).append(clipBounds.bottom).toString();
                                    CalendarWeekView.doLog();
                                    paint.setAntiAlias(true);
                                    canvas.drawRect(clipBounds, paint);
                                    paint.setColor(-16777216);
                                    paint.setTextSize(12F);
                                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                                    canvas.drawText(countPlusText, countLeft, countTop, paint);
                                }
                                // Restores the color and size saved before the text was drawn.
                                paint.setColor(olderColor);
                                paint.setTextSize(flag2);
                                paint.setAntiAlias(false);
                                // This hit area uses the computed cellTop and cellBottom, each
                                // shifted by 20 like the other stored vertical values, with the
                                // right edge pulled in by tmpTextSize.
                                if(weekView.drawEvents)
                                    if(weekView.cellBounds[day][weekView.hourIndex] == null)
                                    	weekView.cellBounds[day][weekView.hourIndex] = (new StringBuilder(String.valueOf(Float.toString(weekView.startPos)))).append("&").append(Float.toString(weekView.endPos - tmpTextSize)).append("&").append(Float.toString(weekView.cellTop + 20F)).append("&").append(Float.toString(weekView.cellBottom + 20F)).append("&").append(weekView.eventFields[0]).toString();
                                    else
                                    	weekView.cellBounds[day][weekView.hourIndex] = (new StringBuilder(String.valueOf(weekView.cellBounds[day][weekView.hourIndex]))).append("~").append(Float.toString(weekView.startPos)).append("&").append(Float.toString(weekView.endPos - tmpTextSize)).append("&").append(Float.toString(weekView.cellTop + 20F)).append("&").append(Float.toString(weekView.cellBottom + 20F)).append("&").append(weekView.eventFields[0]).toString();
                            }
                            // Moves on to the next slot; reached for every non-empty slot,
                            // whichever branch ran.
                            weekView.startPos = weekView.endPos;
                            weekView.endPos = weekView.endPos + (float)weekView.slotWidth;
                            weekView.eventFields = null;
                        }
                    }

                }

                // The cursor advances one day per column, so dateKey and tmpNum follow the column
                // being drawn.
                weekView.cursor.add(Calendar.DATE, 1);
            }
            // Each match overwrites highlighted, so the last one in drawing order is copied to
            // searchServerId; this check runs on every draw, so the popup is requested again on
            // each redraw that still finds a match.
            if(weekView.highlighted != null && weekView.highlighted != "" && !weekView.highlighted.equals("null"))
            {
                weekView.searchServerId = weekView.highlighted;
                weekView.showEventPopup();
            }
        }
        catch(Exception e) {}
        // Hit areas and flags are recorded on the first draw after initGraphics only. This runs on
        // every draw, including frames ended early by an exception.
        weekView.drawEvents = false;
    }
}
