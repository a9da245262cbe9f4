// Stand-in for the Tapjoy offer SDK (not to be had here): a featured app.
package com.tapjoy;

public class k {

	/** price, title, amount, image address and download addresses */
	public String a, c, e, f, g, h;
}
