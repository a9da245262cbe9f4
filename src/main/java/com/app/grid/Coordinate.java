/*
 * A mutable row and column pair with public fields and no behaviour.
 */
package com.app.grid;

public class Coordinate {
		
	public int row;
	public int column;
	
}
