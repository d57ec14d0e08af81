/*
 * Maps a location accuracy value onto one of five ordered levels, each with an integer value, a
 * display label and an upper threshold. findForAccuracy picks the level with the smallest
 * threshold at or above the accuracy, and findByValue looks a level up by its integer value.
 */
package com.telriria.RealtimeTracker;

public enum AccuracyLevel implements ValueLabel {
	Excellent(0,"Excellent",15),
	Good(1,"Good",30),
	Sufficient(2,"Sufficient",50),
	Poor(3,"Poor",120),
	/**
	 * A threshold of Integer.MAX_VALUE lets findForAccuracy return VeryPoor for any accuracy above
	 * 120, up to that bound.
	 */
	VeryPoor(4,"Very poor", Integer.MAX_VALUE);
	
	private int value;
	private String label;
	private int threshold;
	
	private AccuracyLevel(int value,String label,int threshold){
		this.value=value;
		this.label=label;
		this.threshold=threshold;
	}
	@Override
	public int getValue() {
		return value;
	}
	@Override
	public String getLabel() {
		return label;
	}
	public int getThreshold() {
		return threshold;
	}
	/**
	 * The threshold lives on a shared enum constant, so changing it affects every later
	 * findForAccuracy call in the process.
	 */
	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
	public static AccuracyLevel findByValue(int value,AccuracyLevel defaultValue){
		for (AccuracyLevel v :values()){
			if ( v.getValue()==value) 
			{
				// The fallback is overwritten only on a match, so an unknown value returns
				// defaultValue unchanged.
				defaultValue =v; 
				break; 
			}
		}
		return defaultValue;
	}
	public static AccuracyLevel findForAccuracy(float accuracy){
		AccuracyLevel level=null;
		for (AccuracyLevel v :values()){
			// Example: accuracy 40 passes Sufficient (50), Poor (120) and VeryPoor, and the
			// smallest threshold wins, giving Sufficient. An accuracy of exactly 15 gives
			// Excellent because the test is >=.
			if ( v.getThreshold()>=accuracy){
				if (level==null || v.getThreshold()<level.getThreshold()){
					level=v; 
				}
			}
			
		}
		return level;
	}


	
}
