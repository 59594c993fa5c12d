/*
 * Draws a filled pie wedge in the set colour, starting at the top and sweeping clockwise by
 * sweepAngle degrees. The setters only store values and do not call invalidate, so a new value
 * appears on the next draw.
 */
package com.tormerio.emoticon.keyboard.stickeranimation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SectorTimeView
  extends View
{
  private int color;
  private int delta;
  /**
   * Canvas angles start at three o'clock and grow clockwise, so -90 puts the start at twelve
   * o'clock.
   */
  private float startAngle = -90.0F;
  private float sweepAngle = 0.0F;
  
  public SectorTimeView(Context context)
  {
    super(context);
  }
  
  public SectorTimeView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public void setSweepAngle(float sweepAngle)
  {
    this.sweepAngle = sweepAngle;
  }
  
  public void setColor(int color)
  {
    this.color = color;
  }
  
  
  public void setDelta(int delta)
  {
    this.delta = delta;
  }
  
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(this.color);
    // Built from the view's own bounds (0..width, 0..height), grown by delta on every side. For
    // example, a width of 100 with delta 4 gives -4..104.
    RectF oval = new RectF(-this.delta, -this.delta, getWidth() + this.delta, getHeight() + this.delta);
    // useCenter true closes the arc through the oval's centre, giving a pie slice. Any part of the
    // enlarged oval outside the view is clipped.
    canvas.drawArc(oval, this.startAngle, this.sweepAngle, true, paint);
  }
}
