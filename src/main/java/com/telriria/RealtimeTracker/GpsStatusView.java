/*
 * A custom view that draws one bar per visible satellite, sized by signal-to-noise ratio and
 * labelled with its PRN, under a line of status text. The GPS status, status text, highlight index
 * and enabled flag are static, so every instance draws the same shared state set through the
 * static setters. startUpdates runs a GpsStatusUpdateRunnable once, and stopUpdates removes that
 * task's pending callbacks from this view.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GpsStatusView extends View {

	Paint backgroundPaint = new Paint();
	Paint labelPaint = new Paint();
	Paint textPaint = new Paint();
	Paint barPaint = new Paint();
	Paint warningPaint = new Paint();
	private ShapeDrawable background;
	/**
	 * Static, so callers can update it without holding a view; the next draw picks it up.
	 */
	private static GpsStatus gpsStatus = null;
	private static String statusText = "";
	private static boolean gpsEnabled = false;
	private static int highlightIndex;
	private boolean sizeInitialized = false;
	int textHeight;
	Runnable updateTask;
	
	public GpsStatusView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public GpsStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		background = new ShapeDrawable (new RectShape());
		background.getPaint().setColor(Color.DKGRAY);
		backgroundPaint.setColor(Color.parseColor("#333333"));
		labelPaint.setColor(Color.BLACK);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		
		textPaint.setColor(Color.parseColor("#AAAAAA"));
		textPaint.setAntiAlias(true);
		
		warningPaint.setColor(Color.parseColor("#FF2222"));
		warningPaint.setAntiAlias(true);
		
		barPaint.setColor(0xFFFFFF44);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		background.draw(canvas);

		int height = getHeight();
		int width = getWidth();
		
		if (!sizeInitialized) {
			
			// The top text band is a quarter of the height plus 3 and is fixed at the first draw.
			// For example, a height of 100 gives a band of 28 and a text size of 26.
			textHeight = height / 4 + 3;
			
	    	textPaint.setTextSize(textHeight - 2);
	    	warningPaint.setTextSize(textPaint.getTextSize());
			sizeInitialized = true;
		}
		
		float maxBarHeight = height - textHeight;
		
		float heightFactorSnr = maxBarHeight;

		GpsStatus status = gpsStatus;
		if (status != null) {
			List<GpsSatellite> visibleSats = new ArrayList<GpsSatellite>();
			for (GpsSatellite sat : status.getSatellites()) {
				// Satellites whose azimuth and elevation are both zero are left out of the chart.
				if (sat.getAzimuth() == 0 && sat.getElevation() == 0)
					continue;
				
				if (sat.getSnr() > heightFactorSnr) {
					heightFactorSnr = sat.getSnr();
				}
				visibleSats.add(sat);
			}
			
			// Bars shrink only when the strongest SNR exceeds the free height. With a free height
			// of 72, a maximum SNR of 90 gives a factor of 0.8, while a maximum SNR of 48 gives 1.
			if (heightFactorSnr > maxBarHeight)
				heightFactorSnr = maxBarHeight / heightFactorSnr;
			else heightFactorSnr = 1;
			
			if (visibleSats.size() > 0) {
				// Splits the width into equal bars with 3 px gaps: a width of 300 with 4
				// satellites gives bars of (300 - 9) / 4 = 72.
				int barWidth = (width - (visibleSats.size() - 1) * 3) / visibleSats.size();
				
				for (int i = 0, x = 0; i < visibleSats.size(); i++, x += barWidth + 3) {
						GpsSatellite sat = visibleSats.get(i);
						canvas.drawRect(x, height - sat.getSnr() * heightFactorSnr, x + barWidth, height,  barPaint);
						
						// Each PRN label is centred at the bottom of its bar.
						canvas.drawText(Integer.toString(sat.getPrn()), x + (Math.max(barWidth/2, 0)), height - 2, labelPaint);
				}
			}
		}
		
		// determine text status
		String sText;
		int warningIndex;
	    if (gpsEnabled) {
	    	sText = statusText;
	    	warningIndex = highlightIndex;
	    }
	    else
	    {
	    	boolean serviceRunning = TrackingService.instance != null;
	    	// With GPS off, the text depends on whether a TrackingService instance exists, and no
	    	// part is highlighted.
	    	sText = serviceRunning ? "GPS off. Switch on to improve accuracy." : "Service stopped. Location will not be sent.";
	    	warningIndex = -1;
	    }
	    
		// draw text
	    float textWidth = textPaint.measureText(sText);
	    
	    canvas.drawRect(0, 0, width, textHeight, backgroundPaint);
	    
	    // The text is right-aligned. A valid index draws the head in grey from the same start and
	    // overdraws the tail from that index in red, ending at the right edge.
	    if (warningIndex < 0 || warningIndex >= sText.length()) {
	    	canvas.drawText(sText, width - textWidth - 1, textHeight - 2, textPaint);
	    }
	    else {
	    	String plainText = sText.substring(0, warningIndex);
	    	String warningText = sText.substring(warningIndex);
	    	float warningWidth = warningPaint.measureText(warningText);
	    	canvas.drawText(plainText, width - textWidth - 1, textHeight - 2, textPaint);
	    	canvas.drawText(warningText, width - warningWidth - 1, textHeight - 2, warningPaint);
	    }
	    
	    
		
	}
	
	
	
	protected void updateLocationState() {
		long now = SystemClock.elapsedRealtime();

		// StatusController refreshes the status text while GPS is active or once a set fix expiry
		// has passed, and its countdown once a set viewer deadline has passed.
		if (StatusController.gpsActive || (StatusController.displayedFixExpiry > 0 && now > StatusController.displayedFixExpiry)) {
			StatusController.updateStatusText(now);
		}
		if (StatusController.viewerCountDeadline > 0 && now > StatusController.viewerCountDeadline) {
			StatusController.updateCountdown(now);
		}
		// A change is announced while GPS is active, or after more than 5 poor-accuracy readings.
		if (StatusController.gpsActive || StatusController.poorAccuracyCount > 5) {
			StatusController.notifyStatusChanged();
		}
	}
	
	public static void setGpsStatus(GpsStatus gpsStatus) {
		GpsStatusView.gpsStatus = gpsStatus;
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        background.setBounds(0, 0, measuredWidth, measuredHeight);
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int measurement = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.EXACTLY) {
            // Only an UNSPECIFIED mode uses the preferred width of 100 plus padding.
            int preferred = getPaddingLeft() + 100 + getPaddingRight();
            // AT_MOST keeps the given size
            if (specMode != MeasureSpec.AT_MOST) {
                measurement = preferred;
            }
        }
        return measurement;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int measurement = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.EXACTLY) {
            int preferred = getPaddingTop() + 100 + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                // Height under AT_MOST takes the smaller of 100 plus padding and the limit.
                measurement = Math.min(preferred, measurement);
            } else {
                measurement = preferred;
            }
        }
        return measurement;
    }

	public static void setStatusText(String text, int highlightStartIndex) {
		statusText = text;
		highlightIndex = highlightStartIndex;
	}

	public static void setGpsState(boolean stateEnabled) {
		gpsEnabled = stateEnabled;
	}

	public static boolean getGpsState() {
		return gpsEnabled;
	}

	public void startUpdates() {
		// Runs the task once right away; further calls do nothing until stopUpdates clears it.
		if (updateTask == null) {
			updateTask = new GpsStatusUpdateRunnable(this);
			updateTask.run();
		}
	}

	public void stopUpdates() {
		if (updateTask != null) {
			this.removeCallbacks(updateTask);
			updateTask = null;
		}
	}
}
