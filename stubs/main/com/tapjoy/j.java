// Stand-in for the Tapjoy offer SDK (not to be had here): the featured-app listener.
package com.tapjoy;

public interface j {

	/** The featured app offered. */
	void a(k featuredApp);

	/** No offer, or an error. */
	void a(String error);
}
