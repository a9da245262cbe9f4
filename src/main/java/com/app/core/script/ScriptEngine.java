/*
 * Evaluates parsed script trees against a variable table, an app cache for names prefixed with
 * '@', and registered function packages. evaluate switches on the node type and recurses into
 * children, so blocks, operators, conditionals and loops all reduce to nested evaluate calls.
 * Function calls go through callFunction and findPackage; the constructor registers a built-in
 * package as "wb.base", and loadScript adds packages built from script text. Values are plain
 * Integer, Boolean and String objects, coerced by toInt, toBoolean and toText as each operator
 * needs.
 */
package com.app.core.script;

import com.a.a.storage.BaseDeviceInfo;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class ScriptEngine {
	protected static final Boolean TRUE_VALUE = new Boolean(true);
	protected static final Boolean FALSE_VALUE = new Boolean(false);

	/**
	 * Integers pass through, Booleans map to 1 or 0, null becomes 0, and anything else is parsed
	 * from its text, so "42" gives 42 while "abc" makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	protected Integer toInt(final Object o) {
		if (o instanceof Integer) {
			return (Integer) o;
		}
		if (o instanceof Boolean) {
			/**
			 * Booleans are treated as 1s and 0s.
			 */
			return new Integer(((Boolean) o).booleanValue() ? 1 : 0);
		}

		return Integer.parseInt(o == null ? (new Integer(0)) + "" : o + "");
	}

	protected Boolean toBoolean(final Object o) {
		if (o instanceof Boolean) {
			return (Boolean) o;
		}
		// Non-Boolean values are parsed from their text, so only "true" in any letter case gives
		// true; the integer 1 and null give false.
		return Boolean.parseBoolean(String.valueOf(o));
	}

	/**
	 * A null operand here throws NullPointerException.
	 */
	protected String toText(final Object o) {
		return o.toString();
	}

	// State:
	BaseDeviceInfo app;
	Parser parser;
	/**
	 * Keyed by name without the '$' prefix; Hashtable rejects null values, which is why assignment
	 * turns null into "" before storing.
	 */
	public Hashtable<String, Object> variables;

	public boolean debug = true;
	public int depth = 0;

	Hashtable<String, FunctionLibrary> packages;
	public String resultText = "";

	/**
	 * Returns the node's value, or null for node types and operators with no branch here; a
	 * statement block returns the value of its last child.
	 */
	protected Object evaluate(final Node n) {
		Object r = null;
		switch (n.type) {
		case 5: // string literal
			r = n.value;
			break;
		case 3: // number
			r = Integer.parseInt(n.value);
			break;
		case 4: // boolean
			r = new Boolean("true".equals(n.value));
			break;
		case 2: // identifier
			// '@name' reads the app cache as text, while '$name' and a bare 'name' both read
			// variables under "name", so '$x' and 'x' are one variable.
			final char unreferenceChar = n.value.charAt(0);
			String identifier = n.value;
			if( unreferenceChar == '$' || unreferenceChar == '@' ) {
				identifier = identifier.substring(1);
			}
			
			if( unreferenceChar == '@') {
				r = readStored(identifier);
				if (debug) {
					System.out.println("GET C:" + r.toString());
				}
			}
			else {
				r = variables.get(identifier);
				if (debug) {
					System.out.println("GET S(" + identifier + "):" + r);
				}
			}
			break;
		case 6: { // statement block
			final ArrayList<Node> l = n.getChildren();
			if (l != null && l.size() > 0) {
				for (final Node x : l) {
					r = this.evaluate(x);
				}
			}
			break;
		}
		case 1: { // operator expression
			// Both operands are evaluated before the operator is checked, so the right side of &&
			// and || runs, with its side effects, even when the left side decides the result.
			final Object a = this.evaluate(n.getChild(0));
			Object b = null;
			if (n.childCount() == 2) {
				if (n.value.equals("-")) {
					b = this.evaluate(n.getChild(1));
				} else {
					b = this.evaluate(n.getChild(1));
				}
			}

			// Increment is rewritten as an assignment of the next number to the same operand, so
			// for x holding 4 the result is 5 and x becomes 5; a null x counts as 0 and becomes 1.
			// Decrement below does the same with minus one.
			if ("++".equals(n.value)) {
				final Integer i = this.toInt(a);
				r = this.evaluate(Node.ofBinary("=", n.getChild(0), Node.ofNumber((i.intValue() + 1) + "")));
				if (debug) {
					System.out.println("++:" + i + " +  = " + (i.intValue() + 1));
				}
			}
			if ("--".equals(n.value)) {
				final Integer i = this.toInt(a);
				r = this.evaluate(Node.ofBinary("=", n.getChild(0), Node.ofNumber((i.intValue() - 1) + "")));
				if (debug) {
					System.out.println("++:" + i + " +  = " + (i.intValue() - 1));
				}

			} else if ("+".equals(n.value)) {
				// The left operand's type picks the operation: an Integer adds, coercing the right
				// side, so 2 + "3" gives 5; a String concatenates, so "a" + 1 gives "a1"; a null
				// or Boolean left side leaves the result null.
				if (a instanceof Integer) {
					final Integer i = this.toInt(a);
					final Integer j = this.toInt(b);
					r = new Integer(i.intValue() + j.intValue());
					if (debug) {
						System.out.println("ADD:" + i + " + " + j + " = " + (i.intValue() + j.intValue()));
					}
				}
				if (a instanceof String) {
					final String i = this.toText(a);
					final String j = this.toText(b);
					r = i + j;
					if (debug) {
						System.out.println("ADD:" + i + " + " + j + " = " + (r));
					}
				}
			} else if ("-".equals(n.value)) {
				if (a instanceof Integer) {
					final Integer i = this.toInt(a);
					final Integer j = this.toInt(b);
					// One child means negation, so -(7) gives -7; two children subtract.
					r = new Integer(n.childCount() == 1 ? -i.intValue() : i.intValue() - j.intValue());
					if (debug) {
						System.out.println("ADD:" + i + " + " + j + " = " + (i.intValue() + j.intValue()));
					}

				}
			} else if ("-".equals(n.value)) {
				final Integer i = this.toInt(a);
				r = i;
				System.out.println("MINUS");
				System.out.println(a);
				System.out.println(" - ");
				System.out.println(b);

				n.dumpAll();

				if (b == null) {
					System.out.println("MINUS-A");
				} else {
					System.out.println("MINUS-B");
					final Integer j = this.toInt(b);
					final Integer result = new Integer(i.intValue() - j.intValue());
					System.out.println("MINUS:" + i + " - " + j + " = " + (i.intValue() - j.intValue()));
					r = result;
				}
			}

			else if ("*".equals(n.value)) {
				final Integer i = this.toInt(a);
				final Integer j = this.toInt(b);
				r = new Integer(i.intValue() * j.intValue());
				if (debug) {
					System.out.println("PRODUCT:" + i + " * " + j + " = " + (j.intValue() * i.intValue()));
				}
			} else if ("%".equals(n.value)) {
				final Integer i = this.toInt(a);
				final Integer j = this.toInt(b);
				// The remainder keeps the left operand's sign, so -7 % 3 gives -1; a zero right
				// operand throws ArithmeticException, as does division below.
				r = new Integer(i.intValue() % j.intValue());
				if (debug) {
					System.out.println("MODULE:" + i + " % " + j + " = " + (i.intValue() / j.intValue()));
				}
			}

			else if ("/".equals(n.value)) {
				final Integer i = this.toInt(a);
				final Integer j = this.toInt(b);
				r = new Integer(i.intValue() / j.intValue());
				if (debug) {
					System.out.println("DIV:" + i + " / " + j + " = " + (i.intValue() / j.intValue()));
				}
			}

			else if ("!".equals(n.value)) {
				// !1 and !null are both true, since neither parses as "true".
				r = new Boolean(!this.toBoolean(a).booleanValue());

			}

			else if ("&&".equals(n.value)) {
				final Boolean i = this.toBoolean(a);
				if (i.booleanValue() == false) {
					r = FALSE_VALUE;
				} else {
					final Boolean j = this.toBoolean(b);
					r = new Boolean(i.booleanValue() && j.booleanValue());
				}

			}

			else if ("||".equals(n.value)) {
				final Boolean i = this.toBoolean(a);
				if (i.booleanValue() == true) {
					r = TRUE_VALUE;
				} else {
					final Boolean j = this.toBoolean(b);
					r = new Boolean(i.booleanValue() || j.booleanValue());
				}

			}

			else if ("=".equals(n.value)) {
				// = set a variable
				final Node targetNode = n.getChild(0);

				// Only an identifier target is written; any other target still returns the value
				// unstored. A null value becomes "" so both the Hashtable and the text cache
				// accept it.
				if (targetNode.type == 2) {
					final String varName = targetNode.value;
					String valAsString;
					if (b == null) {
						b = "";
					}
					valAsString = b.toString();
					final char prefix = varName.charAt(0);

					String baseVarName = varName;
					if (prefix == '$' || prefix == '@') {
						baseVarName = baseVarName.substring(1);
					}

					// '@' targets are saved as text, so reading them back through readStored gives
					// a String even after assigning an Integer; other targets keep the object
					// itself.
					if (prefix == '@') {
						this.saveText(baseVarName, valAsString);
						if (debug) {
							System.out.println("SET C:" + baseVarName + " "
									+ valAsString);
						}
					} else {
						variables.put(baseVarName, b);
						if (debug) {
							System.out.println("SET S:" + baseVarName + " "
									+ b);
						}
					}
				}
				r = b;
			}

			else if ("==".equals(n.value)) {
				// The left operand's type leads. A null left side equals null or anything
				// converting to 0, so null == false is true; an Integer compares numerically, so 3
				// == "3" and 0 == null are true; a Boolean compares parsed booleans; anything else
				// compares text.
				if (a == null) {
					r = new Boolean(b == null || toInt(b).equals(0));
				} else if (a instanceof Integer) {
					r = new Boolean(a.equals(0) && b == null || toInt(a).equals(toInt(b)));
				} else if (a instanceof Boolean) {
					r = new Boolean(toBoolean(a).equals(toBoolean(b)));
				} else {
					r = new Boolean(toText(a).equals(toText(b)));
				}
			} else if ("!=".equals(n.value)) {
				// Negates the same rules, with a null right side counting as 0 beside an Integer,
				// so 0 != null is false.
				if (a == null) {
					r = new Boolean(!(b == null || toInt(b).equals(0)));
				} else if (a instanceof Integer) {
					r = new Boolean(!toInt(a).equals(toInt(b)));
				} else if (a instanceof Boolean) {
					r = new Boolean(!toBoolean(a).equals(toBoolean(b)));
				} else {
					r = new Boolean(!toText(a).equals(toText(b)));
				}
			}

			else if (">".equals(n.value)) {
				// Both sides go through toInt, so "10" > 9 is true and a non-numeric string
				// throws.
				r = new Boolean(toInt(a).intValue() > toInt(b).intValue());
			}

			else if (">=".equals(n.value)) {
				r = new Boolean(toInt(a).intValue() >= toInt(b).intValue());
			}

			else if ("<".equals(n.value)) {
				r = new Boolean(toInt(a).intValue() < toInt(b).intValue());
			} else if ("<=".equals(n.value)) {
				r = new Boolean(toInt(a).intValue() <= toInt(b).intValue());
			}
			break;
		}

		case 10: // function call
			r = this.callFunction(n);

			break;

		case 7: // if
			// Only a Boolean true takes child 1; any other value, even 1 or the string "true",
			// takes child 2 when present. With no branch taken the result is null.
			final Object obj = this.evaluate(n.getChild(0));

			if (TRUE_VALUE.equals(obj)) {
				if (n.children.size() > 1 && n.getChild(1) != null) {
					r = this.evaluate(n.getChild(1));
				}
			} else if (n.children != null && n.children.size() > 2 && n.getChild(2) != null) {
				r = this.evaluate(n.getChild(2));
			}
			break;
		case 8: // while
			// The condition is re-evaluated before each pass; the result is the last body value,
			// or null if the body never ran.
			while (TRUE_VALUE.equals(this.evaluate(n.getChild(0)))) {
				if (n.getChild(1) != null) {
					r = this.evaluate(n.getChild(1));
				}
			}
			break;
		case 9: // do while
			// The body runs once before the condition in child 1 is first checked.
			do {
				r = this.evaluate(n.getChild(0));
			} while (TRUE_VALUE.equals(this.evaluate(n.getChild(1))));
			break;

		default:
			break;
		}
		return r;
	}

	public Object getVariable(final String name) {
		return this.variables.get(name);
	}

	/**
	 * Collects type 11 nodes in child order, descending only through blocks (type 6) and operator
	 * nodes (type 1), so nodes under if or while bodies are not found.
	 */
	public void collectFunctions(final Node n, final ArrayList<Node> target) {
		if (n != null) {
			if (n.type == 11) {
				target.add(n);
			} else if (n.type == 6 && n.children != null) {
				for (final Node nn : n.children) {
					this.collectFunctions(nn, target);
				}

			} else if (n.type == 1 && n.children != null) {
				for (final Node nn : n.children) {
					this.collectFunctions(nn, target);
				}
			}
		}
	}

	public void clearVariables() {
		this.variables.clear();
	}

	public Parser getParser() {
		return this.parser;
	}

	public ScriptEngine(final BaseDeviceInfo app) {
		this.app = app;
		this.parser = new Parser();
		this.variables = new Hashtable<String, Object>();
		this.packages = new Hashtable<String, FunctionLibrary>();
		this.registerPackage("wb.base", new BuiltinFunctions(this));

	}

	public void registerPackage(final String packageId,
			final FunctionLibrary fl) {
		if (this.packages.get(packageId) != null) {
			this.packages.remove(packageId);
		}
		this.packages.put(packageId, fl);
	}

	public FunctionLibrary getPackage(final String packageId) {
		return this.packages.get(packageId);
	}

	/**
	 * Child 0 names the function; the other children are arguments, evaluated left to right and
	 * passed to the owning package's invoke. With no package, only "print" acts, writing each
	 * argument space-separated and NULL for null; every unresolved call returns "", and names
	 * other than print evaluate no arguments.
	 */
	protected Object callFunction(final Node n) {
		final String functionName = n.getChild(0).value;
		final String packageId = this.findPackage(functionName);
		if (packageId != null) {
			if (debug) {
				System.out.println("Found function:" + functionName
						+ " in package:" + packageId);
			}

			final ArrayList<Object> args = new ArrayList<Object>();
			for (int i = 1; i < n.childCount(); i++) {
				args.add(this.evaluate(n.getChild(i)));
			}
			return this.getPackage(packageId).invoke(functionName, args);
		} else {
			if ("print".equals(functionName)) {
				System.out.print("\tPRINT: ");

				int i = 0;
				for (final Node x : n.getChildren()) {
					if (i > 0) {
						final Object value = this.evaluate(x);
						if (i > 1) {
							System.out.print(" ");
						}
						if (value == null) {
							System.out.print("NULL");
						} else {
							System.out.print(value.toString());
						}
					}
					i++;
				}
				System.out.println();
			}
		}
		return "";
	}

	/**
	 * Hashtable key order is not registration order, so when two packages offer one name, which
	 * wins is not fixed.
	 */
	public String findPackage(final String functionId) {
		final Iterator<String> it = this.packages.keySet().iterator();
		while (it.hasNext()) {
			final String pkg = it.next();
			final FunctionLibrary fl = this.packages.get(pkg);
			if (fl.hasFunction(functionId)) {
				return pkg;
			}
		}
		return null;
	}

	public void removeVariable(final String varName) {
		this.variables.remove(varName);
	}

	public void removeStored(final String varName) {
		this.app.getCache().removeValue(varName);
	}

	public void setVariable(final String varName, final Object varValue) {
		this.variables.put(varName, varValue);
	}

	public String readStored(final String varName) {
		return this.app.getCache().getString(varName);
	}

	public void saveText(final String varName, final String text) {
		this.app.getCache().putString(varName, text);
	}

	/**
	 * store false means a local file, store true an entry in the app's storage. A missing path
	 * changes nothing; otherwise the script's functions load into a UserFunctions package
	 * registered under namespace, replacing any package there.
	 */
	public void loadScript(final String namespace, final String path,
			final boolean store) {

		if (store == false && new File(path).exists() || store
				&& this.app.getStorage().exists(path)) {
			final Interpreter interp = new Interpreter(this.app);

			String scriptText;

			if (store) {
				scriptText = this.app.getStorage()
						.readText(path);
			} else {
				scriptText = this.readFile(path);

			}

			UserFunctions uf = new UserFunctions(interp);

			uf.loadFunctionsFrom(scriptText);

			this.registerPackage(namespace, uf);
		}
	}

	/**
	 * Reads in chunks of 8024 characters; on IOException the stack trace is printed and "" is
	 * returned even if some text was read.
	 */
	public String readFile(final String fileName) {
		String result = "";
		final int MAX_IN = 8024;
		try {
			final BufferedReader reader = new BufferedReader(new FileReader(
					fileName));
			final StringBuilder stringBuffer = new StringBuilder();
			final char cbuf[] = new char[MAX_IN];

			int bytesRead;
			while ((bytesRead = reader.read(cbuf)) > 0) {
				stringBuffer.append(cbuf, 0, bytesRead);
			}
			result = stringBuffer.toString();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
