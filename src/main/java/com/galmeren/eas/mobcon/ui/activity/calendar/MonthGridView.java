/*
 * Draws the month view's calendar as a custom View: a title bar with arrows and the month and
 * year, a strip of weekday names, then a grid of day cells read from the month view's dayGrid. It
 * writes its measured size, column width and row height back into the month view on each draw. It
 * also stores each drawn day's cell origin and number in hitRects, in drawing order. Cells can
 * show event titles from the shared eventMap, each with a tick on a coloured bar marking its hour.
 * All vertical geometry follows from headerHeight and weekRows, which must be set before drawing.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.galmeren.eas.mobcon.ui.activity.R;
import java.util.Calendar;

final class MonthGridView extends View {

    final CalendarMonthView monthView;

    public MonthGridView(CalendarMonthView calendarmonthview, Context context) {
        super(context);
        monthView = calendarmonthview;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int month = monthView.calendar.get(Calendar.MONTH);
        int previousMonthDays;
        // January (0) wraps to December (11), so the lookup always names a real month; for
        // example, March (2) looks up February (1).
        if (month == 0) {
            previousMonthDays = monthView.daysInMonth(11);
        } else {
            previousMonthDays = monthView.daysInMonth(month - 1);
        }
        Paint paint = new Paint();
        // These values are written back on every draw, so code reading width, height, columnWidth
        // or rowHeight gets the values from the most recent frame.
        monthView.width = getMeasuredWidth();
        monthView.height = getMeasuredHeight();
        paint.setAntiAlias(true);
        monthView.columnWidth = (float) monthView.width / 7F;
        // weekRows + 1 rows share the space below the header; for example, height 700,
        // headerHeight 60 and weekRows 4 give (700 - 60) / 5 = 128.
        monthView.rowHeight = (monthView.height - monthView.headerHeight) / (monthView.weekRows + 1);
        RectF rectf = new RectF();
        rectf.left = 0.0F;
        rectf.right = monthView.width;
        rectf.top = 0.0F;
        // The top half of the header holds the bitmap title bar, and the lower half is filled
        // later as the weekday strip.
        rectf.bottom = monthView.headerHeight / 2;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bluebar);
        canvas.drawBitmap(bitmap, null, rectf, paint);
        rectf.left = 10F;
        rectf.top = 2.0F;
        // The left arrow spans 10 to 50 pixels from the left edge, inset 2 pixels from the top and
        // bottom of the title bar; the right arrow mirrors it from the right edge.
        rectf.right = 50F;
        rectf.bottom = monthView.headerHeight / 2 - 2.0F;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrowleft);
        canvas.drawBitmap(bitmap, null, rectf, paint);
        rectf.left = (float) monthView.width - 50F;
        rectf.top = 2.0F;
        rectf.right = (float) monthView.width - 10F;
        rectf.bottom = monthView.headerHeight / 2 - 2.0F;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrowright);
        canvas.drawBitmap(bitmap, null, rectf, paint);
        paint.setColor(-1);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        float headerTextSize = paint.getTextSize() - 2.0F;
        headerTextSize *= getResources().getDisplayMetrics().density;
        paint.setTextSize(18F);
        paint.setAntiAlias(true);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        // monthNames is indexed by Calendar.MONTH, so it needs 12 entries in January-first order.
        String s = (new StringBuilder()).append(monthView.monthNames[monthView.calendar.get(Calendar.MONTH)]).append(" ").toString() + Integer.toString(monthView.calendar.get(Calendar.YEAR));
        canvas.drawText(s, (float) monthView.width / 2.0F, 20.0F, paint);
        paint.setTextSize(headerTextSize);
        paint.setAntiAlias(false);
        paint.setColor(Color.rgb(115, 24, 24));
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setTextAlign(android.graphics.Paint.Align.LEFT);
        // Fills the lower half of the header, from headerHeight / 2 down to headerHeight, as the
        // weekday strip.
        canvas.drawRect(0.0F, monthView.headerHeight / 2, monthView.width, monthView.headerHeight, paint);
        for (int weekday = 0; weekday < 7; weekday++) {
            paint.setTextSize(15F);
            paint.setColor(-1);
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // Each label starts 10 pixels into its column and sits 10 pixels above the grid's top
            // line, so weekdayNames needs 7 entries.
            canvas.drawText(CalendarMonthView.weekdayNames[weekday], (monthView.columnWidth * (float) weekday + 10F), monthView.headerHeight - 10, paint);
            paint.setAntiAlias(false);
        }

        paint.setColor(Color.LTGRAY);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        canvas.drawLine(0.0F, monthView.headerHeight, monthView.width, monthView.headerHeight, paint);
        // week always runs one ahead of row and drives vertical placement. hitIndex counts only
        // non-empty cells, so hitRects is packed in drawing order rather than indexed by row and
        // column.
        int row = 0;
        int hitIndex = 0;
        int week = 1;
        int nextMonthDay = 1;
        int previousMonthDay = 1;
        // The loop always walks 6 rows, so dayGrid needs at least 6 rows of 7 columns even when
        // weekRows is smaller.
        while (row < 6) {
            for (int column = 0; column < 7; column++) {
                if (monthView.dayGrid[row][column] == 0) {
                    // empty cells of the first and last week show the neighbouring months' days
                    if (week == 1 || week == monthView.weekRows + 1) {
                        // Leading empty cells show the previous month's last days; with
                        // previousMonthDays 31 and firstDayOffset 3 they read 29, 30 and 31.
                        if (monthView.firstDayOffset != 0 && week == 1) {
                            paint.setColor(Color.rgb(211, 211, 211));
                            paint.setTextSize(20F);
                            paint.setTypeface(Typeface.DEFAULT);
                            paint.setAntiAlias(true);
                            canvas.drawText(Integer.toString((previousMonthDays - monthView.firstDayOffset) + previousMonthDay),
                                    ((float) column * monthView.columnWidth + 5F),
                                    50.0F + monthView.rowHeight * week, paint);
                            paint.setAntiAlias(false);
                            previousMonthDay++;
                        } else if (week == monthView.weekRows + 1) {
                            paint.setColor(Color.rgb(211, 211, 211));
                            paint.setAntiAlias(true);
                            paint.setTypeface(Typeface.DEFAULT);
                            canvas.drawText(Integer.toString(nextMonthDay),
                                    ((float) column * monthView.columnWidth + 5F),
                                    50.0F + monthView.rowHeight * week, paint);
                            paint.setAntiAlias(false);
                            nextMonthDay++;
                        }
                    }
                } else {
                    // Colour priority is the selected cell first, then today's date when the shown
                    // month and year match, then a translucent light grey.
                    if (column == monthView.selectedColumn
                            && row == monthView.selectedRow) {
                        paint.setColor(Color.rgb(255, 215, 0));
                    } else if (monthView.dayGrid[row][column] == monthView.todayDay
                            && monthView.calendar.get(Calendar.MONTH) == monthView.todayMonth
                            && monthView.calendar.get(Calendar.YEAR) == monthView.todayYear) {
                        paint.setColor(Color.rgb(200, 230, 81));
                    } else {
                        paint.setColor(Color.LTGRAY);
                        // An alpha of 136 out of 255 makes the grey cell background roughly half
                        // opaque.
                        paint.setAlpha(136);
                    }
                    // Each entry holds the cell's left edge, its top edge and its day number,
                    // using the same 0.5 pixel inset as the cell rectangle drawn below.
                    monthView.hitRects[hitIndex][0] = ((float) column
                            * monthView.columnWidth + 0.5F);
                    monthView.hitRects[hitIndex][1] = monthView.rowHeight
                            * (week - 1)
                            + monthView.headerHeight + 0.5F;
                    monthView.hitRects[hitIndex][2] = monthView.dayGrid[row][column];
                    hitIndex++;

                    paint.setStyle(android.graphics.Paint.Style.FILL);
                    // The 0.5 pixel inset on every side leaves a thin gap between neighbouring
                    // cells.
                    canvas.drawRect(
                            ((float) column * monthView.columnWidth + 0.5F),
                            0.5F + monthView.rowHeight * (week - 1)
                                    + monthView.headerHeight,
                            ((float) column * monthView.columnWidth
                                    + monthView.columnWidth - 0.5F),
                            (monthView.rowHeight * (week - 1)
                                    + monthView.rowHeight
                                    + monthView.headerHeight - 0.5F),
                            paint);

                    paint.setColor(Color.rgb(105, 183, 209));

                    // xtext1 is the right edge of the coloured bar, one eighth into the column;
                    // xtext2 is the width left for titles after a 12 pixel margin. With
                    // columnWidth 80 at column 0, xtext1 is 9.5 and xtext2 is 79.5 - 9.5 - 12 =
                    // 58.
                    float xtext1 = ((float) column * monthView.columnWidth
                            + monthView.columnWidth / 8.0F - 0.5F);
                    float xtext2 = (((float) column * monthView.columnWidth
                            + monthView.columnWidth - 0.5F)
                            - xtext1 - 12F);
                    CalendarMonthView.doLog();

                    // The bar runs from 5 pixels below the cell top (100 / 20) to 30 pixels above
                    // the cell bottom; the hour ticks below use the same span.
                    canvas.drawRect(
                            ((float) column * monthView.columnWidth + 2F),
                            (100F / 20F)
                                    + (monthView.rowHeight * (week - 1)
                                            + monthView.headerHeight),
                            (xtext1 - 0.5F),
                            (monthView.rowHeight * (week - 1)
                                    + monthView.rowHeight
                                    + monthView.headerHeight - 30F),
                            paint);

                    paint.setTextSize(20F);
                    paint.setColor(Color.rgb(49, 79, 79));
                    paint.setAntiAlias(true);
                    paint.setTypeface(Typeface.DEFAULT);

                    // The day number uses the same baseline, 50 pixels below rowHeight times week,
                    // as the neighbouring months' days.
                    canvas.drawText(
                            Integer.toString(monthView.dayGrid[row][column]),
                            ((float) column * monthView.columnWidth + 15F),
                            50F + (monthView.rowHeight * week),
                            paint);
                    paint.setAntiAlias(false);

                    try {
                        // The lookup uses the day number stored in eventIds at hitIndex, read
                        // after the increment above; eventMap is keyed by that number written as a
                        // string.
                        if (monthView.eventIds[hitIndex] == monthView.dayGrid[row][column]) {
                            paint.setColor(Color.BLACK);
                            paint.setTextSize(12F);
                            paint.setTypeface(Typeface.DEFAULT);
                            paint.setAntiAlias(true);

                            if (CalendarMonthView.eventMap != null) {
                                // events are separated by 0x1F, an event's hour and title by 0x1E
                                String value = (String) CalendarMonthView.eventMap.get((new StringBuilder())
                                        .append(monthView.eventIds[hitIndex]).toString());
                                String events[];
                                // Because the test is indexOf > 0, a value with no separator, or
                                // one only at position 0, is kept whole as a single event.
                                if (value.indexOf(31) > 0) {
                                    events = ((String) CalendarMonthView.eventMap.get((new StringBuilder())
                                            .append(monthView.eventIds[hitIndex]).toString())).split("\u001f");
                                } else {
                                    events = new String[1];
                                    events[0] = value;
                                }

                                if (events != null) {
                                    boolean hasMore = false;
                                    for (int index = 0; index < events.length; index++) {
                                        String hasMapLine[];
                                        if (events[index].indexOf('\036') > 0) {
                                            hasMapLine = events[index].split("\036");
                                        } else {
                                            hasMapLine = new String[1];
                                            hasMapLine[0] = events[index];
                                        }
                                        // hasLog is the hour used for the tick. It is the parsed
                                        // leading number when a title follows, -1 when that number
                                        // does not parse, and 1 when the entry has no hour part.
                                        short hasLog = -1;
                                        String hasMapLin;
                                        if (hasMapLine.length > 1) {
                                            try {
                                                hasLog = (short) Integer.parseInt(hasMapLine[0]);
                                            } catch (NumberFormatException e) {
                                                hasLog = -1;
                                            }
                                            hasMapLin = hasMapLine[1];
                                        } else {
                                            hasMapLin = hasMapLine[0];
                                            hasLog = 1;
                                        }

                                        // Titles wider than xtext2 are cut to as many characters
                                        // as breakText says fit, and then get a trailing "..".
                                        if (paint.measureText(hasMapLin) > xtext2) {
                                            int chars = paint.breakText(hasMapLin, true, xtext2, null);
                                            final String truncated = hasMapLin.substring(0, chars);
                                            hasMapLin = (new StringBuilder()).append(truncated).append("..").toString();
                                        }

                                        // Each title line sits 15 pixels below the one before,
                                        // starting 5 pixels below the cell top.
                                        float top = index * 15
                                                + (monthView.rowHeight * (week - 1)
                                                        + monthView.headerHeight)
                                                + 5.0F;
                                        // Once a line would come within 30 pixels of the bar's
                                        // bottom, the remaining titles are replaced by a single
                                        // (+n) marker; for example, 5 events cut at index 3 show
                                        // (+2).
                                        if (top + 30F >= ((monthView.rowHeight * (week - 1))
                                                + monthView.rowHeight
                                                + monthView.headerHeight - 30F)) {
                                            if (!hasMore) {
                                                paint.setColor(Color.BLACK);
                                                canvas.drawText(
                                                        "(+" + (events.length - index)
                                                                + ")",
                                                        xtext1 + 2F,
                                                        top + 10F,
                                                        paint);
                                                hasMore = true;
                                            }
                                        } else {
                                            paint.setColor(Color.BLACK);
                                            canvas.drawText(hasMapLin,
                                                    xtext1 + 2F,
                                                    top + 10F,
                                                    paint);
                                        }

                                        // Ticks are drawn for every event with a non-negative
                                        // hour, including events hidden behind the (+n) marker.
                                        if (hasLog >= 0) {
                                            // timeHours splits the bar height into 24 slots. With
                                            // rowHeight 128 the bar spans 128 - 35 = 93 pixels, so
                                            // hour 12 sits 46.5 pixels below the bar top.
                                            float timeHours = ((monthView.rowHeight * (week - 1))
                                                    + monthView.rowHeight
                                                    + monthView.headerHeight - 30F - ((monthView.rowHeight * (week - 1))
                                                    + monthView.headerHeight + 5F)) / 24F;
                                            float index1 = (monthView.rowHeight * (week - 1))
                                                    + monthView.headerHeight + 5F + timeHours * hasLog;
                                            paint.setColor(Color.rgb(64, 14, 2));
                                            canvas.drawLine(
                                                    ((float) column
                                                            * monthView.columnWidth + 2F),
                                                    (index1),
                                                    (xtext1 - 0.5F),
                                                    (index1),
                                                    paint);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // malformed event data leaves the cell without event text
                    }
                }
            }
            row++;
            week++;
        }
    }
}
