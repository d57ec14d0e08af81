/*
 * Plain holder for guest settings passed between the network tasks and the screen.
 */
package com.telriria.RealtimeTracker;

/**
 * The guest password and the level of users allowed to view; both start as null.
 */
public class GuestAccess {

	public String password;

	public AllowedUsers level;
	
}
