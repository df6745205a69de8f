/*
 * Draws one day of a calendar onto a canvas for a UniversalDayView, whose fields hold the layout,
 * selection and event state that this view reads and rewrites on every draw. Each onDraw pass
 * paints a header bar with arrows and the date, an optional band of all-day entries taken from
 * CalendarLoader, and then one row per hour starting at firstHour, splitting each row into columns
 * for the events in eventGrid. While needsReload is set, the grid is rebuilt first, and the row
 * and event rectangles are written back as strings into hourBounds and hourCellData for use
 * outside the drawing. A pass ends by loading and showing the selected event, when there is one,
 * and calling AppState.refresh().
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.schedule.CalendarLoader;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.CalendarLabels;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Vector;
import java.util.Calendar;

/**
 * View with no drawing state of its own: everything it draws and computes is read from and stored
 * on the owning UniversalDayView.
 */
final class DayCanvasView extends View
{
  /**
   * Owner whose fields are read and overwritten throughout drawing; set once in the constructor.
   */
  final UniversalDayView dayView;

  /**
   * Only stores the owner; no sizes are read and nothing is laid out until onDraw.
   */
  public DayCanvasView(UniversalDayView universalDayView, Context context)
  {
    super(context);
    this.dayView = universalDayView;
  }

  /**
   * Refreshes the owner's header text and requests a redraw of its calendarView before passing the
   * change to the superclass; onDraw reads the measured size again on every pass, so the new
   * layout comes from that redraw.
   */
  @Override
  public final void onConfigurationChanged(Configuration newConfig)
  {
    UniversalDayView.updateHeader(this.dayView);
    this.dayView.calendarView.invalidate();
    String logMessage = "newConfig: DemoView " + newConfig.orientation;
    this.dayView.logDebug();
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Draw order matters: the header and date come first, then the all-day band, whose presence
   * changes viewHeight and scrollOffset for the hour rows, then the rows, then the selection.
   * Color, size and alignment are changed step by step on one shared Paint, so each step sets what
   * it needs before drawing.
   */
  @Override
  protected final void onDraw(Canvas canvas)
  {
    String logMessage;
    this.dayView.logDebug();
    super.onDraw(canvas);
    UniversalDayView.updateHeader(this.dayView);
    // A fresh Paint is created on every pass and stored on the owner, so settings from the
    // previous draw never carry over into this one.
    this.dayView.paint = new Paint();
    this.dayView.paint.setStyle(Paint.Style.FILL);
    // startX holds the measured height here; the row height below is derived from it.
    this.dayView.startX = getMeasuredHeight();
    this.dayView.viewWidth = getMeasuredWidth();
    // The number of hour rows depends on the orientation
    if (this.dayView.getScreenOrientation() == 1)
    {
      // Ten hour rows for orientation code 1 and eight for any other value; the row count also
      // selects several pixel offsets further down.
      this.dayView.dayEventCount = 10;
    }
    else
    {
      this.dayView.dayEventCount = 8;
    }
    // Rows share the space below the header equally: e.g. a height of 830 with gridHeight 30 and
    // ten rows gives viewHeight 80.
    this.dayView.viewHeight = ((this.dayView.startX - this.dayView.gridHeight) / this.dayView.dayEventCount);
    // scrollOffset is the bottom edge of the row being drawn; it starts one row below the header
    // (110 in the example above) and advances by viewHeight after each hour row.
    this.dayView.scrollOffset = (this.dayView.viewHeight + this.dayView.gridHeight);
    this.dayView.paint.setTypeface(Typeface.DEFAULT_BOLD);
    this.dayView.paint.setColor(-7829368);
    // The header bar bitmap is stretched over the full width and the top gridHeight pixels; the
    // two arrow bitmaps are drawn unscaled at fixed offsets, the right one 35 px from the right
    // edge.
    RectF headerRect = new RectF();
    headerRect.left = 0.0F;
    headerRect.right = this.dayView.viewWidth;
    headerRect.top = 0.0F;
    headerRect.bottom = this.dayView.gridHeight;
    canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bluebar), null, headerRect, this.dayView.paint);
    canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrowleft), 6.0F, 3.0F, this.dayView.paint);
    canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrowright), this.dayView.viewWidth - 35.0F, 3.0F, this.dayView.paint);
    this.dayView.paint.setColor(-1);
    // Scales the new Paint's default text size by screen density before any size has been set;
    // e.g. a default of 12 at density 1.5 gives 18. Event text is later drawn at this size plus 3.
    float textSize = getResources().getDisplayMetrics().density * this.dayView.paint.getTextSize();
    logMessage = "tempSize " + UniversalDayView.appContext.getResources().getDisplayMetrics().density;
    this.dayView.logDebug();
    logMessage = "tempSize " + textSize;
    this.dayView.logDebug();
    this.dayView.paint.setAntiAlias(true);
    this.dayView.paint.setTextSize(16.0F);
    this.dayView.paint.setTextAlign(Paint.Align.CENTER);
    // The date header is drawn in 16 px text, centered horizontally on a fixed baseline at y = 20.
    canvas.drawText(this.dayView.dateHeader, this.dayView.viewWidth / 2.0F, 20.0F, this.dayView.paint);
    this.dayView.paint.setTextAlign(Paint.Align.LEFT);
    // columnEnd keeps the font spacing measured at size 16, before the size is switched to the
    // scaled textSize.
    this.dayView.columnEnd = this.dayView.paint.getFontSpacing();
    this.dayView.paint.setTextSize(textSize);
    // Rebuilding the grid before the rows are drawn means eventGrid is current for this pass; the
    // same flag also turns on recording of row bounds and tap areas below.
    if (this.dayView.needsReload)
    {
      this.dayView.buildEventGrid();
    }
    this.dayView.paint.setColor(-1);
    this.dayView.paint.setStyle(Paint.Style.FILL);
    // Fills the area from the header down to the measured height before the band and rows are
    // drawn over it.
    canvas.drawRect(0.0F, this.dayView.gridHeight, this.dayView.viewWidth, this.dayView.startX, this.dayView.paint);

    // All-day entries are stored as pairs of (day of month, text)
    String dayOfMonth = "" + this.dayView.calendar.get(Calendar.DAY_OF_MONTH);
    // Matching entries for the displayed day are joined into one string, each followed by the
    // U+001F separator; a null entry list is treated as empty.
    this.dayView.allDayIds = "";
    int entryCount = 0;
    if (CalendarLoader.allDayEntries != null)
    {
      entryCount = CalendarLoader.allDayEntries.size();
    }
    for (int entry = 0; entry < entryCount; entry += 2)
    {
      // Only even indexes are compared, against the day of month as an unpadded decimal string, so
      // day 5 matches "5" but not "05".
      if (CalendarLoader.allDayEntries.elementAt(entry).toString().equals(dayOfMonth))
      {
        this.dayView.allDayIds = new StringBuilder(String.valueOf(this.dayView.allDayIds))
            .append(CalendarLoader.allDayEntries.elementAt(entry + 1)).append('\u001F').toString();
      }
    }
    // The all-day band is drawn only when at least one matched entry contains non-blank text.
    if (this.dayView.allDayIds.trim().length() > 0)
    {
      // A selectedHour of -1 marks the all-day band as the selection: the band gets the highlight
      // color here, and the hour rows skip their own highlight below.
      if (this.dayView.selectedHour == -1)
      {
        this.dayView.paint.setColor(-3355444);
      }
      else
      {
        this.dayView.paint.setColor(-16777216);
      }
      // The band runs from y = 25 down to 10 px above the first row bottom of the unshifted
      // layout.
      canvas.drawRect(0.0F, 25.0F, this.dayView.viewWidth, this.dayView.scrollOffset - 10.0F, this.dayView.paint);
      this.dayView.paint.setColor(-1);
      this.dayView.paint.setAntiAlias(true);
      this.dayView.paint.setTextSize(3.0F + textSize);
      logMessage = "sAllDayEvent==>" + this.dayView.allDayIds;
      this.dayView.logDebug();
      // The joined string is split back into parts read as (id, text) pairs, giving one column per
      // pair; split drops a trailing empty part, so the final separator adds nothing. E.g. four
      // parts give two columns of viewWidth / 2 each.
      this.dayView.eventIds = this.dayView.allDayIds.split("\u001F");
      int columnCount = this.dayView.eventIds.length / 2;
      if (columnCount > 0)
      {
        this.dayView.hourTop = (this.dayView.viewWidth / columnCount);
      }
      // hourBottom and hourHeight act as the left and right x of the current column; each block is
      // drawn 3 px short of its right edge to leave a gap between columns.
      this.dayView.hourBottom = 0.0F;
      this.dayView.hourHeight = this.dayView.hourTop;
      int partCount = this.dayView.eventIds.length;
      // eventBounds gets each column's left x plus 10, then the end x plus 10 after the last
      // column, and finally one y value in its last slot, hence columnCount + 2 entries.
      this.dayView.eventBounds = new String[columnCount + 2];
      int boundIndex = 0;
      for (int part = 0; part < partCount; part += 2)
      {
        // The entry whose id equals selectedServerId is highlighted only while the all-day band is
        // the selection.
        if (this.dayView.eventIds[part].equals(this.dayView.selectedServerId) && this.dayView.selectedHour == -1)
        {
          this.dayView.paint.setColor(Color.rgb(255, 165, 0));
        }
        else
        {
          this.dayView.paint.setColor(Color.rgb(132, 112, 255));
        }
        // Each all-day block spans from y = 27 down to 11 px above the band's reference bottom.
        canvas.drawRect(this.dayView.hourBottom, 27.0F, this.dayView.hourHeight - 3.0F, this.dayView.scrollOffset - 11.0F, this.dayView.paint);
        this.dayView.paint.setColor(-1);
        this.dayView.currentSlotText = this.dayView.eventIds[part + 1];
        this.dayView.columnStart = this.dayView.hourTop / this.dayView.columnEnd * 2.0F;
        // breakText returns how many characters fit in the column width minus 15 px; longer text
        // is cut to that many characters and given a ".." suffix. E.g. a 240 px column allows up
        // to 225 px of text.
        this.dayView.columnStart = this.dayView.paint.breakText(this.dayView.currentSlotText, true, this.dayView.hourHeight - 15.0F - this.dayView.hourBottom, null);
        if (this.dayView.columnStart < this.dayView.currentSlotText.length())
        {
          try
          {
            this.dayView.currentSlotText = new StringBuilder(String.valueOf(this.dayView.currentSlotText.substring(0, (int)this.dayView.columnStart))).append("..").toString();
          }
          catch (Exception ignored)
          {
          }
        }
        // Left edges are stored as strings with a 10 px offset; after the loop, boundIndex equals
        // columnCount.
        this.dayView.eventBounds[boundIndex] = Float.toString(this.dayView.hourBottom + 10.0F);
        boundIndex++;
        this.dayView.paint.setTextSize(3.0F + textSize);
        canvas.drawText(this.dayView.currentSlotText, this.dayView.hourBottom + 4.0F, this.dayView.scrollOffset - 20.0F, this.dayView.paint);
        this.dayView.hourBottom = this.dayView.hourHeight;
        this.dayView.hourHeight += this.dayView.hourTop;
        this.dayView.eventBounds[boundIndex] = Float.toString(this.dayView.hourBottom + 10.0F);
      }
      // With the band shown, the rows shrink to make room for it: the header plus 20 px (eight
      // rows) or 30 px (ten rows) is reserved, and the first row bottom becomes two row heights
      // plus gridHeight minus 7. E.g. height 830, gridHeight 30, ten rows gives viewHeight 77 and
      // scrollOffset 177.
      if (this.dayView.dayEventCount == 8)
      {
        this.dayView.viewHeight = ((this.dayView.startX - (this.dayView.gridHeight + 20)) / this.dayView.dayEventCount);
        this.dayView.scrollOffset = (2.0F * this.dayView.viewHeight + this.dayView.gridHeight - 7.0F);
        // The last eventBounds slot holds a y value one row height below scrollOffset, minus 7 px
        // here or 24 px in the ten-row case.
        this.dayView.eventBounds[boundIndex + 1] = Float.toString(this.dayView.scrollOffset + (this.dayView.viewHeight - 7.0F));
      }
      else
      {
        this.dayView.viewHeight = ((this.dayView.startX - (this.dayView.gridHeight + 30)) / this.dayView.dayEventCount);
        this.dayView.scrollOffset = (2.0F * this.dayView.viewHeight + this.dayView.gridHeight - 7.0F);
        this.dayView.eventBounds[boundIndex + 1] = Float.toString(this.dayView.scrollOffset + (this.dayView.viewHeight - 24.0F));
      }
    }

    logMessage = " sHour " + this.dayView.firstHour;
    this.dayView.logDebug();
    // One pass per visible hour row; at the start of each pass, scrollOffset is the bottom of the
    // row being drawn.
    for (int row = 0; row < this.dayView.dayEventCount; row++)
    {
      // A pending positive hour slot is applied to calendar and then cleared to -1.
      if (this.dayView.selectedHourSlot > 0)
      {
        this.dayView.calendar.set(Calendar.HOUR_OF_DAY, this.dayView.selectedHourSlot);
        this.dayView.selectedHourSlot = -1;
      }
      // When a reload is flagged, the flag is cleared before reloadWeek() is called; a positive
      // slot was already consumed above, so only a slot of 0 can still set the hour here.
      if (this.dayView.reloadingFlag)
      {
        if (this.dayView.selectedHourSlot >= 0)
        {
          this.dayView.calendar.set(Calendar.HOUR_OF_DAY, this.dayView.selectedHourSlot);
        }
        this.dayView.selectedHourSlot = -1;
        this.dayView.reloadingFlag = false;
        this.dayView.reloadWeek();
      }
      // Hours are consecutive from firstHour; hourLabels, eventGrid, hourBounds and hourCellData
      // are all indexed by this value, so firstHour + dayEventCount - 1 must stay within them.
      this.dayView.currentHour = (this.dayView.firstHour + row);
      // The label cell of the hour matching calendar's HOUR_OF_DAY is highlighted only when
      // selectedHour is not -1; every other label cell is cleared.
      if ((this.dayView.currentHour == this.dayView.calendar.get(Calendar.HOUR_OF_DAY)) && (this.dayView.selectedHour != -1))
      {
        this.dayView.paint.setColor(-3355444);
      }
      else
      {
        this.dayView.paint.setColor(-1);
      }
      // The left 50 px of each row hold the hour label; event columns start at x = 50.
      canvas.drawRect(0.0F, this.dayView.scrollOffset - this.dayView.viewHeight, 50.0F, this.dayView.scrollOffset, this.dayView.paint);
      this.dayView.paint.setColor(Color.rgb(70, 130, 180));
      this.dayView.paint.setAntiAlias(true);
      this.dayView.paint.setTextSize(15.0F);
      String hourLabel;
      // Hours 0 to 11 get " AM" and all others " PM", appended to the hourLabels entry as it
      // stands.
      if (this.dayView.currentHour < 12)
      {
        hourLabel = new StringBuilder(String.valueOf(CalendarLabels.hourLabels[this.dayView.currentHour])).append(" AM").toString();
      }
      else
      {
        hourLabel = new StringBuilder(String.valueOf(CalendarLabels.hourLabels[this.dayView.currentHour])).append(" PM").toString();
      }
      // Labels of exactly five characters start at x = 4 and all others at x = 7; both sit at the
      // row's vertical middle, scrollOffset - viewHeight / 2.
      if (hourLabel.length() == 5)
      {
        canvas.drawText(hourLabel, 4.0F, this.dayView.scrollOffset - this.dayView.viewHeight / 2.0F, this.dayView.paint);
      }
      else
      {
        canvas.drawText(hourLabel, 7.0F, this.dayView.scrollOffset - this.dayView.viewHeight / 2.0F, this.dayView.paint);
      }
      this.dayView.paint.setColor(-7829368);
      // The separator line runs along the row's bottom edge, to the right of the label column.
      canvas.drawLine(50.0F, this.dayView.scrollOffset, this.dayView.viewWidth, this.dayView.scrollOffset, this.dayView.paint);
      if ((this.dayView.currentHour == this.dayView.calendar.get(Calendar.HOUR_OF_DAY)) && (this.dayView.selectedHour != -1))
      {
        this.dayView.paint.setColor(-3355444);
        canvas.drawRect(50.0F, this.dayView.scrollOffset - this.dayView.viewHeight, this.dayView.viewWidth, this.dayView.scrollOffset - 1.0F, this.dayView.paint);
      }
      // Row bounds are recorded only on reload passes, as strings: [0] is this row's bottom and
      // [1] that value plus one row height, e.g. "110.0" and "190.0" for the first row with
      // viewHeight 80.
      if (this.dayView.needsReload)
      {
        this.dayView.hourBounds[this.dayView.currentHour][0] = Float.toString(this.dayView.scrollOffset);
        this.dayView.hourBounds[this.dayView.currentHour][1] = Float.toString(this.dayView.scrollOffset + this.dayView.viewHeight);
      }
      // Per-row reset of the column cursor: the columns share the width right of the label column
      // equally, or take all of it when maxEventsPerHour is 0, in which case the slot loop below
      // does not run.
      this.dayView.columnStart = 0.0F;
      this.dayView.currentSlot = "";
      this.dayView.currentSlotText = "";
      this.dayView.hourTop = (this.dayView.viewWidth - 50.0F);
      if (this.dayView.maxEventsPerHour > 0)
      {
        this.dayView.hourTop = ((this.dayView.viewWidth - 50.0F) / this.dayView.maxEventsPerHour);
      }
      // The first right edge starts at one column width rather than 50 plus that width, and slot 0
      // alone is widened by 25 px. E.g. width 450 with two slots gives hourTop 200 and columns
      // from 50 to 222 and from 225 to 422.
      this.dayView.hourBottom = 50.0F;
      this.dayView.hourHeight = this.dayView.hourTop;
      this.dayView.eventCount = 0;
      float fullWidth = this.dayView.viewWidth - 50.0F;
      logMessage = " navHour " + this.dayView.currentHour;
      this.dayView.logDebug();
      // Each slot's layout values are packed into a Vector in a fixed order (hourTop, hourBottom,
      // hourHeight, startX, viewWidth, viewHeight, scrollOffset) for computeEndPosition.
      for (int slot = 0; slot < this.dayView.maxEventsPerHour; slot++)
      {
        Vector localVector = new Vector();
        localVector.add(Float.valueOf(this.dayView.hourTop));
        localVector.add(Float.valueOf(this.dayView.hourBottom));
        localVector.add(Float.valueOf(this.dayView.hourHeight));
        localVector.add(Float.valueOf(this.dayView.startX));
        localVector.add(Float.valueOf(this.dayView.viewWidth));
        localVector.add(Float.valueOf(this.dayView.viewHeight));
        localVector.add(Float.valueOf(this.dayView.scrollOffset));
        // When the next slot's computed end position equals this slot's left edge, this slot is
        // widened to the full width right of the label column, and later columns in the row also
        // advance by that width.
        if ((slot + 1 < this.dayView.maxEventsPerHour) && (this.dayView.computeEndPosition(this.dayView.currentHour, slot + 1, localVector) == this.dayView.hourBottom))
        {
          this.dayView.hourTop = fullWidth;
          this.dayView.hourHeight = this.dayView.hourTop;
        }
        // Slots hold U+001D-separated strings; a null slot or the literal string "null" is treated
        // as an empty column.
        this.dayView.currentSlot = this.dayView.eventGrid[this.dayView.currentHour][slot];
        new StringBuilder(String.valueOf(this.dayView.hourTop)).append(">>>>>>>text----------------->").append(this.dayView.currentSlot).toString();
        this.dayView.logDebug();
        if ((this.dayView.currentSlot != null) && (!this.dayView.currentSlot.equals("null")))
        {
          this.dayView.eventParts = this.dayView.currentSlot.split("\u001D");
          // The selected event gets the highlight color; otherwise parts[2] being 0 or not picks
          // between two event colors. A non-numeric parts[2] makes Integer.parseInt throw out of
          // onDraw.
          if (this.dayView.eventParts[0].equals(this.dayView.selectedServerId))
          {
            this.dayView.paint.setColor(Color.rgb(255, 165, 0));
          }
          else if (Integer.parseInt(this.dayView.eventParts[2]) == 0)
          {
            this.dayView.paint.setColor(Color.rgb(100, 149, 237));
          }
          else
          {
            this.dayView.paint.setColor(Color.rgb(60, 179, 113));
          }
          // pendingRefresh is reset for each event and set only by the shortened-block cases
          // below, where it raises the text baseline.
          this.dayView.pendingRefresh = false;
          // Tap areas per hour: left&right&top&bottom&serverId, several joined by '~'
          if (this.dayView.eventParts.length == 3)
          {
            // Three-part entries draw a block with no text. Slot 0 starts a new tap-area string
            // for the hour; later slots append to it after a '~'.
            if (slot == 0)
            {
              // For an event that does not continue into the next hour, parts[1] from 1 to 30
              // draws only the top half of the row, and any other value fills the row less 2 px at
              // the bottom. An event that continues is drawn down to the row's bottom edge with no
              // gap.
              if (!this.dayView.hasEventInNextHour(this.dayView.eventParts[0]))
              {
                this.dayView.eventCount = Integer.parseInt(this.dayView.eventParts[1]);
                if ((this.dayView.eventCount > 0) && (this.dayView.eventCount <= 30))
                {
                  canvas.drawRect(this.dayView.hourBottom, this.dayView.scrollOffset - this.dayView.viewHeight, this.dayView.hourHeight + 25.0F - 3.0F, this.dayView.scrollOffset - this.dayView.viewHeight / 2.0F, this.dayView.paint);
                  if (this.dayView.needsReload)
                  {
                    this.dayView.logDebug();
                    // The stored area takes x from the drawn block; y starts at scrollOffset + 10,
                    // which is one row height plus 10 px below the drawn top, and in this case the
                    // bottom also adds gridHeight.
                    this.dayView.hourCellData[this.dayView.currentHour] = (new StringBuilder(String.valueOf(Float.toString(this.dayView.hourBottom))).append("&").append(Float.toString(this.dayView.hourHeight + 25.0F - 3.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F + this.dayView.viewHeight / 2.0F + this.dayView.gridHeight)).append("&").append(this.dayView.eventParts[0]).toString());
                  }
                }
                else
                {
                  canvas.drawRect(this.dayView.hourBottom, this.dayView.scrollOffset - this.dayView.viewHeight, this.dayView.hourHeight + 25.0F - 3.0F, this.dayView.scrollOffset - 2.0F, this.dayView.paint);
                  if (this.dayView.needsReload)
                  {
                    this.dayView.hourCellData[this.dayView.currentHour] = (new StringBuilder(String.valueOf(Float.toString(this.dayView.hourBottom))).append("&").append(Float.toString(this.dayView.hourHeight + 25.0F - 3.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F + this.dayView.viewHeight - 2.0F)).append("&").append(this.dayView.eventParts[0]).toString());
                  }
                }
              }
              else
              {
                canvas.drawRect(this.dayView.hourBottom, this.dayView.scrollOffset - this.dayView.viewHeight, this.dayView.hourHeight + 25.0F - 3.0F, this.dayView.scrollOffset, this.dayView.paint);
                if (this.dayView.needsReload)
                {
                  this.dayView.hourCellData[this.dayView.currentHour] = (new StringBuilder(String.valueOf(Float.toString(this.dayView.hourBottom))).append("&").append(Float.toString(this.dayView.hourHeight + 25.0F - 3.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F + this.dayView.viewHeight)).append("&").append(this.dayView.eventParts[0]).toString());
                }
              }
              logMessage = "5 endPos  " + this.dayView.hourHeight;
              this.dayView.logDebug();
              // Slot 0's right edge moves 25 px further, which shifts every later column in this
              // row by the same amount.
              this.dayView.hourHeight += 25.0F;
              logMessage = "6 endPos  " + this.dayView.hourHeight;
              this.dayView.logDebug();
            }
            else if (!this.dayView.hasEventInNextHour(this.dayView.eventParts[0]))
            {
              this.dayView.eventCount = Integer.parseInt(this.dayView.eventParts[1]);
              if ((this.dayView.eventCount > 0) && (this.dayView.eventCount <= 30))
              {
                canvas.drawRect(this.dayView.hourBottom, this.dayView.scrollOffset - this.dayView.viewHeight, this.dayView.hourHeight - 3.0F, this.dayView.scrollOffset - this.dayView.viewHeight / 2.0F, this.dayView.paint);
                if (this.dayView.needsReload)
                {
                  this.dayView.hourCellData[this.dayView.currentHour] = (new StringBuilder(String.valueOf(this.dayView.hourCellData[this.dayView.currentHour])).append("~").append(Float.toString(this.dayView.hourBottom)).append("&").append(Float.toString(this.dayView.hourHeight - 3.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F + this.dayView.viewHeight / 2.0F)).append("&").append(this.dayView.eventParts[0]).toString());
                }
              }
              else
              {
                canvas.drawRect(this.dayView.hourBottom, this.dayView.scrollOffset - this.dayView.viewHeight, this.dayView.hourHeight - 3.0F, this.dayView.scrollOffset - 2.0F, this.dayView.paint);
                if (this.dayView.needsReload)
                {
                  this.dayView.hourCellData[this.dayView.currentHour] = (new StringBuilder(String.valueOf(this.dayView.hourCellData[this.dayView.currentHour])).append("~").append(Float.toString(this.dayView.hourBottom)).append("&").append(Float.toString(this.dayView.hourHeight - 3.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F + this.dayView.viewHeight - 2.0F)).append("&").append(this.dayView.eventParts[0]).toString());
                }
              }
            }
            else
            {
              canvas.drawRect(this.dayView.hourBottom, this.dayView.scrollOffset - this.dayView.viewHeight, this.dayView.hourHeight - 3.0F, this.dayView.scrollOffset, this.dayView.paint);
              if (this.dayView.needsReload)
              {
                this.dayView.hourCellData[this.dayView.currentHour] = (new StringBuilder(String.valueOf(this.dayView.hourCellData[this.dayView.currentHour])).append("~").append(Float.toString(this.dayView.hourBottom)).append("&").append(Float.toString(this.dayView.hourHeight - 3.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F + this.dayView.viewHeight)).append("&").append(this.dayView.eventParts[0]).toString());
              }
            }
            logMessage = "3 endPos  " + this.dayView.hourHeight;
            this.dayView.logDebug();
            logMessage = "3 startPos " + this.dayView.hourBottom;
            this.dayView.logDebug();
            logMessage = "3 eventSize " + this.dayView.hourTop;
            this.dayView.logDebug();
            // The next column starts where this one ended and is one column width wide.
            this.dayView.hourBottom = this.dayView.hourHeight;
            this.dayView.hourHeight += this.dayView.hourTop;
            logMessage = "4 endPos  " + this.dayView.hourHeight;
            this.dayView.logDebug();
            logMessage = "4startPos " + this.dayView.hourBottom;
            this.dayView.logDebug();
            logMessage = "4 eventSize " + this.dayView.hourTop;
            this.dayView.logDebug();
          }
          else
          {
            // Entries with more parts carry text in parts[4]. A parts[1] of 30 or more draws the
            // block over the lower half of the row, starting 5 px above its middle.
            if (slot == 0)
            {
              if (Integer.parseInt(this.dayView.eventParts[1]) >= 30)
              {
                canvas.drawRect(this.dayView.hourBottom, this.dayView.scrollOffset - this.dayView.viewHeight / 2.0F - 5.0F, this.dayView.hourHeight + 25.0F - 3.0F, this.dayView.scrollOffset, this.dayView.paint);
                if (this.dayView.needsReload)
                {
                  this.dayView.hourCellData[this.dayView.currentHour] = (new StringBuilder(String.valueOf(Float.toString(this.dayView.hourBottom))).append("&").append(Float.toString(this.dayView.hourHeight + 25.0F - 3.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F + this.dayView.viewHeight / 2.0F - 5.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F + this.dayView.viewHeight)).append("&").append(this.dayView.eventParts[0]).toString());
                }
              }
              else
              {
                // Otherwise parts[3] decides: a value from 1 to 30 for an event not continuing
                // into the next hour ends the block 10 px (eight rows) or 15 px (ten rows) above
                // the row bottom and sets pendingRefresh; anything else fills the row from 2 px
                // below its top.
                this.dayView.eventCount = Integer.parseInt(this.dayView.eventParts[3]);
                if ((!this.dayView.hasEventInNextHour(this.dayView.eventParts[0])) && (this.dayView.eventCount > 0) && (this.dayView.eventCount <= 30))
                {
                  this.dayView.pendingRefresh = true;
                  if (this.dayView.dayEventCount == 8)
                  {
                    canvas.drawRect(this.dayView.hourBottom, 2.0F + (this.dayView.scrollOffset - this.dayView.viewHeight), this.dayView.hourHeight + 25.0F - 3.0F, this.dayView.scrollOffset - 10.0F, this.dayView.paint);
                    float rowBottom = this.dayView.scrollOffset;
                  }
                  else
                  {
                    canvas.drawRect(this.dayView.hourBottom, 2.0F + (this.dayView.scrollOffset - this.dayView.viewHeight), this.dayView.hourHeight + 25.0F - 3.0F, this.dayView.scrollOffset - 15.0F, this.dayView.paint);
                    float rowBottom = this.dayView.scrollOffset;
                  }
                }
                else
                {
                  canvas.drawRect(this.dayView.hourBottom, 2.0F + (this.dayView.scrollOffset - this.dayView.viewHeight), this.dayView.hourHeight + 25.0F - 3.0F, this.dayView.scrollOffset, this.dayView.paint);
                }
                if (this.dayView.needsReload)
                {
                  // One tap area covers whichever of the three blocks was drawn, running from
                  // scrollOffset + 12 down to scrollOffset + 10 + viewHeight.
                  this.dayView.hourCellData[this.dayView.currentHour] = (new StringBuilder(String.valueOf(Float.toString(this.dayView.hourBottom))).append("&").append(Float.toString(this.dayView.hourHeight + 25.0F - 3.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F + 2.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F + this.dayView.viewHeight)).append("&").append(this.dayView.eventParts[0]).toString());
                }
              }
              logMessage = "7 endPos  " + this.dayView.hourHeight;
              this.dayView.logDebug();
              this.dayView.hourHeight += 25.0F;
              logMessage = "8 endPos  " + this.dayView.hourHeight;
              this.dayView.logDebug();
            }
            else if (Integer.parseInt(this.dayView.eventParts[1]) >= 30)
            {
              canvas.drawRect(this.dayView.hourBottom, this.dayView.scrollOffset - this.dayView.viewHeight / 2.0F - 5.0F, this.dayView.hourHeight - 3.0F, this.dayView.scrollOffset, this.dayView.paint);
              if (this.dayView.needsReload)
              {
                this.dayView.hourCellData[this.dayView.currentHour] = (new StringBuilder(String.valueOf(this.dayView.hourCellData[this.dayView.currentHour])).append("~").append(Float.toString(this.dayView.hourBottom)).append("&").append(Float.toString(this.dayView.hourHeight - 3.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F + this.dayView.viewHeight / 2.0F - 5.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F + this.dayView.viewHeight)).append("&").append(this.dayView.eventParts[0]).toString());
              }
            }
            else
            {
              this.dayView.eventCount = Integer.parseInt(this.dayView.eventParts[3]);
              if ((!this.dayView.hasEventInNextHour(this.dayView.eventParts[0])) && (this.dayView.eventCount > 0) && (this.dayView.eventCount <= 30))
              {
                this.dayView.pendingRefresh = true;
                if (this.dayView.dayEventCount == 8)
                {
                  canvas.drawRect(this.dayView.hourBottom, 2.0F + (this.dayView.scrollOffset - this.dayView.viewHeight), this.dayView.hourHeight - 3.0F, this.dayView.scrollOffset - 10.0F, this.dayView.paint);
                }
                else
                {
                  canvas.drawRect(this.dayView.hourBottom, 2.0F + (this.dayView.scrollOffset - this.dayView.viewHeight), this.dayView.hourHeight - 3.0F, this.dayView.scrollOffset - 15.0F, this.dayView.paint);
                }
              }
              else
              {
                canvas.drawRect(this.dayView.hourBottom, 2.0F + (this.dayView.scrollOffset - this.dayView.viewHeight), this.dayView.hourHeight - 3.0F, this.dayView.scrollOffset, this.dayView.paint);
              }
              if (this.dayView.needsReload)
              {
                this.dayView.hourCellData[this.dayView.currentHour] = (new StringBuilder(String.valueOf(this.dayView.hourCellData[this.dayView.currentHour])).append("~").append(Float.toString(this.dayView.hourBottom)).append("&").append(Float.toString(this.dayView.hourHeight - 3.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F + 2.0F)).append("&").append(Float.toString(this.dayView.scrollOffset + 10.0F + this.dayView.viewHeight)).append("&").append(this.dayView.eventParts[0]).toString());
              }
            }
            this.dayView.paint.setColor(-1);
            this.dayView.paint.setTextSize(3.0F + textSize);
            // Text is cut to the column width less 15 px with a ".." suffix, as in the all-day
            // band; if substring throws, the full text is drawn.
            this.dayView.currentSlotText = this.dayView.eventParts[4];
            this.dayView.columnStart = this.dayView.hourTop / this.dayView.columnEnd * 2.0F - 1.0F;
            logMessage = " endPos  " + this.dayView.hourHeight;
            this.dayView.logDebug();
            logMessage = " startPos " + this.dayView.hourBottom;
            this.dayView.logDebug();
            logMessage = " eventSize " + this.dayView.hourTop;
            this.dayView.logDebug();
            this.dayView.columnStart = this.dayView.paint.breakText(this.dayView.currentSlotText, true, this.dayView.hourHeight - 15.0F - this.dayView.hourBottom, null);
            if (this.dayView.columnStart < this.dayView.currentSlotText.length())
            {
              try
              {
                this.dayView.currentSlotText = new StringBuilder(String.valueOf(this.dayView.currentSlotText.substring(0, (int)this.dayView.columnStart))).append("..").toString();
              }
              catch (StringIndexOutOfBoundsException ignored)
              {
              }
            }
            // The baseline follows the block shape: 5 px above the row bottom for lower-half
            // blocks, 15 or 20 px for shortened blocks, and 10 px otherwise.
            if (Integer.parseInt(this.dayView.eventParts[1]) >= 30)
            {
              canvas.drawText(this.dayView.currentSlotText, this.dayView.hourBottom + 5.0F, this.dayView.scrollOffset - 5.0F, this.dayView.paint);
            }
            else if (this.dayView.pendingRefresh)
            {
              if (this.dayView.dayEventCount == 8)
              {
                canvas.drawText(this.dayView.currentSlotText, this.dayView.hourBottom + 5.0F, this.dayView.scrollOffset - 15.0F, this.dayView.paint);
              }
              else
              {
                canvas.drawText(this.dayView.currentSlotText, this.dayView.hourBottom + 5.0F, this.dayView.scrollOffset - 20.0F, this.dayView.paint);
              }
            }
            else
            {
              canvas.drawText(this.dayView.currentSlotText, this.dayView.hourBottom + 5.0F, this.dayView.scrollOffset - 10.0F, this.dayView.paint);
            }
            logMessage = "1 endPos  " + this.dayView.hourHeight;
            this.dayView.logDebug();
            logMessage = "1 startPos " + this.dayView.hourBottom;
            this.dayView.logDebug();
            logMessage = "1 eventSize " + this.dayView.hourTop;
            this.dayView.logDebug();
            // Advance the column cursor by one column width, as for three-part entries.
            this.dayView.hourBottom = this.dayView.hourHeight;
            this.dayView.hourHeight += this.dayView.hourTop;
            logMessage = "2 endPos  " + this.dayView.hourHeight;
            this.dayView.logDebug();
            logMessage = "2startPos " + this.dayView.hourBottom;
            this.dayView.logDebug();
            logMessage = "2 eventSize " + this.dayView.hourTop;
            this.dayView.logDebug();
          }
        }
        else
        {
          // An empty slot still takes up its column, including slot 0's extra 25 px, so later
          // events keep their positions.
          if (slot == 0)
          {
            this.dayView.hourHeight += 25.0F;
          }
          this.dayView.hourBottom = this.dayView.hourHeight;
          this.dayView.hourHeight += this.dayView.hourTop;
        }
      }
      // Move to the next row's bottom edge; after the loop, scrollOffset lies one row past the
      // last drawn row.
      this.dayView.scrollOffset += this.dayView.viewHeight;
    }
    // A selection id that is null, empty or the literal "null" counts as none; otherwise the
    // selected event is loaded with HashUtil.defaultKey and its bubble is shown after all rows are
    // drawn.
    if ((this.dayView.selectedServerId != null) && (!this.dayView.selectedServerId.equals("")) && (!this.dayView.selectedServerId.equals("null")))
    {
      this.dayView.loadSelectedEvent(this.dayView.selectedServerId, HashUtil.defaultKey);
      this.dayView.showEventBubble();
    }
    // AppState.refresh() runs at the end of every draw pass, whether or not an event is selected.
    AppState.refresh();
  }
}
