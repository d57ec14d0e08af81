/*
 * Map overlay that keeps one marker item per tracked user in items. On each draw it gives frame
 * settings to state.refresher, queues region rectangles, accuracy circles, tracks, the selected
 * user's detail label and the tapped-point bubble, and then paints the refresher's layers around
 * the superclass draw. Touches go first to a GestureDetector, whose callbacks select markers, open
 * a friend's context menu or the nearest-point bubble, cancel auto-follow, or start private-region
 * recording. Events it leaves unhandled drive the region drag. OverlayState holds what draw and
 * touch handlers share. Changes to items are followed by d(), and touch changes by markDirty, f()
 * and invalidate, so the next frame rebuilds.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Map overlay for friends' markers, tracks, accuracy circles, region rectangles and info bubbles.
 * It also handles touches. items keeps ownItem, when set, at index 0.
 */
public class MapsforgeMapOverlay extends org.a.a.a.c.a_2 implements GestureDetector.OnGestureListener
{
    /**
     * Created in the constructor with this overlay as its listener. The touch handler
     * a(MotionEvent, ...) gives every event to it first.
     */
    GestureDetector gestureDetector = null;
    /**
     * Supplies projection, size, context, task posting and invalidation for both drawing and touch
     * handling.
     */
    org.a.a.a.g mapView;
    /**
     * Replaced as a whole by setItems; updateMyLocation edits it in place.
     */
    public LinkedList<AltMarkerItem> items = new LinkedList<AltMarkerItem>();
    /**
     * The current user's marker, built by updateMyLocation. It stays null until the first location
     * arrives, and setItems puts it back in front of each new list.
     */
    public AltMarkerItem ownItem;

    /**
     * Holds selection, auto-follow, region-drag and paint settings, which the draw pass reads and
     * the touch handlers write.
     */
    public OverlayState state;
    
    /**
     * Pixels per dp. For example, 4 dp at density 2 gives 8 px.
     */
    private float density;

	/**
	 * The index must lie between 0 and a() minus 1, because LinkedList.get throws outside that
	 * range.
	 */
	@Override
	protected org.a.a.a.c.e b(int index) 
	{
		return itemAt(index);
	}

	/**
	 * LinkedList.get walks the list from the nearer end, so each indexed call costs time in
	 * proportion to the list length.
	 */
	protected AltMarkerItem itemAt(int i) 
    {
        return items.get(i);
    }
       
	/**
	 * Reads the current list each time, so the count follows setItems replacing items.
	 */
	@Override
	public int a()
	{
	    return items.size();
	}
    
    /**
     * Density is read once here, so a later density change is not picked up. d() runs last, after
     * mapView, state and the detector are set.
     */
    public MapsforgeMapOverlay(org.a.a.a.g mapView, OverlayState state)
    {
        // state.markerDrawable is also the fallback in findItemAt for items without their own
        // drawable.
        super(state.markerDrawable);
        
        this.mapView = mapView;
        this.state = state;
        
        // onSingleTapUp, onScroll and onLongPress run only through this detector.
        gestureDetector = new GestureDetector(mapView.getContext(), this);
        
	    density = mapView.getResources().getDisplayMetrics().density;

        d();
    }
	
