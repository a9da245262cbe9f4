/*
 * Implements the script language's built-in functions behind the FunctionLibrary interface. invoke
 * compares the name against fixed strings in one if-chain, casts each argument to the type its
 * branch expects and returns a boxed value, the shared TRUE or null. hasFunction answers only from
 * the reservedNames set that the constructor fills. The import, delete, clear_variables and
 * http_get branches call back into the ScriptEngine given at construction, and several branches
 * write to the standard streams.
 */
package com.app.core.script;

import com.app.client.http.HttpRequest;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

public class BuiltinFunctions implements FunctionLibrary {

    public static final Boolean TRUE = new Boolean(true);
    /**
     * hasFunction recognises only these names. debug is handled by invoke but is not in this set,
     * so hasFunction reports false for it.
     */
    protected HashSet<String> reservedNames = new HashSet();
    protected ScriptEngine engine;
    protected Random random;

    public BuiltinFunctions(ScriptEngine engine) {
        reservedNames.add("print");
        reservedNames.add("error");
        reservedNames.add("random");
        reservedNames.add("release");
        reservedNames.add("delete");
        reservedNames.add("import");
        reservedNames.add("sleep");
        reservedNames.add("import_once");
        reservedNames.add("array");
        reservedNames.add("array_push");
        reservedNames.add("array_push_set");
        reservedNames.add("array_count");
        reservedNames.add("array_clear");
        reservedNames.add("array_get");
        reservedNames.add("array_dump");
        reservedNames.add("substring");
        reservedNames.add("length");
        reservedNames.add("char_at");
        reservedNames.add("http_get");
        reservedNames.add("upcase");
        reservedNames.add("lowcase");
        reservedNames.add("typeof");
        reservedNames.add("clear_variables");
        this.engine = engine;
        this.random = new Random();
    }

