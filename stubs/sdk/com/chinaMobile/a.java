// Stands in for com.chinaMobile.a of the China Mobile analytics SDK (not served by any Maven registry):
// the listener type for online configuration updates.
package com.chinaMobile;

public interface a {
}
