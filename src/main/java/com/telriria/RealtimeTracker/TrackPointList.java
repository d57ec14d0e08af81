/*
 * Keeps an ordered list of track points together with a bounding box: minX and maxX over
 * longitude, minY and maxY over latitude. Adding a point widens the box. Removing a point from
 * either end recomputes a pair of bounds only when the removed point lay on one of them.
 * Double.MIN_VALUE marks an empty box.
 */
package com.telriria.RealtimeTracker;

import java.util.Iterator;
import java.util.LinkedList;

public class TrackPointList {
	private LinkedList<TrackPoint> points = new LinkedList<TrackPoint>();
	/**
	 * Double.MIN_VALUE in minX means no point has been added yet; expandBounds checks only this
	 * field.
	 */
	public double minX = Double.MIN_VALUE;
	public double maxY = Double.MIN_VALUE;
	public double maxX = Double.MIN_VALUE;
	public double minY = Double.MIN_VALUE;

	public int size(){
		return points.size();
	}
	public void add(TrackPoint trackPoint){
		points.add(trackPoint);
		expandBounds(trackPoint);
	}
	/**
	 * Indexing a LinkedList walks the list, so get costs time in proportion to the index.
	 */
	public TrackPoint get(int index){
		return points.get(index);
	}
	
	public TrackPoint getFirst(){
		return points.size() > 0 ? points.getFirst() : null;
	}
	
	public TrackPoint getLast(){
		return points.size() > 0 ? points.getLast() : null;
	}
	
	public TrackPoint removeFirst(){
		
		TrackPoint removedPoint = null;
		
		if(points.size() > 0){
			removedPoint = points.removeFirst();
			shrinkBounds(removedPoint);
		}
		
		return removedPoint;
	}
	
	public TrackPoint removeLast(){
		TrackPoint removedPoint = null;
		
		if(points.size() > 0){
			removedPoint = points.removeLast();
			shrinkBounds(removedPoint);
		}
		
		return removedPoint;
	}
	
	public Iterator<TrackPoint> iterator(){
		return points.iterator(); 
	}
	
	public void clear(){
		points.clear();
		
		minX = Double.MIN_VALUE;
		maxY = Double.MIN_VALUE;
		maxX = Double.MIN_VALUE;
		minY = Double.MIN_VALUE;
	}
	
	public TrackPointList(){
		
	}
	
	/**
	 * Copies the point references and bounds, so both lists share the same TrackPoint objects.
	 */
	public TrackPointList(TrackPointList source){
		points.addAll(source.points);
		minX = source.minX;
		maxY = source.maxY;
		maxX = source.maxX;
		minY = source.minY;
	}
	
	private void expandBounds(TrackPoint point){
		
		// The first point sets all four bounds to its own coordinates.
		if(minX == Double.MIN_VALUE){
			minX = point.longitude;
			maxY = point.latitude;
			maxX = point.longitude;
			minY = point.latitude;
		}
		
		if(point.latitude > maxY){
			maxY = point.latitude;
		}
		
		if(point.longitude < minX){
			minX = point.longitude;
		}
		
		if(point.latitude < minY){
			minY = point.latitude;
		 }
		if(point.longitude > maxX){
			 maxX = point.longitude;
		 }
		
	}
	
	private void shrinkBounds(TrackPoint removedPoint){
		
		// minX and maxY are rescanned together, and only when the removed point touched one of
		// them. For example, removing a point at longitude 5 while minX is 3 and maxY comes from
		// another point keeps both bounds as they are.
		if(minX == removedPoint.longitude || maxY == removedPoint.latitude){
			if(points.size() > 0){
				minX = points.get(0).longitude;
				maxY = points.get(0).latitude;
				for(TrackPoint point: points){
					if(point.latitude > maxY){
						maxY = point.latitude;
					}
					if(point.longitude < minX){
						minX = point.longitude;
					}
				}
			}
			else{
				minX = Double.MIN_VALUE;
				maxY = Double.MIN_VALUE;
			}
			
		}
		
		// maxX and minY are rescanned as a pair in the same way.
		if(maxX == removedPoint.longitude || minY == removedPoint.latitude){
			if(points.size() > 0){
				maxX = points.get(0).longitude;
				minY = points.get(0).latitude;
				for(TrackPoint point: points){
					if(point.latitude < minY){
						minY = point.latitude;
					 }
					if(point.longitude > maxX){
						 maxX = point.longitude;
					 }
				}
			}
			else{
				maxX = Double.MIN_VALUE;
				minY = Double.MIN_VALUE;
			}
		}
	}

}