    @Override
    public Object invoke(String fname, ArrayList<Object> parameters) {
        if ("sleep".equals(fname)) {
            try {
                // The argument is a millisecond count. The lookup and cast sit inside the try, so
                // a missing or non-Integer argument is swallowed, as is an interruption, and the
                // call still returns null.
                Thread.sleep((Integer) parameters.get(0));
            } catch (Exception e) {
            }
            return null;
        }
        if ("import_once".equals(fname) || "import".equals(fname)) {
            String file = (String) parameters.get(0);
            Boolean store;
            // The optional second argument is passed to loadScript as store and defaults to
            // true.
            if (parameters.size() > 1) {
                store = (Boolean) parameters.get(1);
            } else {
                store = true;
            }
            // The module name is the last path segment with every ".mm" removed, so
            // "lib/net/util.mm" gives "util".
            String[] tokens = file.split("/");
            String name = tokens[tokens.length - 1].replace(".mm", "");
            System.out.println("EXT:" + engine.getPackage(name));
            // import loads every time, while import_once loads only when the engine has no package
            // under that name. Both return TRUE whether or not anything was loaded.
            if ("import".equals(fname) || ("import_once".equals(fname) && engine.getPackage(name) == null)) {
                System.out.println("Loading:" + file + " Module:" + name + " use ctx:" + store);
                engine.loadScript(name, file, store);
            }
            return TRUE;
        }
        if ("random".equals(fname)) {

            Integer min = (Integer) parameters.get(0);
            Integer max = (Integer) parameters.get(1);
            // Equal bounds return at once because nextInt(0) throws. Otherwise the result lies in
            // [min, max): min 3 and max 7 gives nextInt(4), which is 0 to 3, so the result is 3 to
            // 6. A max below min makes nextInt throw.
            if (min.intValue() == max.intValue()) {
                return new Integer(max);
            }

            int rnd = random.nextInt(max - min);

            return new Integer(min + rnd);
        }
        if ("print".equals(fname) || "error".equals(fname)) {
            PrintStream ps = System.out;

            if ("error".equals(fname)) {
                ps = System.err;
            }
            // Every argument is followed by one space, so print("a", 1) writes "a 1 " and then the
            // line end.
            for (Object o : parameters) {
                ps.print(o);
                ps.print(" ");
            }
            ps.println();
            return TRUE;
        }
        if ("debug".equals(fname)) {
            System.out.println("PRINT_DEBUG");
            return TRUE;
        } else if (("delete".equals(fname)) || ("release".equals(fname))) {
            String var = (String) parameters.get(0);
            if (var != null) {
                // clean drops every '@' and '$' anywhere in the name, but only the first character
                // picks the target. '@' removes a stored value, '$' removes a variable, and any
                // other first character does nothing. An empty name throws at charAt(0).
                String clean = var.replace("@", "").replace("$", "");
                if (var.charAt(0) == '@') {
                    engine.removeStored(clean);
                } else if (var.charAt(0) == '$') {
                    engine.removeVariable(clean);
                }
            }
            return TRUE;
        } else if ("array".equals(fname)) {
            return new ArrayList();
        } else if ("typeof".equals(fname)) {
            Object o = parameters.get(0);
            // The checks run in this order, and null or any unlisted type gives "O".
            return o instanceof String ? "S"
                    : o instanceof ArrayList ? "A"
                    : o instanceof Boolean ? "B"
                    : o instanceof Integer ? "I"
                    : "O";
        } else if (("array_push".equals(fname)) || ("array_push_set".equals(fname))) {
            ArrayList array = (ArrayList) parameters.get(0);
            if (array != null) {
                Object val = parameters.get(1);
                // array_push always appends, while array_push_set appends only when no element
                // equals the value. A null list is skipped quietly, and both forms return null.
                if (!"array_push_set".equals(fname) || !array.contains(val)) {
                    array.add(val);
                }
            }
            return null;
        } else if (("upcase".equals(fname)) || ("lowcase".equals(fname))) {
            String val = (String) parameters.get(0);
            return "upcase".equals(fname) ? val.toUpperCase() : val.toLowerCase();
        } else if ("array_count".equals(fname)) {
            ArrayList array = (ArrayList) parameters.get(0);
            return new Integer(array.size());
        } else if ("array_clear".equals(fname)) {
            ArrayList array = (ArrayList) parameters.get(0);
            array.clear();
            return null;
        } else if ("array_get".equals(fname)) {
            ArrayList array = (ArrayList) parameters.get(0);
            Integer position = (Integer) parameters.get(1);
            return array.get(position);
        } else if ("array_dump".equals(fname)) {
            ArrayList array = (ArrayList) parameters.get(0);
            for (Object o : array) {
                System.out.print(" " + o);
            }
            System.out.println();
            return null;
        } else if ("length".equals(fname)) {
            // A string gives its character count and a list its size. Any other value, null
            // included, gives 0.
            int l = 0;
            Object o = parameters.get(0);
            if (o instanceof String) {
                l = ((String) o).length();
            }
            if (o instanceof ArrayList) {
                l = ((ArrayList) o).size();
            }
            return new Integer(l);
        } else if ("substring".equals(fname)) {
            String source = (String) parameters.get(0);
            Integer start = (Integer) parameters.get(1);
            // With two arguments the rest of the string from start is returned. With three the end
            // is exclusive, so substring("hello", 1, 3) gives "el".
            if (parameters.size() < 3) {
                return source.substring(start);
            }
            Integer end = (Integer) parameters.get(2);
            return source.substring(start, end);
        } else if ("clear_variables".equals(fname)) {
            engine.clearVariables();
            return null;
        } else if ("char_at".equals(fname)) {
            String str = (String) parameters.get(0);
            Integer i = (Integer) parameters.get(1);
            return String.valueOf(str.charAt(i));
        } else if ("http_get".equals(fname)) {
            String url = (String) parameters.get(0);
            if (url != null) {
                String result = HttpRequest.fetchText(url);
                // With a second argument the handler runs synchronously before the text is
                // returned, and its result is discarded.
                if (parameters.size() > 1) {
                    // Calls the named script handler with the fetched text
                    String handlerName = (String) parameters.get(1);
                    // The call node ends up with type 10, value "F", the handler name as its first
                    // child and the fetched text as its one argument. ofUnary builds it as type 1,
                    // which is then overwritten.
                    Node evt = Node.ofUnary("F", Node.ofString(handlerName));
                    evt.addChild(Node.ofString(result));
                    evt.type = 10;
                    engine.callFunction(evt);
                }
                return result;
            } else {
                // A null url fetches nothing and gives an empty string.
                return "";
            }
        }
        return null;
    }

    @Override
    public boolean hasFunction(String fname) {
        return reservedNames.contains(fname);
    }
}
