/*
 * Contract for a function package: report whether it has a name, then invoke that name with
 * arguments.
 */
package com.app.core.script;

import java.util.ArrayList;

public interface FunctionLibrary {

	public Object invoke(String functionName, ArrayList<Object> args);
	public boolean hasFunction(String name);
}
