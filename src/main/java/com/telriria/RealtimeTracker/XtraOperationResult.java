/*
 * Records whether each of the three GPS extra commands was accepted; a flag stays false when its
 * command was not requested or did not run.
 */
package com.telriria.RealtimeTracker;

public class XtraOperationResult {
	boolean deleteAidingSent;
	boolean timeInjected;
	boolean xtraInjected;
}
