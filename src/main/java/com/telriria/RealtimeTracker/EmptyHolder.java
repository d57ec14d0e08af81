/*
 * An empty package-private class with no fields or methods.
 */
package com.telriria.RealtimeTracker;

class EmptyHolder {
}
