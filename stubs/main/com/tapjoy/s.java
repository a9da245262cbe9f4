// Stand-in for the Tapjoy offer SDK (not to be had here): the connection callbacks.
package com.tapjoy;

public interface s {

	void a();

	void b();

	void a(int i);
}