    /**
     * Runs for every frame with the canvas, drawing origin, projection and zoom. All shapes and
     * text are queued in state.refresher first, and the three draw calls at the end paint them.
     * Any exception drops the whole frame.
     */
    @Override
    protected void a(Canvas c, Point drawPosition, org.a.a.a.o projection, byte zoomLevel) 
    {
    	try
    	{
    	    // The ids follow the order of items and go to beginFrame together with the display
    	    // settings.
    	    long[] userIds = new long[items.size()];
            // i fills userIds in the same iteration order as items.
            int i=0;
            for (AltMarkerItem item : items)
            {
                // Every item needs style.track set, or this throws and the catch below drops the
                // frame.
                userIds[i++] = item.style.track.userId;
            }

    	    // Uses -1 when there is no selection or the selection has no track.
    	    long selectedId = (state.selected != null && state.selected.track != null) ? state.selected.track.userId : -1;
    		// redraw gates the region rectangles, the tap bubble and the recording overlay below.
    		// Markers, tracks and labels are added on every pass.
    		boolean redraw = state.refresher.beginFrame(this, drawPosition, c.getClipBounds(), zoomLevel, Configuration2.displayFriendTracks, Configuration2.displayOwnTrack, Configuration2.displayAccuracyCircles, userIds, selectedId, SystemClock.elapsedRealtime());
    		
    		if (redraw && !state.editingBounds)
        	{
    			// Saved regions are shown only while no region is being edited and only when
    			// Configuration2 reports that some exist.
    			if (Configuration2.hasPrivateRegions)
    			{
    				for (GeoBounds bounds : Configuration2.getPrivateRegions())
    				{
    					Point p1 = new Point();
    					// Corners are passed as E6 integers, the same scaling the edit-mode
    					// rectangle below builds by multiplying degrees by 1E6.
    					projection.a(new org.a.b.b_2(bounds.getSwLatE6(), bounds.getSwLonE6()), p1);
    					
    					Point p2 = new Point();
    					projection.a(new org.a.b.b_2(bounds.getNeLatE6(), bounds.getNeLonE6()), p2);
    					
    					// Used as both corner radii of the region rectangle. The cast truncates,
    					// so density 1.5 gives 6 px.
    					int padding = (int)(4 * density);
    					
    					// An inverse bounds entry is labelled "Public region" in green. Any other
    					// entry is "Private region" in red.
    					boolean inverse = bounds.isInverse();
    					
                        // p1 is the south-west corner and p2 the north-east one. Screen y grows
                        // downward, so p2.y is the top and p1.y the bottom.
                        state.refresher.addRoundRect(false, null, new RectF(p1.x, p2.y, p2.x, p1.y), padding, padding, inverse, state.redFillPaint);
                        
                        Rect textBounds = new Rect();
                        String text = inverse ? "Public region" : "Private region";
                        state.redTextPaint.getTextBounds(text, 0, text.length(), textBounds);
                        
                        // The label is added only if the region exceeds the text by more than 20
                        // px in both directions. It sits 10 px inside the top-left corner.
                        if ((p1.y - p2.y) > (textBounds.height() + 20) && (p2.x - p1.x) > (textBounds.width() + 20))
                        {
                        	state.refresher.addLabel(text, p1.x + 10, p2.y + 10 + textBounds.height(), inverse ? state.greenTextPaint : state.redTextPaint, true);
                        }
    				}            	
                }
            }

    		// Every item is visited, including hidden ones, because the selected-label block
    		// further down also runs for items the refresher reports as not visible.
    		for (AltMarkerItem item : items)
        	{
    			// The refresher's answer for this track decides whether follow checks, circles and
    			// tracks run for this item.
    			boolean isVisible = state.refresher.updateUser(item.style.track);
    			    			
    			if (isVisible)
    			{
    				// Can be null for a user without points. The circle branch checks for that,
    				// and the track branches do not use it.
    				TrackPoint trackpoint = item.style.track.lastPoint;
    	 
    				//check if auto-center is enabled and center if needed
                    if (state.followLabel != null && state.followLabel.equals(item.style.track.username) && !state.locked && item.style.track.lastPoint != null)
                    {
                    	Point itemPixels = new Point();
                        // The view's own projection is used here, so the pixel can be compared
                        // with the view's width and height.
                        mapView.getProjection().a(item.style.track.lastPoint.location, itemPixels);
                        
                        // Recentering starts only when the followed marker leaves the area inset
                        // by followMargin from every edge. locked is set before posting, so later
                        // frames do not post again until ResetPendingTask clears it.
                        if (itemPixels.x < state.followMargin || itemPixels.y < state.followMargin || itemPixels.x > (mapView.getWidth() - state.followMargin) || itemPixels.y > (mapView.getHeight() - state.followMargin))
                        {
	                    	state.locked = true;
	                    	mapView.post(new FriendSelectTask(this, item));
                        }
                    }
                    
                    // Only a positive accuracy draws a circle. Zero or negative values are
                    // skipped.
                    if (Configuration2.displayAccuracyCircles && trackpoint != null && trackpoint.accuracy > 0f)
                    {
                        Point center = new Point();
                        projection.a(trackpoint.location, center);
                        
                        // Circles are skipped when the radius comes out as 0 or less.
                        float radius = projection.a((float)trackpoint.accuracy, zoomLevel);
                        
                        if (radius > 0)
                        {
                            // The sent flag chooses the paints: sent points use the circle paints,
                            // and unsent points use the green ones. The fill is queued before the
                            // stroke.
                            state.refresher.addCircle(false, item.style.track, center.x, center.y, radius, trackpoint.sent ? Configuration2.circleFillPaint : Configuration2.greenCircleFillPaint);
                            state.refresher.addCircle(false, item.style.track, center.x, center.y, radius, trackpoint.sent ? Configuration2.circleStrokePaint : Configuration2.greenCircleStrokePaint);
                        }
                    }
                    
                    // Friends' tracks come from track.trackPoints and need at least two points. The
                    // own track always comes from state.currentTrack.
                    if (Configuration2.displayFriendTracks && item != this.ownItem)
                    {
                    	TrackPointList friendTrack = item.style.track.trackPoints;
                    	
                    	if (friendTrack.size() > 1)
                    		drawTrack(item.style.track, projection, friendTrack, item.style.paint);
                    }
                    
                    // Unlike friends' tracks, the own track has no minimum length here, and it
                    // uses state.strokePaint instead of the item's own paint.
                    if (Configuration2.displayOwnTrack && item == this.ownItem)
                    	drawTrack(state.currentTrack, projection, state.currentTrack.trackPoints, state.strokePaint);	
    			 }
    			
    			// Details are built only for the item whose style is the same object as
    			// state.selected. The comparison is by reference, not by user id.
    			TrackMarker selectedItemData = state.selected;
            	
            	if ((selectedItemData != null) && (selectedItemData == item.style))
	            {
            		// Each of these bad-data cases skips to the next item instead of throwing, so
            		// one broken selection does not cost the frame.
            		if (selectedItemData.track == null)
            		{
            			AppLogger.logMessage("selectedItemData.friendData is null.");
            			continue;
            		}
            		
            		if (selectedItemData.track.lastPoint == null)
            		{
             			// This logs only when the selection is the current user with a positive
             			// id. A friend without points is skipped without logging.
             			if (state.currentTrack != null && state.currentTrack.userId > 0 && selectedItemData.track.userId == state.currentTrack.userId)
             				AppLogger.logMessage("selectedItemData.friendData.lastTrackpoint is null. UserId: " + selectedItemData.track.userId + ", Username: " + selectedItemData.track.username + ", trackpoints size: " + selectedItemData.track.trackPoints.size());
            			continue;
            		}
            		
            		if (selectedItemData.track.lastPoint.location == null)
            		{
            			AppLogger.logMessage("selectedItemData.friendData.lastTrackpoint.geoPointMapsforge is null. UserId: " + selectedItemData.track.userId + ", Username: " + selectedItemData.track.username);
            			continue;
            		}
            		
            		// A hidden selected item still gets its label while the refresher holds
            		// nothing else.
            		if (!isVisible && !state.refresher.isEmpty())
            			continue;
            		
            		Point p = new Point();
            		// The bubble's top-left corner is the marker's pixel position for the current
            		// projection.
            		projection.a(selectedItemData.track.lastPoint.location, p);
            		
            		TrackedUser f = selectedItemData.track;
            		
            		int labelWidth = 0;
    	            int labelHeight = 0;
    	            
	            	List<String> labels = new ArrayList<String>();
	            	            	
	            	// The first row always exists, so labels has at least one entry and span below
	            	// becomes non-negative.
	            	labels.add("Username: " + f.nickname);
	        	            	
	        		TrackPoint trackpoint = f.lastPoint;
	        		        			
	            	if (trackpoint != null)
	            	{
            			// Milliseconds since f.lastPointReceivedAt, divided down to whole seconds. For
            			// example, 90500 ms adds 90.
            			long ageSeconds = (SystemClock.elapsedRealtime() - f.lastPointReceivedAt) / 1000;
	                    // Adding the elapsed seconds to clientTime makes the shown value keep
	                    // growing between updates. For example, clientTime 30 plus 90 elapsed
	                    // seconds gives 120 for formatAge.
	                    long latestTime = ageSeconds + trackpoint.clientTime;
	        			
	                    labels.add("Time: " + MapOverlayController.formatAge(latestTime, false));
		
	            		// Latitude and longitude are both formatted with the shared coordFormat.
	            		labels.add("Position: " + state.coordFormat.format(trackpoint.latitude) + ", " + state.coordFormat.format(trackpoint.longitude));
		            	
		            	// Altitudes of zero or below are never shown, because Double.MIN_VALUE is
		            	// the smallest positive double.
		            	if (trackpoint.altitude > Double.MIN_VALUE)
	                    {
							if (Configuration2.unit == DistanceUnit.Imperial)
		                    {
								 // 3.28083 feet per metre, so 100 m shows as 328 ft.
								 int rounded = (int)Math.round(trackpoint.altitude * 3.28083);
								 labels.add("Altitude: " + rounded + " ft");
		                    }
		                    else
		                    {
		                    	int rounded = (int)Math.round(trackpoint.altitude);
		                    	labels.add("Altitude: " + rounded + " m");
		                    }
	                    }	
		            	
	            		// findForAccuracy may return null, and then no Accuracy row is added.
	            		if (trackpoint.accuracy > 0)
	                    {
		                	AccuracyLevel accuracy = AccuracyLevel.findForAccuracy((float)trackpoint.accuracy);
		                	
		            		if (accuracy != null)
		            			labels.add("Accuracy: " + accuracy.getLabel().toLowerCase());
	                    }
	                    
	                    // A speed of -1 or lower is treated as unknown and produces no Speed row.
	                    if (trackpoint.speed > (-1))
	                    {
		                    String speedString = null;
		                    	                    
		            		if (Configuration2.unit == DistanceUnit.Metric)
		                    {
		                    	// From m/s. For example, 10 m/s gives 36 km/h here and 22 mph
		                    	// below.
		                    	int rounded = (int)Math.round(trackpoint.speed * 3.6); //round results of division
		                    	speedString = rounded + " km/h";
		                    }
		                    else
		                    {
		                    	int rounded = (int)Math.round(trackpoint.speed * 2.2369); //round results of division
		                    	speedString = rounded + " mph";
		                    }
		            		
		            		// A negative bearing adds no suffix. Bearing 90.4, for example,
		            		// appends " (90° ", then compassDirection's text, then ")".
		            		if (trackpoint.bearing >= 0)
		                    	speedString += " (" + Math.round(trackpoint.bearing) + "° " + StatusController.compassDirection(trackpoint.bearing) + ")";
		            		
		            		labels.add("Speed: " + speedString);
	                    }
	            	}
	            	
	            	// When present, the status row is placed after every text row. It therefore
	            	// never equals a row index inside the loop and is drawn by the check after it.
	            	int statusRow = f.batteryLevel > -1 ? labels.size() : -1;
	            	
	            	float span = -1;
	            	
	            	for (String line : labels)
	            	{
		                Rect bounds = new Rect();
		                state.textPaint.getTextBounds(line, 0, line.length(), bounds);
		                
		                labelHeight = Math.max(labelHeight, bounds.height());
		                labelWidth = Math.max(labelWidth, bounds.width());
		                
		                // span becomes the height of the first line only and serves as the y
		                // offset of the first row.
		                span = span < 0 ? bounds.height() : span;
	            	}
	            	
	                // The status icon is square and takes the tallest line height before padding
	                // is added.
	                int statusIconHeight = labelHeight;
		                int statusIconWidth = labelHeight;
	                	                
	                // Integer padding of a quarter. For example, 16 becomes 20.
	                labelHeight += labelHeight / 4; //add some additional padding.
	                
	                // The box height is the padded row height times the number of text rows. For
	                // example, 5 rows of 20 px give 100 px.
	                float heightBelow = labels.size() * labelHeight;
	                
	                // Reserves one extra row for the status line.
	                if (statusRow >= 0)
	                	heightBelow += labelHeight;
	                
	                float markerX = p.x;
	                float markerY = p.y;
	                
	                // A fixed 4 px gap, not scaled by density, used on both sides of the status
	                // icon.
	                int textMargin = 4;
	                	                
	                // Uses the same batteryLevel test as statusRow, so the box widens exactly when
	                // a status row is reserved.
	                if (f.batteryLevel > -1)
	                {
	                	Rect rect1 = new Rect();
		                Rect rect2 = new Rect();
		                
	                	// Both strings come from OsmMapOverlay's static helpers. They are measured
	                	// here only to size the box.
	                	String batteryText = OsmMapOverlay.batteryText(f);
	                	String elapsedText = OsmMapOverlay.statusText(f);
	                	state.textPaint.getTextBounds(batteryText, 0, batteryText.length(), rect1);
	                	state.textPaint.getTextBounds(elapsedText, 0, elapsedText.length(), rect2);
	                	
	                	// The status row is laid out as battery text, margin, icon, margin,
	                	// elapsed text. For example, 50+4+16+4+30 = 104 px.
	                	labelWidth = Math.max(labelWidth, rect1.width() + textMargin + statusIconWidth + textMargin + rect2.width());
	                }
		                
	                // The arrow ends a fifth of the icon height below the baseline: 3.2 px for a 16 px icon.
	                float arrowDrop = statusIconHeight * 0.2f;
	                
	                // 6 px in fixed pixels, not scaled by density.
	                labelWidth += 6; //Add some padding on the right/left
	                	                
	                // The label box starts at the marker position and extends right and down.
	                state.refresher.addRoundRect(true, f, new RectF(markerX, markerY, markerX + labelWidth, markerY + heightBelow), (int)(4 * density), (int)(4 * density), state.accentPaint);

	                int row = 0;
	                for (String s : labels)
	                {
		                if (row == statusRow)
		                {
		                	OsmMapOverlay.drawLabel(state, f, markerX, markerY + span, labelHeight, textMargin, textMargin, statusIconWidth, statusIconHeight, arrowDrop);
		                
		                	span += labelHeight;
		                }
	                	
	        	    	// The baseline sits at markerY plus span. The first row is one first-line
	        	    	// height below the box top, and each later row is one padded labelHeight
	        	    	// lower.
	        	    	state.refresher.addText(true, f, s, markerX + 0, markerY + span, state.textPaint);
	        	    	
	        	    	span += labelHeight;
		                
	        	    	row++;
	                }
	                
	                // Reached whenever a status row exists, because statusRow is then
	                // labels.size().
	                if (statusRow >= labels.size())
	                {
	                	OsmMapOverlay.drawLabel(state, f, markerX, markerY + span, labelHeight, textMargin, textMargin, statusIconWidth, statusIconHeight, arrowDrop);
	                	
	                	span += labelHeight;
	                }
        		}
        	}
    		
    		// The tapped-point bubble is queued only on frames where the refresher asked for a
    		// redraw.
    		if (redraw && state.pickedPoint != null)
            {
            	drawCallout(projection);
            }
    		
	    	if (redraw && state.editingBounds)
        	{    		
	    		// tapActive is set by onLongPress and cleared by the ACTION_UP branch of the touch
	    		// handler.
	    		if (state.tapActive)
	    		{
	    			Rect rect = new Rect();
	                
	                // Only used to measure the text. Its height puts the banner just inside the
	                // top edge.
	                String recordingText = "Recording private region";
		                state.textPaint.getTextBounds(recordingText, 0, recordingText.length(), rect);
		                
	    			// The banner starts at the view's left edge. Its y is the text height measured
	    			// with textPaint.
	    			state.refresher.addLabel("Recording private region", 0, rect.height(), state.labelPaint, false);
	    		}
                
	    		// Double.MIN_VALUE marks the rectangle as unset. It is drawn only after a drag has
	    		// set both corners.
	    		if (state.boundsLat2 != Double.MIN_VALUE)
				{
	    			Point p1 = new Point();
	    			// Degrees become E6 integers by truncation. For example, 52.1234567 becomes
	    			// 52123456.
	    			projection.a(new org.a.b.b_2((int)(state.boundsLat1 * 1E6), (int)(state.boundsLon1 * 1E6)), p1);
	    			
	    			Point p2 = new Point();
	    			projection.a(new org.a.b.b_2((int)(state.boundsLat2 * 1E6), (int)(state.boundsLon2 * 1E6)), p2);
	    			
	    			int padding = (int)(4 * density);
	    			
	                // boundsInverse goes through the same inverse flag the saved regions use, so
	                // an inverse rectangle is drawn the same way while it is edited.
	                state.refresher.addRoundRect(false, null, new RectF(p1.x, p2.y, p2.x, p1.y), padding, padding, state.boundsInverse, state.redOverlayPaint);
				}
        	}
    		
    		// The refresher's layer 0 draw runs before super.a and layer 1 after it. Reordering
    		// these calls changes what super.a paints over and under.
    		state.refresher.draw(c, 0, false);
    		
    		super.a(c, drawPosition, projection, zoomLevel);
    		
    		state.refresher.draw(c, 1, false);
    		state.refresher.draw(c, 0, true);	
    	}
    	catch (Exception ex)
    	{
    		// Any failure while drawing is logged, and that frame is dropped instead of being
    		// rethrown.
    		AppLogger.logError("Exception MapOverlayMapsforge.onDraw",ex);
    	}
    }
    
