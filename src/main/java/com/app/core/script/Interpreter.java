/*
 * Wraps one ScriptEngine built from the given BaseDeviceInfo. parse turns source into a Node tree
 * with the engine's parser, and execute evaluates that tree. The variable and function lookups
 * pass straight through to the engine.
 */
package com.app.core.script;

import com.a.a.storage.BaseDeviceInfo;
import java.util.ArrayList;

public class Interpreter {

    /**
     * Public because UserFunctions swaps this engine's variables table around each call.
     */
    public ScriptEngine engine;

    public Interpreter(BaseDeviceInfo app) {

        this.engine = new ScriptEngine(app);
        setDebug(false);
    }

    public Object execute(Node syntaxTree) {
        Object result = null;
        if (syntaxTree != null) {
            try {
                result = engine.evaluate(syntaxTree);
            } catch (Exception e) {
                e.printStackTrace();
                syntaxTree.dumpAll();
            }
        }
        return result;
    }

    public Object getVariable(String name) {
        return engine.getVariable(name);
    }

    public void setVariable(String name, Object value) {
        engine.setVariable(name, value);
    }

    /**
     * The flag is set both on the engine and on the object returned by getParser.
     */
    public void setDebug(boolean debug) {
        engine.debug = debug;
        engine.getParser().debug = debug;
    }

    public Node parse(String source) {
        return engine.getParser().parse(source);
    }

    public ArrayList<Node> findFunctions(Node n) {
        ArrayList<Node> nodes = new ArrayList();
        engine.collectFunctions(n, nodes);
        return nodes;
    }
}
