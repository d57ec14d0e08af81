/*
 * RelativeLayout subclass holding two paints that are set up at construction: a gray fill and a
 * white border. setAlpha changes only the fill paint. The setters replace a paint object outright,
 * so a later setAlpha acts on the replacement. dispatchDraw defers entirely to RelativeLayout.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TransparentPanel extends RelativeLayout
{
  private Paint innerPaint;
  
  private Paint borderPaint;

  public TransparentPanel(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    
    initPaints();
  }
  
  public TransparentPanel(Context context)
  {
    super(context);
    
    initPaints();    
  }

  /**
   * Sets the transparency level.
   * 
   * @param alpha 0 = fully transparent, 255 = opaque.
   */
  public void setAlpha(int alpha)
  {
    innerPaint.setAlpha(alpha);
  }

  private void initPaints()
  {
    innerPaint = new Paint();
    // Alpha 225 of 255 gives a mostly opaque gray.
    innerPaint.setARGB(225, 75, 75, 75); //gray
    innerPaint.setAntiAlias(true);
    
    borderPaint = new Paint();
    borderPaint.setARGB(255, 255, 255, 255); 
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.STROKE);
    // The border is a two-pixel stroke outline, not a filled shape.
    borderPaint.setStrokeWidth(2);
  }
  
  public void setInnerPaint(Paint paint)
  {
    innerPaint = paint;
  }

  public void setBorderPaint(Paint paint)
  {
    borderPaint = paint;
  }

  @Override
  protected void dispatchDraw(Canvas canvas)
  {
    super.dispatchDraw(canvas);
  }
}
