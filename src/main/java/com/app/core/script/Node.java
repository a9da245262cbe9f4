/*
 * Syntax-tree node shared by the parser, interpreter and user functions: a numeric type, a string
 * value and a child list created lazily. The factories also fix 4 boolean, 5 string, 6 block "B",
 * 7 IF, 8 WHILE, 9 DO and 11 function definition. An operator node of type 1 holds one or two
 * operands. markAsFunction turns a variable node into a call.
 */
package com.app.core.script;

import java.util.ArrayList;

public class Node {

    /** Node kind, e.g. 1 operator, 2 variable, 3 number, 10 function call. */
    public int type;
    /** Token text, operator or name carried by this node. */
    public String value = null;
    /** Child nodes, created on the first addChild call. */
    ArrayList<Node> children = null;

    protected Node() {
    }

    public static Node create(int type, String value) {
        Node n = new Node();
        n.type = type;
        n.value = value;
        return n;
    }

    public static Node ofNumber(String val) {
        return create(3, val);
    }

    public static Node ofUnary(String op, Node left) {
        Node n = create(1, op);
        n.addChild(left);
        return n;
    }

    public static Node ofBinary(String op, Node left, Node right) {
        Node n = create(1, op);
        n.addChild(left);
        n.addChild(right);
        return n;
    }

    public static Node ofFunction(String fname, ArrayList<String> variables, Node body) {
        // Children are one variable node per parameter, in order, then the body, so f(a, b) {...}
        // gives [a, b, body]. UserFunctions tells them apart by type.
        Node n = create(11, fname);
        for (String s : variables) {
            n.addChild(ofVariable(s));
        }
        n.addChild(body);
        return n;
    }

    public static Node ofString(String val) {
        return create(5, val);
    }

    public static Node ofBlock() {
        return create(6, "B");
    }

    public static Node ofBoolean(String val) {
        return create(4, val);
    }

    public static Node ofIf() {
        return create(7, "IF");
    }

    public static Node ofVariable(String val) {
        return create(2, val);
    }

    public static Node ofWhile() {
        return create(8, "WHILE");
    }

    public static Node ofDoWhile() {
        return create(9, "DO");
    }

    public int childCount() {
        return children == null ? 0 : children.size();
    }

    public Node getChild(int idx) {
        // childCount copes with the null list, but getChild throws NullPointerException on a node
        // that never had a child added.
        return children.get(idx);
    }

    public void addChild(Node n) {
        if (children == null) {
            children = new ArrayList();
        }
        children.add(n);
    }

    public ArrayList<Node> getChildren() {
        // Returns null, not an empty list, for a node with no children.
        return children;
    }

    public void dump(int level) {
        for (int i = 0; i < level; i++) {
            System.out.print(' ');
        }
        System.out.println("Level[" + level + "] Type[" + type + "] yyvalue:" + value);
        // Only these container types recurse. Leaves print just their own line, null children are
        // skipped, and each level adds one space of indent.
        if (type == 11 || type == 1 || type == 10 || type == 6 || type == 7 || type == 8 || type == 9) {
            if (children == null) {
                return;
            }
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) != null) {
                    children.get(i).dump(level + 1);
                }
            }
        }
    }

    public void dumpAll() {
        dump(0);
    }

    public void markAsFunction() {
        // A variable node "foo" becomes type 10 with value "F" and a variable child "foo". The
        // parser then appends the arguments after that child.
        type = 10;
        addChild(ofVariable(this.value));
        this.value = "F";
    }
}
