/*
 * Draws live tracking data over an osmdroid map and turns touch gestures into marker selection,
 * auto-follow, track-point picking and private-region editing. Each draw call projects two fixed
 * reference points to tell a pan from a zoom, opens a frame on state.refresher, queues regions,
 * accuracy circles, track paths, the selected user's detail box and a picked-point popup as
 * shapes, then has the refresher paint its layers around the superclass's marker drawing.
 * Everything goes through the shared OverlayState: the gesture callbacks write selected,
 * pickedPoint, followLabel and the bounds fields, then call markDirty and invalidate, and the next
 * draw renders the change. The items list feeds the superclass through size and createItem, so
 * every change to it is followed by populate, and setItems and updateSelfItem keep the self marker
 * at index 0.
 */
package com.telriria.RealtimeTracker;

import android.content.Context;
import android.graphics.Bitmap;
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

import org.osmdroid.util.GeoPoint;

public class OsmMapOverlay extends org.osmdroid.views.overlay.ItemizedOverlay
implements GestureDetector.OnGestureListener
{
    /**
     * Raw list of OsmMarkerItem. Its order is the order the superclass creates items, the order
     * userIds reach beginFrame and the order hit tests run, so the first match in findItemAt is
     * the earliest entry; setItems replaces the whole list.
     */
    public LinkedList items = new LinkedList();

    /**
     * Shared with the gesture callbacks and the refresher. The overlay reads its paints and
     * bitmaps from it and writes the selection, follow and bounds fields into it.
     */
    public OverlayState state;
    /**
     * Display density read once in the constructor; every dp-based size here (corner radius,
     * scroll threshold, picked-point offsets, dot radius) is multiplied by it.
     */
    private float density;
    /**
     * Pixel positions of the two reference points from the previous frame; Integer.MIN_VALUE in
     * lastX1 means there is no usable previous frame, which draw treats as a first frame.
     */
    private int lastX1 = Integer.MIN_VALUE;
    private int lastY1 = Integer.MIN_VALUE;
    private int lastX2 = Integer.MIN_VALUE;
    private int lastY2 = Integer.MIN_VALUE;
    /**
     * Fixed reference points in microdegrees. Only their movement between frames matters, not the
     * places themselves.
     */
    private GeoPoint northWest = new GeoPoint(48000000, -50000000);
    private GeoPoint southEast = new GeoPoint(-78000000, 80000000);

    /**
     * Called by populate for each index below size(), so it hands back the item already stored at
     * that position rather than building one.
     */
    @Override
    protected org.osmdroid.views.overlay.OverlayItem createItem(int i) {
        return itemAt(i);
    }

    /**
     * Receives every touch event first in onTouchEvent and calls back into this class's
     * OnGestureListener methods.
     */
    GestureDetector gestureDetector = null;

    /**
     * state.markerDrawable becomes the superclass's default marker, which findItemAt falls back to
     * for items without their own drawable. populate runs last, after mapView, state and density
     * are set, because it calls size and createItem.
     */
    public OsmMapOverlay(org.osmdroid.views.MapView mapView, OverlayState state) {
        super(state.markerDrawable, new org.osmdroid.DefaultResourceProxyImpl(mapView.getContext()));
        this.mapView = mapView;
        this.state = state;
        this.gestureDetector = new GestureDetector(state.eventListener.getContext(), this);
        this.density = mapView.getResources().getDisplayMetrics().density;
        populate();
    }

    /**
     * Casts without a check, so items must hold only OsmMarkerItem; an index outside the list
     * throws.
     */
    protected OsmMarkerItem itemAt(int i) {
        return (OsmMarkerItem)this.items.get(i);
    }

    /**
     * Reports the live list size, but the superclass only picks up a changed list when populate
     * runs again.
     */
    @Override
    public int size() {
        return this.items.size();
    }

    /**
     * Bottom-centre anchor: a 40×60 icon gets (-20, -60, 20, 0), so its bottom edge sits on the
     * point.
     */
    public static Drawable setBoundsBottomCenter(Drawable drawable) {
        // Integer division: a 41-pixel-wide icon gets left -20 and right 20, one pixel narrower
        // than the image.
        drawable.setBounds(
                -drawable.getIntrinsicWidth() / 2,
                -drawable.getIntrinsicHeight(),
                drawable.getIntrinsicWidth() / 2,
                0);
        return drawable;
    }

    /**
     * A 40×60 icon gets (-20, -30, 20, 30).
     */
    public static Drawable setBoundsCentered(Drawable drawable) {
        // Same halving as the bottom-centre anchor, so an odd width or height also loses one pixel
        // here.
        drawable.setBounds(
                -drawable.getIntrinsicWidth() / 2,
                -drawable.getIntrinsicHeight() / 2,
                drawable.getIntrinsicWidth() / 2,
                drawable.getIntrinsicHeight() / 2);
        return drawable;
    }

    /**
     * Places pixel (x, y) of the drawable on the point.
     */
    public static Drawable setBoundsOffset(Drawable drawable, int x, int y) {
        // Negating the offset shifts the drawable so the chosen pixel lands on the origin; a 40×60
        // icon anchored at (10, 55) gets (-10, -55, 30, 5).
        drawable.setBounds(
                -x,
                -y,
                -x + drawable.getIntrinsicWidth(),
                -y + drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Set in the constructor; the gesture callbacks receive no view of their own, so they use this
     * one to project touches, post tasks and invalidate.
     */
    org.osmdroid.views.MapView mapView;

    @Override
    public void draw(Canvas canvas, org.osmdroid.views.MapView mapView, boolean shadow) {
        // The shadow pass draws nothing, so each element is painted once per frame.
        if (shadow)
            return;
        // One projection is taken per frame and reused for nearly every conversion in this pass;
        // the follow check below asks the map for its projection again.
        org.osmdroid.views.MapView.Projection projection = mapView.getProjection();

        Point p1 = new Point();
        projection.toMapPixels(
                northWest,
                p1);

        Point p2 = new Point();
        projection.toMapPixels(
                southEast,
                p2);

        // Both fixed reference points are projected every frame. If they moved by the same pixel
        // delta since the last frame, the map was only panned, so that delta is shared; if the
        // deltas differ, the scale changed.
        boolean first = (lastX1 == Integer.MIN_VALUE);
        // For example, a pan of 15 px to the right moves both points by (15, 0), so the deltas
        // match, while a zoom moves the two points by different amounts.
        int deltaX1 = p1.x - lastX1;
        int deltaY1 = p1.y - lastY1;
        int deltaX2 = p2.x - lastX2;
        int deltaY2 = p2.y - lastY2;

        // Stored before the comparison result is used, so a matching frame becomes the baseline
        // the next frame is compared with.
        lastX1 = p1.x;
        lastY1 = p1.y;
        lastX2 = p2.x;
        lastY2 = p2.y;

        Point offset = null;
        // On the first frame the deltas are taken against Integer.MIN_VALUE and wrap around.
        // `first` short-circuits, so those values are never compared.
        if (first || (deltaX1 == deltaX2 && deltaY1 == deltaY2)) {
            // The offset handed to beginFrame is the negated on-screen position of the south-east
            // reference point.
            offset = new Point(-lastX2, -lastY2);
        } else {
            // When the deltas differ, offset stays null and the sentinels are restored, so the
            // next frame is treated as a first frame again.
            lastX1 = Integer.MIN_VALUE;
            lastY1 = Integer.MIN_VALUE;
            lastX2 = Integer.MIN_VALUE;
            lastY2 = Integer.MIN_VALUE; // Reset if not correctly detected.
        }

        // Any exception in the frame is logged and swallowed, so the remaining refresher layers
        // and the superclass's markers are not painted for that frame.
        try {
            // userIds follows the order of items.
            long[] userIds = new long[items.size()];
            // i advances with the iterator, so slot i holds the userId of the item at list index
            // i.
            int i = 0;
            for (Iterator markerInfo = items.iterator(); markerInfo.hasNext(); i++)
            {
                OsmMarkerItem item = (OsmMarkerItem)markerInfo.next();
                userIds[i] = item.style.track.userId;
            }
            // -1 when nothing is selected or the selection has no track.
            long selectedId = state.selected != null && state.selected.track != null ? state.selected.track.userId : -1;
            // The zoom level goes to beginFrame together with the offset, clip bounds and display
            // flags, and the refresher decides from them whether new shapes are needed.
            int zoom = mapView.getZoomLevel();

            // Region bounds, the last-fix box and the selection rectangle are queued only when
            // this returns true.
            boolean updateData = state.refresher.beginFrame(this, offset, canvas.getClipBounds(), zoom, Configuration2.displayFriendTracks, Configuration2.displayOwnTrack, Configuration2.displayAccuracyCircles, userIds, selectedId, SystemClock.elapsedRealtime());

            // Stored regions are hidden while a new one is being recorded, so only the selection
            // rectangle drawn further down is shown.
            if (updateData && !state.editingBounds) {
                if (Configuration2.hasPrivateRegions) {
                    for (GeoBounds b : Configuration2.getPrivateRegions()) {
                        // draw region bounds
                        Point p1Overlay = new Point();
                        // Region corners are read as microdegree integers and go straight into
                        // GeoPoint without scaling.
                        projection.toMapPixels(
                                new GeoPoint(b.getSwLatE6(), b.getSwLonE6()),
                                p1Overlay);
                        Point p2Overlay = new Point();
                        projection.toMapPixels(
                                new GeoPoint(b.getNeLatE6(), b.getNeLonE6()),
                                p2Overlay);

                        // Corner radius of 4 dp, so 8 px at density 2.
                        int rr = (int)(4 * density);
                        // Inverse regions use the same red fill paint but pass the flag to the
                        // refresher, and their label is drawn with the green text paint.
                        boolean inversed = b.isInverse();
                        // Screen y grows downward, so the north-east corner has the smaller y.
                        // Building the rect as (sw.x, ne.y, ne.x, sw.y) gives left < right and top
                        // < bottom.
                        state.refresher.addRoundRect(false, null, new RectF(p1Overlay.x, p2Overlay.y, p2Overlay.x, p1Overlay.y), rr, rr, inversed, state.redFillPaint);

                        Rect bounds = new Rect();
                        String label = inversed ? "Public region" : "Private region";
                        state.redTextPaint.getTextBounds(label, 0, label.length(), bounds);
                        // The label is drawn only if the rectangle is more than 20 px larger than
                        // the text in both directions, which leaves room for a 10 px inset.
                        if ((p1Overlay.y - p2Overlay.y) > bounds.height() + 20 &&
                            (p2Overlay.x - p1Overlay.x) > bounds.width() + 20) {
                            // The baseline sits at top + 10 + text height, so the text starts 10
                            // px inside the top-left corner.
                            state.refresher.addLabel(label, p1Overlay.x + 10, p2Overlay.y + 10 + bounds.height(), inversed ? state.greenTextPaint : state.redTextPaint, true);
                        }
                    }
                }
            }

            // Second pass over the items: updateUser decides per track whether its shapes are
            // wanted, and then the accuracy circle, track line and detail box are queued in that
            // order.
            for (Iterator markerInfo = items.iterator(); markerInfo.hasNext(); )
            {
                OsmMarkerItem item = (OsmMarkerItem)markerInfo.next();

                // visible only gates the follow check, circle and track line; the detail box
                // further down is still considered for a hidden item.
                boolean visible = state.refresher.updateUser(item.style.track);
                if (visible) {
                    TrackPoint lastTrackPoint = item.style.track.lastPoint;

                    // followLabel holds a username; onScroll clears it after a long drag, which
                    // ends following.
                    if (state.followLabel != null && state.followLabel.equals(item.style.track.username)) {
                        // Recenter on the followed item once it leaves the visible area.
                        if (!state.locked && item.style.track.lastPoint != null) {
                            Point pointOverlay = new Point();
                            projection.toMapPixels(lastTrackPoint.geoPoint, pointOverlay);

                            Point bottomRightOverlay = new Point();
                            Point topLeftOverlay = new Point();
                            // Corners inset 30 px from the view edges bound the area the followed
                            // user must stay in.
                            mapView.getProjection().fromMapPixels(30, 30, topLeftOverlay);
                            mapView.getProjection().fromMapPixels(mapView.getWidth() - 30, mapView.getHeight() - 30, bottomRightOverlay);
                            if (pointOverlay.x < topLeftOverlay.x ||
                                pointOverlay.y < topLeftOverlay.y ||
                                pointOverlay.x > bottomRightOverlay.x ||
                                pointOverlay.y > bottomRightOverlay.y) {
                                // locked stops another TrackSelectTask from being posted on every
                                // later frame. centerOnItem clears it again when the track has no
                                // position.
                                state.locked = true;
                                // Posted, so the map is recentred after this draw pass rather than
                                // during it.
                                mapView.post(new TrackSelectTask(this, item));
                            }
                        }
                    }

                    if (Configuration2.displayAccuracyCircles && lastTrackPoint != null &&
                            lastTrackPoint.accuracy > 0) {
                        Point pointOverlay = new Point();
                        projection.toMapPixels(lastTrackPoint.geoPoint, pointOverlay);
                        // Accuracy in metres is multiplied by the Mercator scale and converted to
                        // a pixel radius. At low zoom this can round to 0, and then no circle is
                        // added.
                        float radius = projection.metersToEquatorPixels((float)(lastTrackPoint.accuracy * lastTrackPoint.getMercatorScale()));
                        // For example, 20 m accuracy with a Mercator scale of 1.5 is passed to
                        // metersToEquatorPixels as 30 m.
                        if (radius > 0) {
                            // Fill is queued before stroke, so the outline is painted over the
                            // fill. The paint pair depends on `sent`.
                            state.refresher.addCircle(false, item.style.track, pointOverlay.x, pointOverlay.y, radius, lastTrackPoint.sent ? Configuration2.circleFillPaint : Configuration2.greenCircleFillPaint);
                            state.refresher.addCircle(false, item.style.track, pointOverlay.x, pointOverlay.y, radius, lastTrackPoint.sent ? Configuration2.circleStrokePaint : Configuration2.greenCircleStrokePaint);
                        }
                    }

                    // draw track lines, if any
                    if (Configuration2.displayFriendTracks && item != selfItem) {
                        // The self item is excluded here, so its friend-track data is never drawn;
                        // its line comes from state.currentTrack below.
                        TrackPointList trackPoints = item.style.track.trackPoints;
                        // A path needs at least two points.
                        if (trackPoints.size() > 1) {
                            // Each friend's line uses the paint stored on its marker, and
                            // drawTrack splits it at time gaps.
                            drawTrack(item.style.track, projection, trackPoints, item.style.paint);
                        }
                    }

                    // Without displayOwnTrack the self marker still draws, but no line for the
                    // current user.
                    if (Configuration2.displayOwnTrack && item == selfItem) {
                        // The own track comes from state.currentTrack, not from the self item's
                        // track.
                        drawTrack(state.currentTrack, projection, state.currentTrack.trackPoints, state.strokePaint);
                    }
                }

                // draw details if selected
                if (state.selected != null && state.selected == item.style)
                {
                    // Compared by reference, so only the marker whose style is the selected
                    // TrackMarker gets the box.
                    TrackMarker selectedItemData = state.selected;
                    if (selectedItemData.track == null) {
                        AppLogger.logMessage("selectedItemData.friendData is null.");
                        // Here and at the two checks below only this item's details are skipped;
                        // later items and the refresher.draw calls at the end still run.
                        continue;
                    }
                    if (selectedItemData.track.lastPoint == null) {
                        // The log is written only when the selected track belongs to the current
                        // user; other selections without a point are skipped silently.
                        if (state.currentTrack != null && state.currentTrack.userId > 0 && selectedItemData.track.userId == state.currentTrack.userId) {
                            AppLogger.logMessage("selectedItemData.friendData.lastTrackpoint is null. UserId: " + selectedItemData.track.userId + ", Username: " + selectedItemData.track.username + ", trackpoints size: " + selectedItemData.track.trackPoints.size());
                        }
                        continue;
                    }
                    if (selectedItemData.track.lastPoint.geoPoint == null) {
                        AppLogger.logMessage("selectedItemData.friendData.lastTrackpoint.geoPointOsm is null. UserId: " + selectedItemData.track.userId + ", Username: " + selectedItemData.track.username);
                        continue;
                    }
                    // An item that updateUser hid still gets its box when the refresher holds no
                    // shapes at all.
                    if (visible || state.refresher.isEmpty()) {
                        Point p = new Point();
                        projection.toMapPixels(selectedItemData.track.lastPoint.geoPoint, p);

                        TrackedUser dto = selectedItemData.track;
                        int width = 0;
                        int mainHeight = 0;

                        // Text rows in display order; the battery and status row is not in this
                        // list and is placed by statusLine.
                        java.util.List<String> lines = new ArrayList<String>();
                        lines.add("Username: " + dto.nickname);
                        TrackPoint tp = dto.lastPoint;
                        if (tp != null) {
                            // Age in seconds is the time since lastPointReceivedAt plus clientTime. For
                            // example, 5000 ms elapsed and clientTime 60 gives 65.
                            long dataAge = ((SystemClock.elapsedRealtime() - dto.lastPointReceivedAt) / 1000L) + tp.clientTime;
                            // formatAge is called with false here; statusText calls it with true
                            // for the battery age.
                            lines.add("Time: " + MapOverlayController.formatAge(dataAge, false));

                            // Latitude and longitude are printed through the shared coordFormat,
                            // so precision is decided there.
                            lines.add("Position: " + state.coordFormat.format(tp.latitude) + ", " + state.coordFormat.format(tp.longitude));

                            // Double.MIN_VALUE is the smallest positive double, so altitudes of
                            // zero or below are not listed.
                            if (tp.altitude > Double.MIN_VALUE) {
                                // Only Imperial converts; any other unit shows metres.
                                if (Configuration2.unit == DistanceUnit.Imperial) {
                                    // 3.28083 ft per metre, so 100 m shows as 328 ft.
                                    lines.add("Altitude: " + (int) Math.round(tp.altitude * 3.28083) + " ft");
                                } else {
                                    lines.add("Altitude: " + (int) Math.round(tp.altitude) + " m");
                                }
                            }

                            if (tp.accuracy > 0) {
                                // The level is looked up from the accuracy value; when
                                // findForAccuracy returns null the row is left out.
                                AccuracyLevel level = AccuracyLevel.findForAccuracy((float)tp.accuracy);
                                if (level != null) {
                                    lines.add("Accuracy: " + level.getLabel().toLowerCase());
                                }
                            }

                            // Zero passes the test, so a user standing still shows 0 km/h; a
                            // negative speed leaves the row out.
                            if (tp.speed > -1) {
                                String speedString;
                                // Only Metric gives km/h; every other unit, including Imperial,
                                // gives mph, unlike the altitude check which tests for Imperial.
                                if (Configuration2.unit == DistanceUnit.Metric) {
                                    // m/s × 3.6 gives km/h and m/s × 2.2369 gives mph. For
                                    // example, 10 m/s shows as 36 km/h or 22 mph.
                                    speedString = (int) (Math.round(tp.speed * 3.6)) + " km/h";
                                } else {
                                    speedString = (int) (Math.round(tp.speed * 2.2369)) + " mph";
                                }
                                // A negative bearing leaves out the heading; otherwise the rounded
                                // degrees and compassDirection's text are appended in brackets.
                                if (tp.bearing >= 0) {
                                    speedString += " (" + Math.round(tp.bearing) + "° " + StatusController.compassDirection(tp.bearing) + ")";
                                }
                                lines.add("Speed: " + speedString);
                            }
                        }
                        // When set, statusLine equals the number of text lines, which puts the
                        // battery/status row after them. -1 means there is no status row.
                        int statusLine = dto.batteryLevel > -1 ? lines.size() : -1;

                        // voffs takes the first line's height, so the first baseline lies one text
                        // height below the box top.
                        float voffs = -1;
                        for (Iterator lineIterator = lines.iterator(); lineIterator.hasNext(); ) {
                            String s = (String) lineIterator.next();

                            Rect bounds = new Rect();
                            state.textPaint.getTextBounds(s, 0, s.length(), bounds);

                            mainHeight = Math.max(mainHeight, bounds.height());
                            width = Math.max(width, bounds.width());

                            voffs = voffs < 0 ? bounds.height() : voffs;
                        }
                        // Line pitch is 1.25 × the tallest line, using integer division. For
                        // example, mainHeight 20 gives 25 per line, and 5 lines give 125.
                        float height = mainHeight + mainHeight / 4;
                        height *= lines.size();

                        // With the status row, 5 text lines at mainHeight 20 give 5 × 25 + 25 =
                        // 150.
                        if (statusLine >= 0)
                            height += mainHeight + mainHeight / 4;

                        // Same condition as statusLine >= 0, so the width is widened exactly when
                        // the status row is drawn.
                        if (dto.batteryLevel > -1) {
                            Rect bounds = new Rect();
                            Rect bounds2 = new Rect();
                            String batteryText = batteryText(dto);
                            String statusText = statusText(dto);
                            state.textPaint.getTextBounds(batteryText, 0, batteryText.length(), bounds);
                            state.textPaint.getTextBounds(statusText, 0, statusText.length(), bounds2);

                            // The status row is battery text, 4 px, a mainHeight-wide arrow slot,
                            // 4 px, then the status text.
                            width = Math.max(width, bounds.width() + 4 + mainHeight + 4 + bounds2.width());
                        }

                        // The 6 px go to the right side only; text starts at the box's left edge,
                        // p.x + 0.
                        width += 6; // Border.

                        int rr = (int) (4 * density);
                        // The box's top-left corner is placed at the user's position.
                        state.refresher.addRoundRect(true, dto, new RectF(p.x, p.y, p.x + width, p.y + height), rr, rr, state.accentPaint);

                        // Counts rows so the status row could be placed at the index held in
                        // statusLine.
                        int line = 0;
                        for (Iterator lineIterator = lines.iterator(); lineIterator.hasNext(); ) {
                            String s = (String) lineIterator.next();

                            if (line == statusLine) {
                                drawLabel(state, dto, p.x + 0, p.y + voffs, mainHeight + mainHeight / 4, 4, 4, mainHeight, mainHeight, mainHeight * 0.2f);
                                voffs += mainHeight + mainHeight / 4;
                            }

                            // Queued at the running baseline, which then moves down one pitch for
                            // the next row.
                            state.refresher.addText(true, dto, s, p.x + 0, p.y + voffs, state.textPaint);
                            voffs += mainHeight + mainHeight / 4;
                            ++line;
                        }
                        // The status row is drawn after all text lines, one pitch further down.
                        if (statusLine >= lines.size()) {
                            // Arguments: one pitch as voffs, 4 px spacing and status gap, a
                            // mainHeight-sized arrow that drops 20 % of mainHeight below the
                            // baseline.
                            drawLabel(state, dto, p.x + 0, p.y + voffs, mainHeight + mainHeight / 4, 4, 4, mainHeight, mainHeight, mainHeight * 0.2f);
                            voffs += mainHeight + mainHeight / 4;
                        }
                    }
                }
            }
            // The picked-point popup is queued only on frames where beginFrame asked for new data.
            if (updateData && state.pickedPoint != null) {
                drawPickedPoint(projection);
            }
            if (updateData && state.editingBounds) {
                // tapActive is set by onLongPress and cleared on lift-off in onTouchEvent once a
                // rectangle exists.
                if (state.tapActive) {
                    String noSync = "Recording private region";

                    Rect bounds = new Rect();
                    state.textPaint.getTextBounds(noSync, 0, noSync.length(), bounds);

                    // Measured with textPaint but drawn with labelPaint at the view's left edge,
                    // the baseline one text height down.
                    state.refresher.addLabel(noSync, 0, bounds.height(), state.labelPaint, false);
                }
                // boundsLat2 stays Double.MIN_VALUE from the long press until the first drag move
                // sets all four values.
                if (state.boundsLat2 != Double.MIN_VALUE) {
                    //draw selection
                    Point p1Overlay = new Point();
                    // Degrees are scaled back to microdegrees and truncated toward zero, so
                    // 48.1234567 becomes 48123456.
                    projection.toMapPixels(
                            new GeoPoint((int)(state.boundsLat1 * 1E6), (int)(state.boundsLon1 * 1E6)),
                            p1Overlay);
                    Point p2Overlay = new Point();
                    projection.toMapPixels(
                            new GeoPoint((int)(state.boundsLat2 * 1E6), (int)(state.boundsLon2 * 1E6)),
                            p2Overlay);

                    int rr = (int)(4 * density);
                    // Built in the same (sw.x, ne.y, ne.x, sw.y) order as stored regions, with the
                    // boundsInverse flag and redOverlayPaint.
                    state.refresher.addRoundRect(false, null, new RectF(p1Overlay.x, p2Overlay.y, p2Overlay.x, p1Overlay.y), rr, rr, state.boundsInverse, state.redOverlayPaint);
                }
            }

            // Each pass paints over the one before it. Layer 0 comes first, then the superclass
            // draws the markers, then layer 1, then layer 0 again with the flag set.
            state.refresher.draw(canvas, 0, false);

            super.draw(canvas, mapView, shadow);

            state.refresher.draw(canvas, 1, false);

            state.refresher.draw(canvas, 0, true);
        } catch (Exception ex) {
            AppLogger.logError("Exception MapOverlayOsm.onDraw", ex);
        }
    }

    /**
     * Builds the popup for state.pickedPoint and state.pickedTrack on refresher layer 1. Unlike
     * the selected-item box it shows serverTime as a calendar date, has no status row and sits
     * above the point with a pointer.
     */
    private void drawPickedPoint(org.osmdroid.views.MapView.Projection projection) {
        TrackPoint tp = state.pickedPoint;

        TrackedUser dto = state.pickedTrack;

        Point p = new Point();
        projection.toMapPixels(tp.geoPoint, p);

        float width = 0;
        float mainHeight = 0;

        java.util.List<String> lines = new ArrayList<String>();

        lines.add("Username: " + dto.nickname);

        if (tp != null) {
            // serverTime is read by DateFormat as milliseconds since the epoch.
            lines.add("Time: " + DateFormat.format("yyyy-MM-dd kk:mm:ss", tp.serverTime).toString());

            lines.add("Position: " + state.coordFormat.format(tp.latitude) + ", " + state.coordFormat.format(tp.longitude));

            if (tp.altitude > Double.MIN_VALUE) {
                if (Configuration2.unit == DistanceUnit.Imperial) {
                    lines.add("Altitude: " + (int) Math.round(tp.altitude * 3.28083) + " ft");
                } else {
                    lines.add("Altitude: " + (int) Math.round(tp.altitude) + " m");
                }
            }

            if (tp.accuracy > 0) {
                AccuracyLevel level = AccuracyLevel.findForAccuracy((float)tp.accuracy);
                if (level != null) {
                    lines.add("Accuracy: " + level.getLabel().toLowerCase());
                }
            }

            if (tp.speed > -1) {
                String speedString;
                if (Configuration2.unit == DistanceUnit.Metric) {
                    speedString = (int) (Math.round(tp.speed * 3.6)) + " km/h";
                } else {
                    speedString = (int) (Math.round(tp.speed * 2.2369)) + " mph";
                }
                if (tp.bearing >= 0) {
                    speedString += " (" + Math.round(tp.bearing) + "° " + StatusController.compassDirection(tp.bearing) + ")";
                }
                lines.add("Speed: " + speedString);
            }
        }

        float voffs = -1;

        for (Iterator i = lines.iterator(); i.hasNext(); ) {
            String s = (String) i.next();

            Rect bounds = new Rect();
            state.textPaint.getTextBounds(s, 0, s.length(), bounds);

            mainHeight = Math.max(mainHeight, bounds.height());
            width = Math.max(width, bounds.width());

            voffs = voffs < 0 ? bounds.height() : voffs;
        }
        // Float division here, unlike the integer division in the selected-item box.
        float height = mainHeight + mainHeight / 4.0f;
        // For example, 4 lines at mainHeight 20 give 4 × 25 = 100.
        height *= lines.size();

        int rr = (int) (4 * density);
        // The box ends 24 dp above the point and starts 30 dp left of it. The pointer triangle
        // spans 10 dp either side of the point.
        float hotX = 30 * density, hotY = 24 * density;
        // At density 2, a 100 px tall box for a point at (500, 400) starts at left 440 and top 400
        // - 48 - 100 = 252.
        float left = p.x - hotX;
        float top = p.y - hotY - height;
        // White fill is queued before the grid outline, for both the box and the triangle, so
        // outlines stay visible.
        state.refresher.addRoundRectOnLayer(1, false, false, dto, new RectF(left, top, left + width, top + height), rr, rr, state.whitePaint);
        state.refresher.addRoundRectOnLayer(1, false, false, dto, new RectF(left, top, left + width, top + height), rr, rr, state.gridPaint);

        // Half the outline stroke plus 0.1 px. The triangle's top overlaps the box border and its
        // tip stops just short of the point.
        float margin = (float)(state.gridPaint.getStrokeWidth() / 2 + 0.1);

        Path triangle = new Path();
        // The path stays open between the two base corners: filling closes it implicitly, while
        // the outline strokes only the two slanted sides.
        triangle.moveTo(p.x - hotX / 3.0f, p.y - hotY - margin);
        triangle.lineTo(p.x, p.y - margin);
        triangle.lineTo(p.x + hotX / 3.0f, p.y - hotY - margin);

        // A separate copy for the outline, so the two queued entries hold different Path objects.
        Path triangle2 = new Path(triangle);

        state.refresher.addPathOnLayer(1, false, false, dto, triangle, state.whitePaint);
        state.refresher.addPathOnLayer(1, false, false, dto, triangle2, state.gridPaint);

        // A dot with a 1 dp radius marks the exact point.
        state.refresher.addCircleOnLayer(1, false, false, dto, p.x, p.y, density, state.textPaint);

        // Rows use the same 1.25 pitch as the box height, starting one text height below the box
        // top.
        for (Iterator i = lines.iterator(); i.hasNext(); ) {
            String s = (String) i.next();
            state.refresher.addTextOnLayer(1, false, false, dto, s, left + 0, top + voffs, state.textPaint);
            voffs += mainHeight + mainHeight / 4.0f;
        }
    }

    /**
     * Lays out battery text at x, then an up or down arrow after `spacing` when online is known,
     * then the status text. The status text is always shifted by arrowWidth + statusGap, even when there is
     * no arrow. With the caller's values and mainHeight 20, the arrow spans y-16 to y+4.
     */
    public static void drawLabel(OverlayState state, TrackedUser dto, float x, float y, float voffs, float spacing, float statusGap, int arrowWidth, float arrowHeight, float arrowDrop) {
        String batteryText = batteryText(dto);
        String statusText = statusText(dto);

        Rect bounds = new Rect();
        state.textPaint.getTextBounds(batteryText, 0, batteryText.length(), bounds);
        // Only the battery text's width is needed, to place the arrow and the status text after
        // it.
        int batteryWidth = bounds.width();

        state.refresher.addText(true, dto, batteryText, x, y, state.textPaint);

        // charging is a Boolean: true picks the up arrow, false the down arrow, and null leaves
        // the slot empty.
        if (dto.charging != null) {
            Bitmap bmp = dto.charging ? state.arrowUpBitmap : state.arrowDownBitmap;

            Rect bmpBnds = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

            // At x = 0, y = 100, battery width 80 and the caller's values for mainHeight 20, the
            // arrow box is (84, 84, 104, 104).
            Rect arrowBounds = new Rect((int)(x + batteryWidth + spacing), (int)(y + arrowDrop - arrowHeight), (int)(x + batteryWidth + spacing + arrowWidth), (int)(y + arrowDrop));

            state.refresher.addBitmap(-1, true, true, dto, bmp, bmpBnds, arrowBounds, null, true);
        }

        state.refresher.addText(true, dto, statusText, x + batteryWidth + spacing + arrowWidth + statusGap, y, state.textPaint);
    }

    /**
     * Empty when batteryLevel is -1 or below. Otherwise it is rendered as a battery percentage.
     */
    public static String batteryText(TrackedUser dto) {
        String lastText = "";

        if (dto.batteryLevel > -1) {
            lastText = "Battery: " + dto.batteryLevel + "%";
        }

        return lastText;
    }

    /**
     * Returns empty when batteryLevel is below 0, otherwise " / ", the temperature and the age in
     * brackets; with no temperature it reads " /  (age)" with two spaces.
     */
    public static String statusText(TrackedUser dto) {
        String statusText = "";

        if (dto.batteryLevel > -1) {
            String tempText = "";
            // Float.MIN_VALUE marks no temperature. °F = °C × 9/5 + 32, so 20 °C shows as 68 °F.
            if (dto.batteryTemperature != Float.MIN_VALUE) {
                if (Configuration2.unit == DistanceUnit.Imperial) {
                    tempText = Math.round((dto.batteryTemperature * 9.0f / 5.0f) + 32) + "°F";
                } else {
                    tempText = Math.round(dto.batteryTemperature) + "°C";
                }
            }
            // Age is the seconds since batteryReceivedAt plus batteryAgeSec. The " / " and age parts are
            // present even when there is no temperature.
            long dataAge = (SystemClock.elapsedRealtime() - dto.batteryReceivedAt) / 1000L;
            statusText = " / " + tempText + " (" + MapOverlayController.formatAge(dataAge + dto.batteryAgeSec, true) + ")";
        }

        return statusText;
    }

    /**
     * Always returns false, so no item is snapped to.
     */
    @Override
    public boolean onSnapToItem(int x, int y, Point snapPoint, org.osmdroid.api.IMapView mapView) {
        return false;
    }

    /**
     * Returns false and clears locked when there is no position, so following can try again on a
     * later frame. Otherwise a ResetPendingTrackTask is queued to run 3 s after the map moves.
     */
    public boolean centerOnItem(TrackedUser friendData) {
            boolean hasTarget = false;
            GeoPoint geoPoint = null;
            if (friendData.lastPoint != null) {
                geoPoint = friendData.lastPoint.geoPoint;
            }

            if (geoPoint != null) {
                // The map pans to the point; the task posted next holds this overlay and runs 3 s
                // later.
                mapView.getController().animateTo(geoPoint);
                mapView.postDelayed(new ResetPendingTrackTask(this), 3000);

                hasTarget = true;
            } else {
                state.locked = false;
            }

            return hasTarget;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        // In region-recording mode, a long press drops any current selection and starts a new
        // drag. pressed records whether a selection existed beforehand.
        if (state.editingBounds) {
            state.pressed = state.boundsLat1 != Double.MIN_VALUE;
            state.boundsLat1 = Double.MIN_VALUE;
            state.boundsLon1 = Double.MIN_VALUE;
            state.boundsLat2 = Double.MIN_VALUE;
            state.boundsLon2 = Double.MIN_VALUE;

            state.lastTouch = motionEvent;
            state.tapActive = true;

            try {
                // Any failure getting or using the vibrator is ignored, so recording still starts
                // and the map is still redrawn.
                Vibrator v = (Vibrator) mapView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null)
                    v.vibrate(new long[]{0, 100}, -1);
            } catch (Exception _ex) {
            }
            // The redraw shows the "Recording private region" label, since tapActive is now set.
            state.refresher.markDirty();
            mapView.invalidate();
        } else {
            // Outside recording mode, a long press on a marker opens its context menu; anywhere
            // else the nearest track point may be picked.
            TrackMarker selectedItemData = findItemAt(motionEvent);
            if (selectedItemData != null) {
                state.eventListener.showFriendContextMenu(mapView, selectedItemData.track);
            } else {
                org.osmdroid.views.MapView.Projection projection = mapView.getProjection();
                // The touch is projected to a GeoPoint and back, so p and bestP both come from the
                // same projection call.
                GeoPoint g = (GeoPoint) projection.fromPixels((int) motionEvent.getX(), (int) motionEvent.getY());

                Point p = new Point();
                mapView.getProjection().toMapPixels(g, p);

                // The finder is given the touch as both a GeoPoint and map pixels, and afterwards
                // holds the closest point in bestPoint and its track in bestTrack.
                NearestPointFinder finder = new NearestPointFinder(this, g, p);

                for (Iterator markerInfo = items.iterator(); markerInfo.hasNext(); ) {
                    OsmMarkerItem item = (OsmMarkerItem)markerInfo.next();
                    // Uses the same filters as drawing, so only tracks that are drawn can be
                    // picked.
                    if (Configuration2.displayFriendTracks && item != selfItem) {
                        TrackPointList trackPoints = item.style.track.trackPoints;
                        if (trackPoints.size() > 1)
                            finder.considerTrack(trackPoints, item.style.track);
                    }
                    if (Configuration2.displayOwnTrack && item == selfItem)
                        finder.considerTrack(state.currentTrack.trackPoints, state.currentTrack);
                }
                if (finder.bestPoint != null) {
                    Point bestP = new Point();
                    mapView.getProjection().toMapPixels(finder.bestPoint.geoPoint, bestP);

                    // A track point counts as hit only inside a square of ±touchTolerance px
                    // around it.
                    boolean hit = p.x >= bestP.x - OverlayState.touchTolerance &&
                            p.x <= bestP.x + OverlayState.touchTolerance &&
                            p.y >= bestP.y - OverlayState.touchTolerance &&
                            p.y <= bestP.y + OverlayState.touchTolerance;

                    // For example, with a tolerance of 20, a touch at (105, 212) hits a point at
                    // (100, 200), since both offsets are within 20.
                    if (hit)
                    {
                        state.pickedPoint = finder.bestPoint;
                        state.pickedTrack = finder.bestTrack;
                        state.refresher.markDirty();
                        mapView.invalidate();
                    }
                }
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        // Squared distances avoid a square root. The threshold is 100 dp, so at density 2 it is
        // 200 px, squared to 40000.
        double distance = Math.pow(motionEvent1.getX() - motionEvent.getX(), 2) + Math.pow(motionEvent1.getY() - motionEvent.getY(), 2);
        double threshold = Math.pow(100.0f * density, 2);
        if (distance > threshold) {
            // The toast is shown only when following was on; the reset below runs either way.
            if (state.followLabel != null) {
                Toast.makeText(mapView.getContext(), "Auto-follow mode deactivated.", Toast.LENGTH_SHORT).show();
            }
            state.followLabel = null;
            // Also clears the move counters that onTouchEvent updates.
            state.frameCount = 0;
            state.lastX = -1;
            state.lastY = -1;
        }
        // Returns false, so the map still pans during the scroll.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        TrackMarker item = findItemAt(motionEvent);
        if (item != null)
        {
            // Tapping the marker that is already selected hides its details.
            if (state.selected != item) {
                // showDetails with the new marker moves the selection; with null it closes the
                // box.
                state.showDetails(item);
            } else {
                state.showDetails(null);
            }
            mapView.invalidate();
        }
        else if (state.pickedPoint != null)
        {
            // A tap away from every marker dismisses the picked-point popup, if one is shown.
            state.pickedPoint = null;
            state.refresher.markDirty();
            mapView.invalidate();
        }
        // Returns false, so the tap is not consumed.
        return false;
    }

    /**
     * Uses the same touch-to-map-pixel round trip as onLongPress and returns the hit marker's
     * TrackMarker, or null when no marker is hit.
     */
    private TrackMarker findItemAt(MotionEvent event)
    {
        // find item at touch point
        TrackMarker selectedItemData = null;
        GeoPoint g = (GeoPoint) mapView.getProjection().fromPixels((int)event.getX(), (int)event.getY());
        Point p = new Point();
        mapView.getProjection().toMapPixels(g, p);
        for (Iterator markerInfo = items.iterator(); markerInfo.hasNext(); )
        {
            OsmMarkerItem item = (OsmMarkerItem)markerInfo.next();
            Point q = new Point();
            mapView.getProjection().toMapPixels(item.getPoint(), q);
            // The hit test uses the item's own drawable when it has one, else mDefaultMarker. Offsets are
            // relative to the item's projected point.
            if (hitTest(item, item.getMarker(0) == null ? mDefaultMarker : item.getMarker(0),
                        p.x - q.x, p.y - q.y))
            {
                selectedItemData = item.style;
                // First match in list order wins. The self item is kept at index 0.
                break;
            }
        }
        return selectedItemData;
    }

    /**
     * The gesture detector sees every event first; the recording and move handling below runs only
     * when it did not handle the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event, org.osmdroid.views.MapView osmMapView)
    {
        boolean handled = gestureDetector.onTouchEvent(event);
        if (!handled)
        {
            if (state.tapActive)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Recording stays active after lift-off only if no rectangle was dragged and
                    // none existed at the long press.
                    state.tapActive = state.boundsLat1 == Double.MIN_VALUE && !state.pressed;
                    state.refresher.markDirty();
                    osmMapView.invalidate();
                }
                else if (state.tapActive && event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    // lastTouch is the long-press event, so the rectangle spans from there to the
                    // current finger position in any drag direction.
                    MotionEvent start = state.lastTouch;
                    // Screen y grows downward, so g1 (smaller x, larger y) is the south-west corner
                    // and g2 (larger x, smaller y) the north-east corner, matching how the
                    // selection is drawn.
                    int minX = (int) (start.getX() < event.getX() ? start.getX() : event.getX());
                    int maxY = (int) (start.getY() > event.getY() ? start.getY() : event.getY());
                    int maxX = (int) (start.getX() >= event.getX() ? start.getX() : event.getX());
                    int minY = (int) (start.getY() <= event.getY() ? start.getY() : event.getY());

                    GeoPoint g1 = (GeoPoint) osmMapView.getProjection().fromPixels(minX, maxY);
                    GeoPoint g2 = (GeoPoint) osmMapView.getProjection().fromPixels(maxX, minY);

                    // Stored in degrees (E6 / 1E6). boundsLat2 leaving Double.MIN_VALUE is what
                    // enables the selection drawing.
                    state.boundsLon1 = g1.getLongitudeE6() / 1E6;
                    state.boundsLat1 = g1.getLatitudeE6() / 1E6;
                    state.boundsLon2 = g2.getLongitudeE6() / 1E6;
                    state.boundsLat2 = g2.getLatitudeE6() / 1E6;

                    state.refresher.markDirty();
                    osmMapView.invalidate();
                    // Consumes the move so the map does not pan while a region is dragged.
                    return true;
                }
            }
            else
            {
                // Outside recording, every unhandled touch shows the transparent panel.
                state.eventListener.showTransparentPanel();

                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    if (event.getHistorySize() > 1)
                    {
                        // frameCount counts only moves with history where both x and y changed.
                        if (event.getX() != state.lastX && event.getY() != state.lastY)
                            state.frameCount++;
                    }
                    state.lastX = event.getX();
                    state.lastY = event.getY();
                }
            }
        }
        // Returns the detector's result; the only other true return is the consumed drag move
        // above.
        return handled;
    }

    public void setItems(LinkedList otherItems)
    {
        // Modifies the caller's list by putting the self item first.
        if (selfItem != null)
            otherItems.add(0, selfItem);
        if (state.selected != null)
        {
            for (Iterator markerInfo = otherItems.iterator(); markerInfo.hasNext(); )
            {
                OsmMarkerItem item = (OsmMarkerItem)markerInfo.next();
                // The selection is re-pointed at the new marker with the same userId.
                if (item.style.track.userId == state.selected.track.userId)
                {
                    state.showDetails(item.style);
                    break;
                }
            }
        }
        this.items = otherItems;
        // Runs after items is replaced, because size() and createItem() read that list.
        populate();
    }

    public void setSelfIcon(Drawable icon)
    {
        // Kept so self items created later get the same anchor.
        state.pinDrawable = icon;
        if (selfItem != null)
            OsmMarkerItem.applyAnchor(selfItem, icon);
    }

    /**
     * Marker for the current user. setItems and updateSelfItem put it at index 0, and drawing and
     * picking compare against it by reference.
     */
    public OsmMarkerItem selfItem;

    /**
     * Builds a new self marker at trackPoint from state.currentTrack with strokePaint, records it
     * in pendingSelection and puts it at the head of items.
     */
    public void updateSelfItem(TrackPoint trackPoint)
    {
        // The old head is dropped only if it is the current user's marker, which avoids a
        // duplicate self item.
        if (items.size() > 0 &&
            ((OsmMarkerItem)items.getFirst()).style.track.username.equals(state.currentTrack.username))
            items.removeFirst();

        TrackMarker selfData = new TrackMarker(state.currentTrack, state.strokePaint);
        state.pendingSelection = selfData;
        selfItem = new OsmMarkerItem(trackPoint.geoPoint, "", "", selfData);
        if (state.pinDrawable != null)
            OsmMarkerItem.applyAnchor(selfItem, state.pinDrawable);

        // Keeps details open on the new self marker if the old one was selected.
        if (state.selected != null && state.selected.track.username.equals(selfItem.style.track.username))
            state.showDetails(selfItem.style);

        // populate is needed because the list was changed in place.
        items.add(0, selfItem);
        populate();
    }

    /**
     * Splits the track into separate paths wherever consecutive serverTimes differ by more than
     * maxTrackGapMs. For example, with a 60 s interval, points at 0 s, 30 s and 200 s give
     * two paths.
     */
    private void drawTrack(TrackedUser dto, org.osmdroid.views.MapView.Projection projection, TrackPointList trackPoints, Paint trackPaint)
    {
        // Starting at -1 makes the first point open a path whenever its serverTime exceeds the
        // interval minus 1.
        long previousServerTime = -1;
        Path path = null;
        Point p = new Point();
        for (Iterator i1 = trackPoints.iterator(); i1.hasNext(); )
        {
            TrackPoint tp = (TrackPoint)i1.next();
            projection.toMapPixels(tp.geoPoint, p);
            if (tp.serverTime - previousServerTime > Configuration2.maxTrackGapMs)
            {
                // The finished path is queued before a new one replaces it.
                if  (path != null)
                    state.refresher.addPath(false, dto, path, trackPaint);
                path = new Path();
                projection.toMapPixels(tp.geoPoint, p);
                path.moveTo(p.x, p.y);
            }
            // After moveTo, lineTo to the same point adds a zero-length segment, so every path
            // starts with one.
            if (path != null) path.lineTo(p.x, p.y);
            previousServerTime = tp.serverTime;
        }
        // The last open path is queued after the loop; an empty list leaves path null and queues
        // nothing.
        if (path != null) state.refresher.addPath(false, dto, path, trackPaint);
    }
}
