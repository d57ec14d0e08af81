/*
 * Marker overlay for a MapView that keeps a list of MarkerOverlayItem entries. On each draw it
 * detects a pan or a zoom from two reference points, hands the frame to state.refresher, and
 * queues accuracy circles, trails, tooltips, stored regions and callouts before the layers are
 * painted around the markers. Touches go first to a GestureDetector. A long-press either starts
 * recording a private region or picks a marker or trail point, a single tap toggles a marker's
 * details, and moves the detector does not consume either draw the region or are counted. Every
 * path shares one OverlayState, and populate must follow any change to items.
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

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Map overlay that draws tracked users' markers, trails, accuracy circles, tooltips and private
 * regions. Shapes are queued on state.refresher and painted around the marker layer. It also
 * records a private region drawn with a long-press and drag.
 */
public class GoogleMapOverlay extends ItemizedOverlay implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
	/**
	 * A raw list of MarkerOverlayItem. When myLocationItem is set, setItems and setMyLocation keep
	 * it at index 0.
	 */
	public LinkedList items = new LinkedList();
	/**
	 * Holds the selection, the auto-follow label and lock, the picked point and the
	 * region-recording state used by drawing and touch handling.
	 */
	public OverlayState state;
	
	/**
	 * The own-location marker. It is null until setMyLocation first runs, and setItems and
	 * getItemAt treat it specially.
	 */
	public MarkerOverlayItem myLocationItem;
	/**
	 * The pixel positions of the reference points in the previous frame. Integer.MIN_VALUE means
	 * there is no previous frame to compare with.
	 */
	private int lastTopLeftX = Integer.MIN_VALUE, lastTopLeftY = Integer.MIN_VALUE,
		lastBottomRightX = Integer.MIN_VALUE, lastBottomRightY = Integer.MIN_VALUE;
	/**
	 * Two fixed reference points projected every frame. Only their pixel positions matter:
	 * comparing how both moved tells a pan apart from a zoom.
	 */
	private GeoPoint topLeftGeoPoint = new GeoPoint(48000000, -50000000),
					 bottomRightGeoPoint = new GeoPoint(-78000000, 80000000);
	/**
	 * Created in the constructor with this overlay as the listener for both plain gestures and
	 * double-tap gestures.
	 */
	GestureDetector gestureDetector = null;
	MapView mapView;
	/**
	 * The display density, used to scale corner radii, the callout pointer and the drag threshold
	 * in onScroll.
	 */
	private float density;

	/**
	 * ItemizedOverlay asks for items by index through this method, so the index refers to the
	 * current items list.
	 */
	protected OverlayItem createItem(int i) {
		return getMarkerItem(i);
	}
	
	public GoogleMapOverlay(MapView mapView, OverlayState state) {
		// state.markerDrawable is the default marker for items that have no marker of their own;
		// getItemAt falls back to it as well.
		super(state.markerDrawable);
		
		this.mapView = mapView;
		this.state = state;
		
        // The double-tap listener is registered separately, so onDoubleTap reaches this overlay as
        // well.
        gestureDetector = new GestureDetector(state.eventListener.getContext(), this);
        density = mapView.getResources().getDisplayMetrics().density;
        gestureDetector.setOnDoubleTapListener(this);
        // ItemizedOverlay reads size() and createItem() only after populate(), so it must run
        // whenever items is replaced or changed.
        populate();
	}
	
	protected MarkerOverlayItem getMarkerItem(int i) {
		return (MarkerOverlayItem) items.get(i);
	}

	public int size() {
		return items.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Everything is drawn in the non-shadow pass only; the shadow pass does nothing.
		if(!shadow) {
			Projection projection = mapView.getProjection(); 

			Point topLeft = new Point();
			
			// Both points are projected on every frame, whether or not they are on screen, so
			// their movement can be compared.
			projection.toPixels(topLeftGeoPoint, topLeft);

			Point bottomRight = new Point();
			projection.toPixels(bottomRightGeoPoint, bottomRight); 
			
			// The cached positions are Integer.MIN_VALUE on the first frame and after every zoom
			// change.
			boolean initializing = (lastTopLeftX == Integer.MIN_VALUE);
			// On the first frame, and after a reset, the previous values are MIN_VALUE, so these
			// deltas carry no meaning and initializing decides instead.
			int deltaXTop = topLeft.x - lastTopLeftX;
			int deltaYTop = topLeft.y - lastTopLeftY;
			int deltaXBottom = bottomRight.x - lastBottomRightX;
			int deltaYBottom = bottomRight.y - lastBottomRightY;
			
			// The cache is updated before the check, so the offset of a pan frame is built from
			// this frame's positions.
			lastTopLeftX = topLeft.x;
			lastTopLeftY = topLeft.y;
			lastBottomRightX = bottomRight.x;
			lastBottomRightY = bottomRight.y;
			
			Point offset = null;

			// Equal deltas for both reference points mean a pure pan, so the refresher gets an
			// offset. Example: both move by (+15, -8) pixels. Unequal deltas mean the scale
			// changed: offset stays null and the cache is reset, so the next frame counts as a
			// first frame.
			if(initializing || deltaXTop == deltaXBottom && deltaYTop == deltaYBottom) {
				// The offset is the negated current position of the bottom-right point. For
				// example, it is (-420, -310) when that point projects to (420, 310).
				offset = new Point(-lastBottomRightX, -lastBottomRightY);
			}
			else {
				lastTopLeftX = lastTopLeftY = 
					lastBottomRightX = lastBottomRightY = Integer.MIN_VALUE;
			}
			
			try {
				// Copy user ids to a local array
				long[] userIds = new long[items.size()]; 
				// Every item's track user id goes to the refresher, which compares them with the
				// previous frame.
				int i = 0;
				for (Object item : items) {
		    		MarkerOverlayItem marker = (MarkerOverlayItem) item;
					userIds[i++] = marker.style.track.userId;
				}
				
				// -1 stands for "nothing selected".
				long selectedUserId = -1;
				if(state.selected != null && state.selected.track != null) {
					selectedUserId = state.selected.track.userId;
				}
				
				// The zoom level goes to beginFrame together with the display settings, the user
				// ids, the selection and the current time.
				int zoomLevel = mapView.getZoomLevel();

				// When beginFrame returns false, stored regions, the callout and region recording
				// are not queued for this frame. The per-user loop below still runs.
				boolean drawThisFrame = state.refresher.beginFrame(this, offset, 
						canvas.getClipBounds(), zoomLevel, Configuration2.displayFriendTracks, Configuration2.displayOwnTrack, 
						Configuration2.displayAccuracyCircles, userIds, selectedUserId, SystemClock.elapsedRealtime());
				
				if(drawThisFrame) {
					// Stored regions are queued only when no new region is being recorded.
					if(!state.editingBounds) {
						if(Configuration2.hasPrivateRegions) {
							// Each stored region is projected from its integer microdegree
							// corners.
							for (GeoBounds bufferedItem : Configuration2.getPrivateRegions()) {
								Point sw = new Point();
								
								projection.toPixels(new GeoPoint(bufferedItem.getSwLatE6(), bufferedItem.getSwLonE6()), sw);
	
								Point ne = new Point();
								
								projection.toPixels(new GeoPoint(bufferedItem.getNeLatE6(), bufferedItem.getNeLonE6()), ne);
								
								// The corner radius is 4 dp, which is 8 px at density 2.
								int rad = (int) (4 * density);
								boolean isInverse = bufferedItem.isInverse();

								// The SW corner projects to the lower-left pixel (larger y) and NE
								// to the upper-right, so NE y is the top and SW y is the bottom.
								state.refresher.addRoundRect(false, null, new RectF(sw.x, ne.y, ne.x, sw.y), rad, rad, isInverse, state.redFillPaint);

								Rect bounds = new Rect();
								String text;
								if(isInverse) {
									// An inverse region is labelled "Public region" and its label
									// is drawn with the green text paint below. Any other region
									// is labelled "Private region" in red.
									state.redTextPaint.getTextBounds(text = "Public region", 0, "Public region".length(), bounds);
								}
								else {
									state.redTextPaint.getTextBounds(text = "Private region", 0, "Private region".length(), bounds);
								}

								// The label is drawn only when the region leaves a 10 px margin on
								// every side of the text. The baseline is the text height below
								// the padded top.
								if(sw.y - ne.y > bounds.height() + 20 && 
									ne.x - sw.x > bounds.width() + 20) {
									// Draw message
									int left = sw.x + 10, top = ne.y + 10;
									
									// The label starts 10 px inside the SW x and the NE y, and the
									// text height is added for the baseline. Example: a 30 px tall
									// text with SW x 100 and NE y 50 gives a baseline at (110,
									// 90).
									state.refresher.addLabel(text, left, bounds.height() + top, (isInverse ? state.greenTextPaint : state.redTextPaint), true);
								}
							}
						}
					}
				}
					
				// This loop runs whether or not the frame was accepted. updateUser's result for
				// each item gates that item's circle, trail and follow check.
				for (Object item1 : items) {
		    		MarkerOverlayItem item = (MarkerOverlayItem) item1;

		    		// The result is also reused for the tooltip of the selected user below.
		    		boolean visible = state.refresher.updateUser(item.style.track);
					if(visible) {
						// draw circle and trail
						
						TrackPoint lastTrackpoint = item.style.track.lastPoint;
						
						// If auto-follow mode is enabled...
						String followLabel = state.followLabel;
						// locked stops repeated recenter posts while one is pending or animating.
						// ResetAutoFollowTask clears it after the animation, and centerOnFriend
						// clears it if there is no position.
						if(followLabel != null && followLabel.equals(item.style.track.username) && !state.locked) {
							// A followed user with no last point is never recentered.
							if(item.style.track.lastPoint != null) {
								
								Point drawPosition = new Point();
								 
								mapView.getProjection().toPixels(item.style.track.lastPoint.gmsGeoPoint, drawPosition);

								// Recenter once the followed marker comes within 30 px of any map
								// edge.
								if(drawPosition.x < 30 || drawPosition.y < 30 || 
									drawPosition.x > mapView.getWidth() - 30 || 
									drawPosition.y > mapView.getHeight() - 30) {
									state.locked = true;
									// Posted so that recentering runs after this draw pass rather
									// than during it.
									mapView.post(new FollowFriendTask(this, item));
								}
							}
						}
						
						// Draw accuracy circle if enabled
						if(Configuration2.displayAccuracyCircles && lastTrackpoint != null) {
							// An accuracy of zero or less means that no circle is drawn.
							if(lastTrackpoint.accuracy > 0) {
								Point curPoint1 = new Point();
				
								projection.toPixels(lastTrackpoint.gmsGeoPoint, curPoint1); 

						        // Meters are scaled by the track point's Mercator factor before
						        // conversion, because metersToEquatorPixels assumes the equator.
						        float radius = projection.metersToEquatorPixels(
						        		(float) (lastTrackpoint.accuracy * lastTrackpoint.getMercatorScale()));
								// A zero or negative radius is not queued.
								if(radius > 0) {
									// Fill first, then stroke, so the outline stays on top. The
									// paint pair depends on whether the fix has been sent.
									state.refresher.addCircle(false, item.style.track, curPoint1.x, curPoint1.y, radius, (lastTrackpoint.sent ? Configuration2.circleFillPaint : Configuration2.greenCircleFillPaint));
									state.refresher.addCircle(false, item.style.track, curPoint1.x, curPoint1.y, radius, (lastTrackpoint.sent ? Configuration2.circleStrokePaint : Configuration2.greenCircleStrokePaint));
								}
							}
						}
						
						// Friend trails need at least two points, since a single point makes no
						// line.
						if(Configuration2.displayFriendTracks && item != myLocationItem) {
							TrackPointList trackpoints = item.style.track.trackPoints;
							if(trackpoints.size() > 1) {
								drawTrail(item.style.track, projection, trackpoints, item.style.paint);
							}
						}
						
						// The own-location item draws the current recording track instead of its
						// own track settings.
						if(Configuration2.displayOwnTrack && item == myLocationItem) {
							// The own trail has no size check and always uses the state's stroke
							// paint.
							drawTrail(state.currentTrack, projection, state.currentTrack.trackPoints, state.strokePaint);
						}
					}
					
					// Tooltip work is done only for the item whose marker style is the selected
					// one, compared by reference.
					if(state.selected != null && state.selected == item.style) {
						if(state.selected.track == null) {
							AppLogger.logMessage("selectedItemData.friendData is null.");
							// Only this item's tooltip is skipped; the markers below are still
							// painted.
							continue;
						}
						
						if(state.selected.track.lastPoint == null) {
							if(state.currentTrack != null && state.currentTrack.userId > 0 &&
								state.selected.track.userId == state.currentTrack.userId) {					
								AppLogger.logMessage("selectedItemData.friendData.lastTrackpoint is null." +
										" UserId: " + state.selected.track.userId + ", Username: " + state.selected.track.username + 
										", trackpoints size: " + state.selected.track.trackPoints.size());
							}
							continue;
						}
						
						if(state.selected.track.lastPoint.gmsGeoPoint == null) {
							AppLogger.logMessage("selectedItemData.friendData.lastTrackpoint.geoPointGoogle is null." +
								" UserId: " + state.selected.track.userId + ", Username: " + state.selected.track.username);
							continue;
						}
						
						// A hidden selected user gets no tooltip unless the refresher has nothing
						// queued.
						if(!visible && !state.refresher.isEmpty()) {
							continue;
						}
						
						Point drawPosition = new Point();
						 
						// Translate the GeoPoint to screen pixels
						projection.toPixels(state.selected.track.lastPoint.gmsGeoPoint, drawPosition); 
						
						TrackedUser friendData = state.selected.track;
				        
				        // An offsetY of -1 means it is not set yet; the measuring loop replaces it
				        // with the height of the first line.
				        int tooltipWidth = 0, tooltipHeight = 0;
				        float offsetX = 0, offsetY = -1;

				        List details = new ArrayList();
				        
				        details.add("Username: " + friendData.nickname);
						
				        if(friendData.lastPoint != null) {	
					        long diff = SystemClock.elapsedRealtime() - friendData.lastPointReceivedAt;
					        
					        // Adds the time elapsed since lastPointReceivedAt, in seconds. Example: 90000 ms
					        // elapsed adds 90 to clientTime.
					        details.add("Time: " + MapOverlayController.formatAge(friendData.lastPoint.clientTime + diff / 1000, false));
							// The coordinates are formatted with state.coordFormat, latitude
							// first.
							details.add("Position: " + state.coordFormat.format(friendData.lastPoint.latitude) + ", " + state.coordFormat.format(friendData.lastPoint.longitude));
							// Double.MIN_VALUE is the smallest positive double, so an altitude of
							// zero or below is not listed.
							if(friendData.lastPoint.altitude > Double.MIN_VALUE) {
								// 3.28083 ft per metre; 120 m shows as 394 ft.
								details.add(
										Configuration2.unit == DistanceUnit.Imperial ? "Altitude: " + (int) Math.round(3.28083 * friendData.lastPoint.altitude) + " ft" :
										"Altitude: " + (int) Math.round(friendData.lastPoint.altitude) + " m");
							}
							if(friendData.lastPoint.accuracy > 0) {
								// The accuracy is mapped to a level. When no level matches, the
								// line is left out.
								AccuracyLevel accuracyLevel = AccuracyLevel.findForAccuracy((float) friendData.lastPoint.accuracy);
								if(accuracyLevel != null) {
									details.add("Accuracy: " + accuracyLevel.getLabel().toLowerCase());
								}
							}
							if(friendData.lastPoint.speed > -1) {
								// Speed is in m/s: 10 m/s shows as 36 km/h or 22 mph. Values of -1
								// or less are not listed.
								String speedText = 
									Configuration2.unit == DistanceUnit.Metric ? (int) Math.round(3.6 * friendData.lastPoint.speed) + " km/h" :
									(int) Math.round(2.2369 * friendData.lastPoint.speed) + " mph";			        		
		        		
								// A negative bearing means there is none, so no direction is
								// appended. A bearing of 90 appends "(90° " followed by the
								// compass text.
								if(friendData.lastPoint.bearing >= 0) {
									speedText += " (" + Math.round(friendData.lastPoint.bearing) + "° " + StatusController.compassDirection(friendData.lastPoint.bearing) + ")";
								}
								details.add("Speed: " + speedText);
							}
		        		}

						int statusLine = -1;
						// A battery level of -1 or less means there is none. statusLine then stays
						// at -1 and no status row is drawn.
						if(friendData.batteryLevel > -1) {
							// The battery and status row goes after all detail lines, since its
							// index equals details.size().
							statusLine = details.size();
						}
						
				        // The first pass only measures the lines. The second pass below queues
				        // them.
				        for (Iterator iter = details.iterator(); iter.hasNext();) {
							String text = (String) iter.next();

							Rect bounds = new Rect();
							state.textPaint.getTextBounds(text, 0, text.length(), bounds);
							// The first line's baseline sits one text height below the top of the
							// tooltip.
							offsetY = (offsetY < 0 ? bounds.height() : offsetY);
							
							// Height and width are the maxima over all lines, so the single widest
							// line sets the tooltip width.
							tooltipHeight = Math.max(tooltipHeight, bounds.height());
							tooltipWidth = Math.max(tooltipWidth, bounds.width());			
				        }

				        // Line spacing is a quarter of the tallest line. Example: 20 px text gives
				        // a 25 px line, and four details plus the label row give 125 px.
				        int lineSpace = tooltipHeight / 4;
				        int lineHeight = tooltipHeight + lineSpace;
				        int totalHeight = lineHeight * details.size();
						// The status row adds one more line to the height.
						if(statusLine >= 0) {
							totalHeight += lineHeight;
						}
						if(friendData.batteryLevel > -1) {
							// The battery and status texts come from OsmMapOverlay's static
							// helpers and are measured with the same text paint.
							String batteryText = OsmMapOverlay.batteryText(friendData); 
							String serviceStatusText = OsmMapOverlay.statusText(friendData); 
				
							Rect batteryBounds = new Rect();
							Rect statusBounds = new Rect();

							state.textPaint.getTextBounds(batteryText, 0, batteryText.length(), batteryBounds);
							state.textPaint.getTextBounds(serviceStatusText, 0, serviceStatusText.length(), statusBounds);
							
							// Label row width: battery text, 4 px, a square icon one line tall, 4
							// px, then the status text.
							tooltipWidth = Math.max(tooltipWidth, batteryBounds.width() + 4 + tooltipHeight + 4 + statusBounds.width());
						}
				        
				        // The box is widened by 6 px beyond the measured maximum.
				        tooltipWidth += 6;
				        int rad = (int) (4 * density);
				        // The top-left corner of the tooltip is the user's projected position, so
				        // the box extends right and down from the point.
				        state.refresher.addRoundRect(true, friendData, new RectF(drawPosition.x, drawPosition.y, drawPosition.x + tooltipWidth, drawPosition.y + totalHeight), rad, rad, state.accentPaint);

						// The second pass queues each line at its baseline and then moves down by
						// one lineHeight.
						int indexCounterDraw = 0;
				        for (Iterator iter = details.iterator(); iter.hasNext();) {
							String text = (String) iter.next();

							if(indexCounterDraw++ == statusLine) {
								OsmMapOverlay.drawLabel(state, friendData, drawPosition.x + offsetX, drawPosition.y + offsetY, lineHeight, 4, 4, tooltipHeight, tooltipHeight, 0.2f * tooltipHeight);
								offsetY += lineHeight;
							}
							state.refresher.addText(true, friendData, text, drawPosition.x + offsetX, drawPosition.y + offsetY, state.textPaint);
							offsetY += lineHeight;
						}
				        // After the loop the counter equals details.size(), which is statusLine
				        // whenever a battery level is known, so the status row goes below the last
				        // detail line.
				        if(indexCounterDraw == statusLine) {
							OsmMapOverlay.drawLabel(state, friendData, drawPosition.x + offsetX, drawPosition.y + offsetY, lineHeight, 4, 4, tooltipHeight, tooltipHeight, 0.2f * tooltipHeight);
							offsetY += lineHeight;
				        }
			        }
				}

				// Callouts, like stored regions, are queued only when the refresher accepts the
				// frame.
				if(drawThisFrame) {
					// pickedPoint is set by a long-press near a trail point and cleared by a
					// single tap away from the markers.
					if(state.pickedPoint != null) {
						drawCallout(projection);
					}
				}
				
				if(drawThisFrame) {
					if(state.editingBounds) {
		        		// Recording a private region
						if(state.tapActive) {
			        		Rect bounds = new Rect();
							state.textPaint.getTextBounds("Recording private region", 0, "Recording private region".length(), bounds);
							state.refresher.addLabel("Recording private region", 0, bounds.height(), state.labelPaint, false);
						}	
						
		        		// boundsLat2 stays Double.MIN_VALUE until the first drag move, so no
		        		// rectangle is queued before then.
		        		if(state.boundsLat2 != Double.MIN_VALUE) {
							// draw geofence area
							
							Point sw = new Point();
							
							// Degrees are converted to the integer microdegrees GeoPoint expects:
							// 47.5 becomes 47500000.
							projection.toPixels(new GeoPoint((int) (state.boundsLat1 * 1000000), (int) (state.boundsLon1 * 1000000)), sw);

							Point ne = new Point();
							
							projection.toPixels(new GeoPoint((int) (state.boundsLat2 * 1000000), (int) (state.boundsLon2 * 1000000)), ne);
							
							int rad = (int) (4 * density);
							// boundsInverse is passed as the inverse flag for the recorded region.
							state.refresher.addRoundRect(false, null, new RectF(sw.x, ne.y, ne.x, sw.y), rad, rad, state.boundsInverse, state.redOverlayPaint);
	        			}
		        	}
				}
				
				// Draw items on either side of the paint layer
				state.refresher.draw(canvas, 0, false);

				// Paint layer itself
				super.draw(canvas, mapView, shadow);
				
				// Order matters: layer 0 goes under the markers and layer 1 over them. The entries
				// flagged true, such as tooltips, go last on top.
				state.refresher.draw(canvas, 1, false);

				state.refresher.draw(canvas, 0, true);
			}
			catch(Exception e) {
				// Any exception in the frame is logged and not rethrown. The layers that were not
				// drawn yet are skipped for that frame.
				AppLogger.logError("Exception MapOverlayGoogle.onDraw", e);
			}
		}
	}
	
	/**
	 * Returns true only if an animation was started. With no position it unlocks auto-follow, so
	 * the next draw may try again.
	 */
	public boolean centerOnFriend(TrackedUser friendData) {
		boolean centered = false;
		
		GeoPoint point = null;
		
		if(friendData.lastPoint != null) {
			point = friendData.lastPoint.gmsGeoPoint;
		}
		
		if(point != null) {					
			mapView.getController().animateTo(point, new ResetAutoFollowTask(this));
			centered = true;
		}
		else {
			state.locked = false;
		}
		return centered;
	}
	
	/**
	 * Queues a user's trail as one Path per run of points, splitting wherever consecutive server
	 * times differ by more than maxTrackGapMs.
	 */
	private void drawTrail(TrackedUser trackUser, Projection projection, TrackPointList trackpoints, Paint paint) {
		// draw trail
		Iterator iterator = trackpoints.iterator();
		Point curPoint = new Point();
		Path path = null;
		
		// The first point is compared with -1, so its difference is serverTime + 1. While that
		// does not exceed maxTrackGapMs, points are skipped, because path is still null.
		long serverTimeLast = -1;
		while(iterator.hasNext()) {
			TrackPoint trackpoint = (TrackPoint) iterator.next();			
			projection.toPixels(trackpoint.gmsGeoPoint, curPoint);
			
			// Start a new path segment when the time gap is too large
			if(trackpoint.serverTime - serverTimeLast > Configuration2.maxTrackGapMs) {
				if(path != null) {
					// The finished segment is queued before it is replaced.
					state.refresher.addPath(false, trackUser, path, paint);
				}
				path = new Path();
				
				projection.toPixels(trackpoint.gmsGeoPoint, curPoint);
				path.moveTo(curPoint.x, curPoint.y);
			}
				
			if(path != null) {
				path.lineTo(curPoint.x, curPoint.y);
			}
			
			serverTimeLast = trackpoint.serverTime;
		}

		// The last open segment is queued after the loop.
		if(path != null) {
			state.refresher.addPath(false, trackUser, path, paint);
		}
	}
	
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {			
        // The gesture detector gets the event first; recording and move counting run only when it
        // did not consume the event.
        boolean handled = gestureDetector.onTouchEvent(event);
        if(!handled) {
    		// While recording, only UP and MOVE are handled here. Other actions fall through and
    		// return the detector's result.
    		if(state.tapActive) {	            	
                if(event.getAction() == MotionEvent.ACTION_UP) {
    				// Ended touch of screen while recording private area
                	
                	// Keep recording only if no region has been drawn yet
                	state.tapActive = state.boundsLat1 == Double.MIN_VALUE && !state.pressed; 
                	
                	// The refresher is marked dirty and the map is invalidated, so the changed
                	// recording state gets drawn.
                	state.refresher.markDirty();
    				mapView.invalidate();
                }
                else if(state.tapActive && event.getAction() == MotionEvent.ACTION_MOVE) {
    				// Touch gesture is drawing a private area on the map
    				
    				MotionEvent startEvent = state.lastTouch;
    				
    				Projection proj = mapView.getProjection();
    				
    		        // Start point and current finger give any drag direction. Screen min x / max y
    		        // is the SW corner (bounds 1); max x / min y is NE (bounds 2).
    		        int minX = (int) (startEvent.getX() < event.getX() ? startEvent.getX() : event.getX());
    		        int maxY = (int) (startEvent.getY() > event.getY() ? startEvent.getY() : event.getY());
    		        GeoPoint sw = proj.fromPixels(minX, maxY);

    		        int maxX = (int) (startEvent.getX() < event.getX() ? event.getX() : startEvent.getX());
    		        int minY = (int) (startEvent.getY() > event.getY() ? event.getY() : startEvent.getY());
    		        GeoPoint ne = proj.fromPixels(maxX, minY);
    		        
    		        // Example: a drag from (100, 400) to (300, 200) puts SW at pixel (100, 400)
    		        // and NE at (300, 200). Both are stored in degrees, that is, microdegrees
    		        // divided by 1E6.
    		        state.boundsLon1 = sw.getLongitudeE6() / 1E6;
    		        state.boundsLat1 = sw.getLatitudeE6() / 1E6;
    		        state.boundsLon2 = ne.getLongitudeE6() / 1E6;
    		        state.boundsLat2 = ne.getLatitudeE6() / 1E6;
    		        
    		        state.refresher.markDirty();
    		        
    				mapView.invalidate();
    				// Consumed so the map does not pan while a region is being drawn.
    				return true;
    			}
    		}
    		else {
	        	// Outside recording, every touch the detector did not consume shows the
	        	// transparent panel.
	        	state.eventListener.showTransparentPanel();
	
	    		if(event.getAction() == MotionEvent.ACTION_MOVE) {
					// Counts only moves with more than one history sample where both coordinates
					// changed.
					if(event.getHistorySize() > 1 && event.getX() != state.lastX && event.getY() != state.lastY) {
				    	// onScroll resets frameCount, lastX and lastY after a long drag.
				    	state.frameCount++;
	    			}
					state.lastX = event.getX();
					state.lastY = event.getY();
	    		}
    		}
        }

        // A recording move has already returned true above; every other case returns the
        // detector's result.
        return handled;
    } 
	
	/**
	 * The passed list is modified: the own-location item is put at index 0, and it becomes the
	 * overlay's list.
	 */
	public void setItems(LinkedList newItems) {
		// Add own track if needed
		if(myLocationItem != null) {
			// At index 0 it is the first item hit-tested by getItemAt and the first id passed to
			// the refresher.
			newItems.add(0, myLocationItem);
		}
		
		if(state.selected != null) {
			for (Object item : newItems) {
				MarkerOverlayItem marker = (MarkerOverlayItem) item;
				// The selection is pointed at the new marker object for the same user, so details
				// follow the refreshed data.
				if(marker.style.track.userId == state.selected.track.userId) {
					state.showDetails(marker.style);
					break;
				}
			}
		}
		
		items = newItems;
		populate();
	}
	
	public void setMarker(Drawable pin) {
		// The pin is stored so that a later setMyLocation also uses it.
		state.pinDrawable = pin;
		if(myLocationItem != null) {
			myLocationItem.setMarker(pin);
		}
	}
	
    public void setMyLocation(TrackPoint lastTrackpoint) {
		// The own item is always at index 0. A previous one with the current username is dropped
		// before the new one is inserted there.
		if(items.size() > 0 && ((MarkerOverlayItem) items.getFirst()).style.track.username.equals(state.currentTrack.username)) {
			items.removeFirst();
		}
		TrackMarker marker = new TrackMarker(state.currentTrack, state.strokePaint);
		// Recorded as pendingSelection on every call, whether or not this marker is selected.
		state.pendingSelection = marker;
		myLocationItem = new MarkerOverlayItem(lastTrackpoint.gmsGeoPoint, "", "", marker);
		if(state.pinDrawable != null) {
			myLocationItem.setMarker(state.pinDrawable);
		}

		// If the own user was selected, the details move to the new marker, matched by username.
		if(state.selected != null && (state.selected.track.username.equals(myLocationItem.style.track.username))) {
			state.showDetails(myLocationItem.style);
		}
		
		items.add(0, myLocationItem);
		populate();
    }
	
    /**
     * Queues the popup for a tapped trail point. It sits above the point with a pointer whose tip
     * touches the point.
     */
    private void drawCallout(Projection projection) {
        // position the text
        	
        TrackPoint point = state.pickedPoint;
        // pickedTrack is the user whose trail the point came from. onLongPress sets it together
        // with pickedPoint.
        TrackedUser friendData = state.pickedTrack;
        	
		Point drawPosition = new Point();
		 
		// Translate the GeoPoint to screen pixels
		projection.toPixels(point.gmsGeoPoint, drawPosition); 
		
    	float textHeight = 0;
        List details = new ArrayList();
        
        details.add("Username: " + friendData.nickname);
        
        if(point != null) {
			// The server time is formatted as a full date plus the time of day.
			details.add("Time: " + DateFormat.format("yyyy-MM-dd kk:mm:ss", point.serverTime).toString());
			details.add("Position: " + state.coordFormat.format(point.latitude) + ", " + state.coordFormat.format(point.longitude));
			if(point.altitude > Double.MIN_VALUE) {
				details.add(
						Configuration2.unit == DistanceUnit.Imperial ? "Altitude: " + (int) Math.round(3.28083 * point.altitude) + " ft" :
						"Altitude: " + (int) Math.round(point.altitude) + " m");
			}
			if(point.accuracy > 0) {
				AccuracyLevel accuracyLevel = AccuracyLevel.findForAccuracy((float) point.accuracy);
				if(accuracyLevel != null) {
					details.add("Accuracy: " + accuracyLevel.getLabel().toLowerCase());
				}
			}
			if(point.speed > -1) {
				String speedText = 
					Configuration2.unit == DistanceUnit.Metric ? (int) Math.round(3.6 * point.speed) + " km/h" :
					(int) Math.round(2.2369 * point.speed) + " mph";			        		
        		
				if(point.bearing >= 0) {
					speedText += " (" + Math.round(point.bearing) + "° " + StatusController.compassDirection(point.bearing) + ")";
				}
				details.add("Speed: " + speedText);
			}
		}

        float offsetY = -1;
    	float textWidth = 0;
        for (Iterator iter = details.iterator(); iter.hasNext();) {
			String text = (String) iter.next();
			Rect bounds = new Rect();
	        state.textPaint.getTextBounds(text, 0, text.length(), bounds);
	        // Lines are measured as for the tooltip: the widest and tallest line set the box, and
	        // the first line's height is the first baseline.
	        textHeight = Math.max(textHeight, bounds.height());
	        textWidth = Math.max(textWidth, bounds.width());			
	        offsetY = (offsetY < 0 ? bounds.height() : offsetY);
        }
        
        float lineSpacing = textHeight / 4;
        float lineHeight = textHeight + lineSpacing;
        float totalHeight = lineHeight * details.size();

        // Pointer size scales with density: at density 2 it is 48 px high and the box starts 60 px
        // left of the point.
        float triangleRadius = 30 * density;
        float triangleHeight = 24 * density;
        
        // Draw shape
		float startX = drawPosition.x - triangleRadius;
		float startY = drawPosition.y - triangleHeight - totalHeight;
		
		int rad = (int) (4 * density);

        // White fill and grid outline are queued on layer 1, the fill first so the outline lies on
        // top.
        state.refresher.addRoundRectOnLayer(1, false, false, friendData, new RectF(startX, startY, startX + textWidth, startY + totalHeight), rad, rad, state.whitePaint);
        state.refresher.addRoundRectOnLayer(1, false, false, friendData, new RectF(startX, startY, startX + textWidth, startY + totalHeight), rad, rad, state.gridPaint);
        
        // The pointer is raised by half the grid stroke, plus 0.1, so the stroked tip ends at the
        // point.
        float margin = (float) (state.gridPaint.getStrokeWidth() / 2f + 0.1);
        
        Path fillPath = new Path();
        // The pointer is a V shape from a third of triangleRadius on each side down to the point.
        // At density 2 it spans 20 px on either side and is 48 px tall.
        fillPath.moveTo(drawPosition.x - triangleRadius / 3f, drawPosition.y - triangleHeight - margin);
        fillPath.lineTo(drawPosition.x, drawPosition.y - margin);
        fillPath.lineTo(drawPosition.x + triangleRadius / 3f, drawPosition.y - triangleHeight - margin);
        
        // Separate Path copies for fill and stroke, so each queued entry owns its own path.
        Path strokePath = new Path(fillPath);
        
        state.refresher.addPathOnLayer(1, false, false, friendData, fillPath, state.whitePaint);
        state.refresher.addPathOnLayer(1, false, false, friendData, strokePath, state.gridPaint);
        
        // A dot whose radius equals the density marks the exact point, 2 px at density 2.
        state.refresher.addCircleOnLayer(1, false, false, friendData, drawPosition.x, drawPosition.y, density, state.textPaint);
        
        for (Iterator iter = details.iterator(); iter.hasNext();) {
			String text = (String) iter.next();
			
	        // Each line starts at the left edge of the box, one lineHeight below the previous
	        // line.
	        state.refresher.addTextOnLayer(1, false, false, friendData, text, startX + 0, startY + offsetY, state.textPaint);

	        offsetY += lineHeight;
		}
    }

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Tapping the selected marker again clears the selection; tapping another marker selects
		// that one.
		TrackMarker foundItemData = getItemAt(e);
		
		if(foundItemData != null) {
			if(state.selected != foundItemData) {
				state.showDetails(foundItemData);
			}
			else {
				state.showDetails(null);
			}
			mapView.invalidate();
		}
		else if(state.pickedPoint != null) {
			state.pickedPoint = null;
			state.refresher.markDirty();
			mapView.invalidate();
		}
		// Returning false leaves the event unconsumed by the detector, so onTouchEvent goes on
		// handling it.
		return false;
	}
	
	/**
	 * Returns the first marker, in list order, whose drawable area plus 4 px of slack contains the
	 * touch; null if none.
	 */
	public TrackMarker getItemAt(MotionEvent e1) {
		MarkerOverlayItem selectedItem = null;
		TrackMarker selectedItemData = null;
		
		Point center = new Point((int) e1.getX(), (int) e1.getY());

		// Each hit box is computed from the marker's current projected position, so it follows
		// pans and zooms.
		for (Object item1 : items) {
    		MarkerOverlayItem item = (MarkerOverlayItem) item1;
    		
    		Point loc = new Point();
			
			mapView.getProjection().toPixels(item.getPoint(), loc);
			
			// getMarker(0) asks for the drawable in state 0. When that is null, the default marker
			// is used.
			Drawable drawable = item.getMarker(0);
			if(drawable == null) {
				drawable = state.markerDrawable;
			}

			int left, right, top, bottom;
			
    		Rect bounds = drawable.getBounds();
    		if(bounds == null) {
    			// Without bounds, the drawable is centered horizontally with its bottom edge on
    			// the point.
    			left = loc.x - drawable.getIntrinsicWidth() / 2;
    			right = loc.x + drawable.getIntrinsicWidth() / 2;
    			
    			top = loc.y - drawable.getIntrinsicHeight();
    			bottom = loc.y;
    		}
    		else {
    			// Drawable bounds are relative to the marker's anchor point.
    			left = loc.x + bounds.left;
    			right = loc.x + bounds.right;
    			
    			top = loc.y + bounds.top;
    			bottom = loc.y + bounds.bottom;
    		}

    		// 4 px of slack on every side. For example, a 20 x 30 marker is hit anywhere inside 28
    		// x 38.
    		left -= 4;
    		top -= 4;
    		right += 4;
    		bottom += 4;
    		
    		boolean found = (center.x >= left && center.x <= right &&
    				center.y >= top && center.y <= bottom);

        	// The first hit wins, so when markers overlap, the earlier item in the list is chosen.
        	if(found) {
        		selectedItem = item;
        		break;
    		}
		}
		if(selectedItem != null) {
			selectedItemData = selectedItem.style;
		}

		return selectedItemData;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	} // = on touch down and not yet moved/touch up
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// = drag operation; a long enough drag disables auto-follow mode

		if(Math.pow(e2.getX() - e1.getX(), 2) + Math.pow(e2.getY() - e1.getY(), 2) > Math.pow(100 * density, 2)) {
	        if(state.followLabel != null) {
	    		Toast toast = Toast.makeText(mapView.getContext(), "Auto-follow mode deactivated.", Toast.LENGTH_SHORT);
	    		toast.show();
	        }

			state.followLabel = null;

			// The move counter and its last position are reset, because onTouchEvent counts moves
			// starting from these values.
			state.frameCount = 0;
	    	state.lastX = -1;
	    	state.lastY = -1;
		}
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
	} 	
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// = fling operation
		return false;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// = double-tap operation
		return state.eventListener.zoomIn();
	} 

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	} 
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) { 
		return false;
	} 
	
	@Override
	public void onLongPress(MotionEvent e) {
        // While regions are being edited, a long-press starts a new recording from this touch;
        // otherwise it selects a marker or the nearest trail point.
        if(state.editingBounds) {
        	// Long-press to start recording private ("geo fence") area
        	        	
        	state.pressed = state.boundsLat1 != Double.MIN_VALUE;
    		
        	// Start recording private area
        	state.boundsLat1 = Double.MIN_VALUE;
        	state.boundsLon1 = Double.MIN_VALUE;        	
    		state.boundsLat2 = Double.MIN_VALUE;
    		state.boundsLon2 = Double.MIN_VALUE;
    		// This event is kept as the fixed start corner for the moves that follow.
    		state.lastTouch = e;
    		
    		state.tapActive = true;

			try {
				Vibrator vibrator = (Vibrator) mapView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		        long [] pattern = { 0, 100 };
		        // Vibrates 100 ms with no delay; -1 means no repeat. Failures are ignored so that
		        // recording still starts.
		        vibrator.vibrate(pattern, -1);
			} catch(Exception e2) {}			    		
    		
			state.refresher.markDirty();
    		mapView.invalidate();
        }
        else {
			// Outside editing, a long-press on a marker opens the friend context menu, and no
			// trail point is searched.
			TrackMarker foundItemData = getItemAt(e);
			
			if(foundItemData != null) {
				state.eventListener.showFriendContextMenu(mapView, foundItemData.track);
			}
			else {
				// Look for the nearest trail point to the pressed location
				GeoPoint locContactEventPoint = mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
					        	
				Point touchLoc = new Point();
					
				touchLoc.set((int) e.getX(), (int) e.getY());

				// One finder is given every eligible trail below. Its nearestItem and track are
				// read afterwards.
				NearestItemFinder finder = new NearestItemFinder(this, locContactEventPoint, touchLoc);
			        
				for (Object item1 : items) {
					MarkerOverlayItem item = (MarkerOverlayItem) item1;

			    	// The trails searched are the ones drawn: friend trails with two or more
			    	// points, and the own current track.
			    	if(Configuration2.displayFriendTracks && item != myLocationItem) {
						TrackPointList trackpoints = item.style.track.trackPoints;
						if(trackpoints.size() > 1) {
							finder.findNearest(trackpoints, item.style.track);
						}
					}
					
			    	if(Configuration2.displayOwnTrack && item == myLocationItem) {
						finder.findNearest(state.currentTrack.trackPoints, state.currentTrack);
					}
				}
		        
				if(finder.nearestItem != null) {
		    		GeoPoint geoPoint = finder.nearestItem.gmsGeoPoint;
		    		Point drawPosition = new Point();
					
					// Translate the GeoPoint to screen pixels
		    		mapView.getProjection().toPixels(geoPoint, drawPosition); 

					// The nearest point counts only if the touch lies within a square of
					// touchTolerance pixels around it.
					if(touchLoc.x >= drawPosition.x - OverlayState.touchTolerance &&
						touchLoc.x <= drawPosition.x + OverlayState.touchTolerance &&
						touchLoc.y >= drawPosition.y - OverlayState.touchTolerance &&
						touchLoc.y <= drawPosition.y + OverlayState.touchTolerance) {
						// show popup tooltip
						state.pickedPoint = finder.nearestItem;
						// Point and track are stored together, so drawCallout can show the user's
						// nickname.
						state.pickedTrack = finder.track;
						
						state.refresher.markDirty();
						mapView.invalidate();
					}
				}
			}  
        }
    } 

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		boolean returnValue = false;
		// Exceptions from the base tap handling are logged and reported as unhandled.
		try {
			returnValue = super.onTap(p, mapView); 
		}
		catch(Exception e) {
			AppLogger.logError("Exception MapOverlayGoogle.onTap", e);
		}
		
		return returnValue;
	}
}