    /**
     * On success, locked stays true until ResetPendingTask runs 3 s later, which stops repeated
     * recentering. Without a location it is released at once so a later frame can retry.
     */
    public boolean focusOnFriend(TrackedUser f) //This method is called from the UI thread...
    {    	
    	// Stays null when the friend has no last point, which leads to the else branch below.
    	org.a.b.b_2 geoPoint = null;
    			
		if (f.lastPoint != null)
			geoPoint = f.lastPoint.location;
    	
    	if (geoPoint != null)
    	{
            mapView.getController().a(geoPoint);
        	
        	// Scheduled only when a point exists. The else branch unlocks at once instead.
        	mapView.postDelayed(new ResetPendingTask(this), 3 * 1000);
    	}
    	else
    	{
    		state.locked = false;
    	}
    	
    	// Tells the caller whether locked will be released later by ResetPendingTask or was
    	// already released here.
    	return geoPoint != null;
    }
    
    /**
     * Splits the track into separate paths wherever two consecutive server times are more than
     * maxTrackGapMs apart. With an interval of 60000, points at 1000000, 1030000 and
     * 1200000 give two paths.
     */
    private void drawTrack(TrackedUser friendData, org.a.a.a.o projection, TrackPointList trackPoints, Paint paint)
    {	
    	Iterator<TrackPoint> iterator = trackPoints.iterator();
    	
    	// One Point is reused for every projected point. moveTo and lineTo copy its x and y when
    	// called.
    	Point pixel = new Point();
		Path friendPath = null;
		
		// At -1, the first point starts a path only when its serverTime is at least the interval.
		// Otherwise, points are skipped until a gap opens one.
		long lastTimestamp = -1;
		
		while (iterator.hasNext())
      	{			 
    		TrackPoint trackpoint = iterator.next();

        	projection.a(trackpoint.location, pixel);
        	        	
        	// Each point is compared with the previous point, not with the path start, so a slow
        	// steady track stays a single path while every step is within maxTrackGapMs.
        	if ((trackpoint.serverTime - lastTimestamp) > Configuration2.maxTrackGapMs)
        	{
        		// The finished path is queued before a new Path replaces it.
        		if (friendPath != null)
    				state.refresher.addPath(false, friendData, friendPath, paint);

        		friendPath = new Path();

        		projection.a(trackpoint.location, pixel);
            	friendPath.moveTo(pixel.x, pixel.y);
        	}
        	
        	// A newly started path also gets a zero-length line to its first point.
        	if (friendPath != null)
        		friendPath.lineTo(pixel.x, pixel.y);
        	
           	// Updated for every point, including points skipped before any path has started.
           	lastTimestamp = trackpoint.serverTime;
        }
		
		// The last open path is queued after the loop, since only a gap queues paths inside it.
		if (friendPath != null)
			state.refresher.addPath(false, friendData, friendPath, paint);
	    }
    
