/*
 * Keeps script-defined functions by name and runs them on request. loadFunctionsFrom parses source
 * through the Interpreter and stores each function node found. invoke looks one up and puts a
 * shallow clone of the engine's variables table in place. It binds f_name and the parameters in
 * that clone, executes the body, then clears the clone and puts the saved table back.
 */
package com.app.core.script;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

public class UserFunctions implements FunctionLibrary {

    public static final Boolean TRUE = new Boolean(true);
    /**
     * Keyed by each node's value, the function name. Hashtable rejects null keys and values.
     */
    protected Hashtable<String, Node> functions = new Hashtable();
    protected Interpreter interpreter;
    protected Random random;

    public UserFunctions(Interpreter i) {
        interpreter = i;
        random = new Random();
    }

    @Override
    public Object invoke(String fname, ArrayList<Object> parameters) {
        Node n = null, block = null;
        Object returnValue = null;

        block = functions.get(fname);

        Hashtable<String, Object> variables = interpreter.engine.variables;
        interpreter.engine.variables = (Hashtable) interpreter.engine.variables.clone();
        ArrayList<String> vnames = new ArrayList();

        if (block != null) {

            interpreter.engine.setVariable("f_name", fname);
            int paramCount = 0;
            if (block.children != null) {
                for (Node child : block.children) {
                    if (child.type == 2) {
                        String name = child.value;

                        // A leading '$' is dropped for the binding, and arguments bind by
                        // position. For f($a, $b) called with [5], a is 5 and b is 0. A null
                        // argument also becomes 0, and extra arguments are ignored.
                        if (name.charAt(0) == '$') {
                            name = name.substring(1);
                        }
                        vnames.add(child.value);
                        Object o = argAt(parameters, paramCount);
                        if (o != null) {
                            interpreter.setVariable(name, o);
                        } else {
                            //INIT params with 0
                            interpreter.setVariable(name, new Integer(0));
                        }
                        paramCount++;
                    }
                    // The block child is the body. If there is none, n stays null and execute
                    // returns null.
                    if (child.type == 6) {
                        n = child;
                        returnValue = n;
                    }
                }
            }

            returnValue = interpreter.execute(n);
            interpreter.engine.variables.clear();
            interpreter.engine.variables = variables;
        }
        return returnValue;
    }

    public Object argAt(ArrayList<Object> parameters, int pos) {
        // Positions past the end give null, which invoke turns into 0.
        if (pos >= parameters.size()) {
            return null;
        }
        return parameters.get(pos);
    }

    @Override
    public boolean hasFunction(String fname) {
        return functions.get(fname) != null;

    }

    /**
     * Every node returned by findFunctions is stored under its value, so a later node with the same
     * value replaces an earlier one.
     */
    public void loadFunctionsFrom(String source) {

        // Parser.parse returns only the last top-level statement, so only definitions inside that
        // tree are passed to findFunctions.
        ArrayList<Node> nodes = interpreter.findFunctions(interpreter.parse(source));
        for (Node fnode : nodes) {
            functions.put(fnode.value, fnode);
        }
    }
}