	/**
	 * Touch entry point. Only when the gesture detector returns false does this drive the region
	 * drag while tapActive is set, or otherwise show the transparent panel and track moves. A drag
	 * move returns true, and every other case returns the detector's result.
	 */
	public boolean a(MotionEvent event, org.a.a.a.g mapView)
	{
		boolean eventHandled = gestureDetector.onTouchEvent(event);
		
		if (!eventHandled)
		{
			// While recording, only ACTION_UP and ACTION_MOVE change state. Other actions fall
			// through and return the detector's result.
			if (state.tapActive)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Lifting the finger ends recording once a rectangle has been dragged. Without
					// one, recording continues unless the long press cleared an earlier rectangle.
					state.tapActive = state.boundsLat1 == Double.MIN_VALUE && !state.pressed;
					
					state.refresher.markDirty();
            		f();
                	mapView.invalidate();
				}
				else if (state.tapActive && event.getAction() == MotionEvent.ACTION_MOVE)
                {
					// lastTouch is the event onLongPress stored, so the rectangle spans from the
					// long-press point to the current finger position.
					MotionEvent lastEvent = state.lastTouch;
					
					// The south-west corner uses the smaller x and larger y of the two touches.
					// The north-east corner uses the larger x and smaller y, since screen y grows
					// downward.
					org.a.b.b_2 p1 = mapView.getProjection().a((int)(lastEvent.getX() < event.getX() ? lastEvent.getX() : event.getX()), (int)(lastEvent.getY() > event.getY() ? lastEvent.getY() : event.getY())); //SW
                	org.a.b.b_2 p2 = mapView.getProjection().a((int)(lastEvent.getX() >= event.getX() ? lastEvent.getX() : event.getX()), (int)(lastEvent.getY() <= event.getY() ? lastEvent.getY() : event.getY())); //NE

                	state.boundsLon1 = p1.b();
                	state.boundsLat1 = p1.a();
                	
                	state.boundsLon2 = p2.b();
                	state.boundsLat2 = p2.a();
                	
                	// Each drag move marks the refresher dirty, so the next frame rebuilds the
                	// rectangle from the new corners.
                	state.refresher.markDirty();
            		f();
                	mapView.invalidate();
                	
                	return true;
                }
			}
			else
			{
				// Every unhandled touch outside recording calls showTransparentPanel, whatever its
				// action.
				state.eventListener.showTransparentPanel();
				
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					// frameCount grows only for moves carrying more than one historical sample in
					// which both X and Y changed.
					int count = event.getHistorySize();
		            
		            if (count > 1 && event.getX() != state.lastX && event.getY() != state.lastY)
		            	state.frameCount++;

		            // Updated on every move, counted or not. onScroll resets them to -1 after a
		            // long drag.
		            state.lastX = event.getX();
		            state.lastY = event.getY();
				}
			}
		}
		
		return eventHandled;
	}
    
    //Used to replace the friend data of all items at once
    public void setItems(LinkedList<AltMarkerItem> newList)
    {
        // Modifies the caller's list by putting ownItem at index 0.
        if (ownItem != null)
        	newList.add(0, ownItem);
        
        // Moves the selection onto the new item with the same userId so the shown details refer to
        // current data.
        if (state.selected != null)
        {
        	// The match is by userId. If no new item matches, state.selected is left unchanged.
        	for (AltMarkerItem item : newList)
        	{
        		if (item.style.track.userId == state.selected.track.userId)
        		{
        			state.showDetails(item.style);
        			break;
        		}
        	}
        }
           
        // items is replaced only after the selection moves, and the draw pass uses whichever list
        // items refers to when it runs.
        items = newList;
        
        d();
    }
    
    /**
     * Kept in state.pinDrawable, so later updateMyLocation calls reuse it. It is also applied at
     * once to the current own item, if one exists.
     */
    public void setMyLocationIcon(Drawable drawable)
    {
    	state.pinDrawable = drawable;
    	
        if (ownItem != null)
       		ownItem.a(drawable);
    }
    
    public void updateMyLocation(TrackPoint loc)
    {
        // Drops the old own item only when it is first and belongs to the current user. The new
        // one is put back at index 0.
        if (items.size() > 0 && items.getFirst().style.track.username.equals(state.currentTrack.username))
        	items.removeFirst();
        
        // A new TrackMarker wraps state.currentTrack on every update. The previous own style
        // object is dropped, and the reference-based selection moves to the new one below.
        TrackMarker myItem = new TrackMarker(state.currentTrack, state.strokePaint);
        
        // Sets state.pendingSelection to the new own marker on every location update.
        state.pendingSelection = myItem;
        
        ownItem = new AltMarkerItem(loc.location,"","", myItem);
        
        if (state.pinDrawable != null)
        	ownItem.a(state.pinDrawable);
        
        //'my location' has just changed. Update selected friendData if current user was selected 
        if (state.selected != null && state.selected.track.username.equals(ownItem.style.track.username))
        	state.showDetails(ownItem.style);
        
        items.add(0, ownItem);
        // Called after the new own item is inserted, the same as after setItems.
        d();
    }
    
	/**
	 * Draws the tapped track point's bubble above the point and 30 dp to the left of it, with a
	 * pointer down to it, all in refresher layer 1.
	 */
	private void drawCallout(org.a.a.a.o projection) 
	{
		// Both values are set together by onLongPress. onSingleTapUp clears only pickedPoint, and
		// the draw pass calls this only when pickedPoint is non-null.
		TrackPoint point = state.pickedPoint;
		
		TrackedUser f = state.pickedTrack;
    	
    	Point gp = new Point();
		projection.a(point.location, gp);
		
        float max = 0.0f;
        List<String> labels = new ArrayList<String>();
        
    	labels.add("Username: " + f.nickname);

		if (point != null)
        {
        	// Unlike the marker label's age, this shows the point's absolute server time.
        	labels.add("Time: " + DateFormat.format("yyyy-MM-dd kk:mm:ss", point.serverTime).toString());

        	labels.add("Position: " + state.coordFormat.format(point.latitude) + ", " + state.coordFormat.format(point.longitude));
        	
        	// Altitude, accuracy and speed rows follow the same rules and conversions as the
        	// marker label in the draw pass.
        	if (point.altitude > Double.MIN_VALUE)
            {
				if (Configuration2.unit == DistanceUnit.Imperial)
                {
                    int rounded = (int)Math.round(point.altitude * 3.28083);
                    labels.add("Altitude: " + rounded + " ft");
                }
                else
                { 
                	int rounded = (int)Math.round(point.altitude);
                	labels.add("Altitude: " + rounded + " m");
                }
            }		
        	
    		if (point.accuracy > 0)
            {
            	AccuracyLevel accuracy = AccuracyLevel.findForAccuracy((float)point.accuracy);
            	
        		if (accuracy != null)
        			labels.add("Accuracy: " + accuracy.getLabel().toLowerCase());
            }
    		
        	if (point.speed > -1)
            {
        		String speedString = null;
            	                	
        		if (Configuration2.unit == DistanceUnit.Metric)
                {
                	int rounded = (int)Math.round(point.speed * 3.6);
                	speedString = rounded + " km/h";
                }
                else
                {
                	int rounded = (int)Math.round(point.speed * 2.2369);
                	speedString = rounded + " mph";
                }
        		
        		if (point.bearing >= 0)
        			speedString += " (" + Math.round(point.bearing) + "° " + StatusController.compassDirection(point.bearing) + ")";
        		
        		labels.add("Speed: " + speedString);
            }	
        }
    	
        float textY = -1.0f; //Height of the first line
        // Here span holds the widest line, which becomes the bubble width with no side padding,
        // unlike the marker label's extra 6 px.
        float span = 0f;
        
        for (String line : labels)
         {            	    	 
             Rect bounds = new Rect();
             state.textPaint.getTextBounds(line, 0, line.length(), bounds);
             
             max = Math.max(max, bounds.height());
             span = Math.max(span, bounds.width());
             
             textY = textY < 0 ? bounds.height() : textY;
         }
        
        // Integer-free padding of a quarter. For example, 16 becomes 20.
        max += max / 4; //add some space
        
        // The bubble height is the padded row height times the number of rows.
        float background = labels.size() * max;
        
        // Both offsets scale with density: at density 2 the bubble sits 60 px left of the point
        // and its bottom 48 px above it.
        float xoffset = 30 * density;
        float yoffset = 24 * density;
        
    	//Draw background
        Paint backgroundPaint = state.whitePaint;

        float edge = (float)(state.gridPaint.getStrokeWidth() / 2.0f + 0.1); //Width of a marker's edge, including a small margin to the pivot point
         
        float x1 = gp.x - xoffset;
        // Places the bubble above the point so its bottom sits yoffset above it.
        float y1 = gp.y - yoffset - background;
        
        // The fill and the outline share the same bounds and radius. whitePaint is queued first
        // and gridPaint second.
        state.refresher.addRoundRectOnLayer(1, false, false, f, new RectF(x1, y1, x1 + span, y1 + background), (int)(4 * density), (int)(4 * density), backgroundPaint);
        state.refresher.addRoundRectOnLayer(1, false, false, f, new RectF(x1, y1, x1 + span, y1 + background), (int)(4 * density), (int)(4 * density), state.gridPaint);
        
        //Draw the pointer
        Path fillPath = new Path();

        // The pointer spans a third of xoffset on each side. For example, at density 2 that is 20
        // px, with its tip edge px above the point.
        fillPath.moveTo(gp.x - xoffset / 3.0f, gp.y - yoffset - edge);
        fillPath.lineTo(gp.x, gp.y - edge);
        fillPath.lineTo(gp.x + xoffset / 3.0f, gp.y - yoffset - edge);

        // A separate copy is made, so the fill and the stroke are queued as distinct Path objects.
        Path strokePath = new Path(fillPath); //copy the fill path        
        
        //Draw content
        state.refresher.addPathOnLayer(1, false, false, f, fillPath, backgroundPaint);
        state.refresher.addPathOnLayer(1, false, false, f, strokePath, state.gridPaint);

        //Draw pin for the pivot point
        state.refresher.addCircleOnLayer(1, false, false, f, gp.x, gp.y, density, state.textPaint);
        
        for (String s : labels)
        {
        	// Rows start textY below the bubble top and move down by the padded height max.
        	state.refresher.addTextOnLayer(1, false, false, f, s, x1 + 0, y1 + textY, state.textPaint);
        	
            textY += max;
        }
	}

	/**
	 * Like the other callbacks here, this returns false, so it gives the detector no reason to
	 * report the event as handled, and the touch handler's own branches still run.
	 */
	@Override
	public boolean onDown(MotionEvent e){return false;}
	
	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
        // Tapping the selected marker again clears the selection. Tapping empty map dismisses the
        // bubble.
        TrackMarker selected = findItemAt(e);
        
        if (selected != null) 
        {        	
        	// The selection changes through state.showDetails, which receives the tapped marker or
        	// null.
        	if (state.selected != selected)
        		state.showDetails(selected);
        	else        	
        		state.showDetails(null);
        	
        	f();
        	mapView.invalidate();
        }
        else if (state.pickedPoint != null)
        {
        	// The bubble is dismissed only when the tap misses every marker.
        	state.pickedPoint = null;
                	
        	state.refresher.markDirty();
    		f();
            mapView.invalidate();
        }
        
        return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Squared distances are compared, so no square root is needed. At density 2, the threshold
		// is a drag of 200 px (40000 squared).
		double distance = Math.pow(e2.getX() - e1.getX(), 2) + Math.pow(e2.getY() - e1.getY(), 2);
		
		if (distance > Math.pow(100 * density, 2))
		{
			// The toast appears only if auto-follow was active. The reset below happens on every
			// long drag.
			if (state.followLabel != null)
				Toast.makeText(mapView.getContext(), "Auto-follow mode deactivated.", Toast.LENGTH_SHORT).show();
			
			// Cancels auto-follow after a long scroll and resets the move tracking used in the
			// touch handler.
			state.followLabel = null;
			
			state.frameCount = 0;
			state.lastX = -1;
	        state.lastY = -1;
		}
		
		return false;
	}

	/**
	 * In region-edit mode, a long press clears the rectangle and starts recording. Otherwise it
	 * opens a friend's context menu on a marker, or the bubble for the nearest drawn track point.
	 */
	@Override
	public void onLongPress(MotionEvent e) 
	{
		if (state.editingBounds)
		{
			// Records whether a rectangle existed before the reset. The ACTION_UP branch in the
			// touch handler reads it.
			state.pressed = state.boundsLat1 != Double.MIN_VALUE;
			
			state.boundsLat1 = Double.MIN_VALUE;
			state.boundsLon1 = Double.MIN_VALUE;
			state.boundsLat2 = Double.MIN_VALUE;
			state.boundsLon2 = Double.MIN_VALUE;
			
			// Kept as the fixed corner for the drag rectangle in the touch handler.
			state.lastTouch = e;
        	state.tapActive = true;
        	
        	try
        	{
        		Vibrator v = (Vibrator) mapView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        		// The pattern is an immediate 100 ms buzz, and -1 means no repeat. A vibration
        		// failure does not stop recording from starting.
        		v.vibrate(new long[] { 0, 100 }, -1); //pause, vibrate
        	}
        	catch (Exception ex)
        	{
        	}
        	
        	state.refresher.markDirty();
    		f();
            mapView.invalidate();
		}
		else
		{
			TrackMarker selected = findItemAt(e);
	        
	        if (selected != null) 
	        {
	        	state.eventListener.showFriendContextMenu(mapView, selected.track);
	        }
	        else
	        {
	    		//Locate the nearest point to the pressed touch point and show the bubble
	    		
	    		org.a.b.b_2 eventGeopoint = mapView.getProjection().a((int)e.getX(), (int)e.getY());
	            
	            Point eventPoint = new Point();
	            eventPoint.set((int)e.getX(), (int)e.getY());
	            
	            // NearestFinder gets both the geographic and the pixel position of the press.
	            // consider is fed each eligible track, and trackpoint and friend are then read
	            // from it.
	            NearestFinder finder = new NearestFinder(this, eventGeopoint, eventPoint);
	            
	            for (AltMarkerItem item : items)
	            {
	            	// Searches only the tracks that the draw pass shows, under the same settings
	            	// and size rule.
	            	if (Configuration2.displayFriendTracks && item != ownItem)
	                {
	                	TrackPointList friendTrack = item.style.track.trackPoints;
	                	if (friendTrack.size() > 1)
	                		finder.consider(friendTrack, item.style.track);
	                }
	                
	                if (Configuration2.displayOwnTrack && item == ownItem)
	                	finder.consider(state.currentTrack.trackPoints, state.currentTrack);
	            }
	            
	            if (finder.trackpoint != null)
	            {
	                Point bestPoint = new Point();	                
	                mapView.getProjection().a(finder.trackpoint.location, bestPoint);
	                
	                // For example, with a tolerance of 20, a touch at x 115 beside a point at x
	                // 100 opens the bubble, and one at x 121 does not.
	                int tolerance = OverlayState.touchTolerance;
	                // The bubble opens only if the touch lies within touchTolerance px of the
	                // nearest point on both axes.
	                boolean inMapPoint = !(eventPoint.x < (bestPoint.x - tolerance) || eventPoint.x > (bestPoint.x + tolerance) || eventPoint.y < (bestPoint.y - tolerance) || eventPoint.y > (bestPoint.y + tolerance));
	                
	                if (inMapPoint)
	                {
	                	// Both fields are set together so that drawCallout always has a track to
	                	// go with the point.
	                	state.pickedPoint = finder.trackpoint;
		            	state.pickedTrack = finder.friend;
		            	
		            	state.refresher.markDirty();
		        		f();
		                mapView.invalidate();
	                }
	            }
	        }
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {return false;}

    /**
     * Returns the TrackMarker style of the first item whose hit box contains the touch, or null if
     * none does.
     */
    private TrackMarker findItemAt(MotionEvent event) 
    {
        TrackMarker foundItem = null;
        
        Point position = new Point((int)event.getX(), (int)event.getY());
        
        for (AltMarkerItem item : items)
        {
            Point itemPoint = new Point();
            mapView.getProjection().a(item.b(), itemPoint);
            Drawable d = item.a();
            // Items without their own drawable are hit-tested with state.markerDrawable's size.
            if (d == null) d = state.markerDrawable;

            // perform the hit test in the coordinate syste of the MapView
            Rect bounds = d.getBounds();
            
            // The hit box comes from the drawable bounds relative to the item's point, grown by a
            // 4 px margin. The first match wins, so the own item at index 0 beats any item
            // overlapping it.
            int left = bounds == null ? itemPoint.x - (d.getIntrinsicWidth() / 2) : itemPoint.x + bounds.left;
            int right = bounds == null ? itemPoint.x + (d.getIntrinsicWidth() / 2) : itemPoint.x + bounds.right;
            int top = bounds == null ? itemPoint.y - d.getIntrinsicHeight() : itemPoint.y + bounds.top;
            int bottom = bounds == null ? itemPoint.y : itemPoint.y + bounds.bottom;

            // With this margin, a 32 by 40 drawable without bounds at point (100, 200) is hit for
            // x from 80 to 120 and y from 156 to 204.
            int margin = 4;
            
            left -= margin;
            top -= margin;
            right += margin;
            bottom += margin;
            
            if (position.x >= left && position.x <= right && position.y >= top && position.y <= bottom)
            {
                foundItem = item.style;
                break;
            }
        }
        // Null means empty map, and the gesture callbacks then fall back to bubble or context-menu
        // handling.
        return foundItem;
    }
}
