/*
 * Recursive-descent parser that turns script text into Node trees, driven by the numeric token
 * types of a ScriptTokenizer. parseStatement handles blocks and the if, while, do and function
 * forms. Anything else goes to parseBinary, which folds operator tokens by precedence over
 * operands read by parsePrimary. All methods share the lexer's current token: each reads from it
 * and advances past what it consumes.
 */
package com.app.core.script;

import java.util.ArrayList;

public class Parser {

    public boolean debug = false;
    ScriptTokenizer lexer = new ScriptTokenizer();

    protected Node parseStatement() {
        Node n = null, expr = null, block;
        int nextTokenRes;
        // A type 17 token opens a block, which collects statements until a type 18 token or type
        // 0.
        if (lexer.getTokenType() == 17) {
            block = Node.ofBlock();
            nextTokenRes = lexer.nextToken();
            while ((nextTokenRes != 18) && (nextTokenRes != 0)) {
                if (nextTokenRes == 17) {
                    n = parseStatement();
                } else {
                    switch (nextTokenRes) {
                        case 12:
                            // The IF node gets the condition and the body, plus a third child for
                            // the statement after a type 13 token.
                            lexer.nextToken();
                            n = Node.ofIf();
                            Node e = parseBinary();
                            Node s = parseStatement();
                            n.addChild(e);
                            n.addChild(s);
                            if (lexer.getTokenType() == 13) {
                                lexer.nextToken();
                                n.addChild(parseStatement());
                            }
                            break;
                        case 14:
                            lexer.nextToken();
                            n = Node.ofWhile();
                            expr = parseBinary();
                            Node whileStatement = parseStatement();
                            n.addChild(expr);
                            n.addChild(whileStatement);
                            break;
                        case 16:
                            lexer.nextToken();
                            n = Node.ofDoWhile();
                            Node statement = parseStatement();
                            // One token between the body and the condition is skipped. DO children
                            // are body then condition, the reverse of WHILE.
                            lexer.nextToken();
                            expr = parseBinary();
                            n.addChild(statement);
                            n.addChild(expr);
                            break;
                        case 22:
                            // Skips the type 22 token and reads the name. It then skips the name
                            // and the token after it, so the lexer sits on the first parameter.
                            lexer.nextToken();
                            String fname = lexer.getTokenText();
                            lexer.nextToken();

                            lexer.nextToken();
                            ArrayList<String> parameters = new ArrayList();
                            // Every token before type 9 or the end is taken as a parameter name,
                            // and one separator token is skipped after each name.
                            while (lexer.getTokenType() != 9 && !lexer.isEnd()) {
                                parameters.add(lexer.getTokenText());
                                lexer.nextToken();
                                if (lexer.getTokenType() != 9) {
                                    lexer.nextToken();
                                }
                            }
                            // Skips the type 9 token that ended the parameter list, and the
                            // statement after it becomes the body.
                            lexer.nextToken();
                            s = parseStatement();
                            n = Node.ofFunction(fname, parameters, s);
                            break;
                        default:
                            // An expression statement consumes one more token and then any run of
                            // type 10 tokens.
                            n = parseBinary();
                            nextTokenRes = lexer.nextToken();
                            while (nextTokenRes == 10) {
                                nextTokenRes = lexer.nextToken();
                            }
                            break;
                    }
                }
                if (n != null) {
                    block.addChild(n);
                }
                nextTokenRes = lexer.getTokenType();
            }
            lexer.nextToken();
            return block;
        }

        // Outside a block a statement is one expression, and the token after it is skipped.
        n = parseBinary();
        lexer.nextToken();
        return n;
    }

    public Node parse(String script) {
        Node block = null;
        lexer.setSource(script);
        // Each pass overwrites block, so only the last top-level statement is returned. Two
        // statements outside braces therefore yield just the second.
        while (!lexer.isEnd()) {
            block = parseStatement();
        }
        return block;
    }

    /** Binding strength of an operator, higher binds tighter; 0 for unknown operators. */
    protected int precedence(String op) {
        // "+" and "-" bind tighter than the comparisons, so "a + b == c" groups as (a + b) == c;
        // "=" is unknown and gets 0.
        if ("||".equals(op) || "&&".equals(op)) {
            return 1;
        }
        if ("+".equals(op) || "-".equals(op)) {
            return 4;
        }
        if ("==".equals(op) || "!=".equals(op)) {
            return 2;
        }
        if ("*".equals(op) || "/".equals(op) || "%".equals(op)) {
            return 5;
        }
        if ("^".equals(op) || ">".equals(op) || "<".equals(op) || ">=".equals(op) || "<=".equals(op)) {
            return 3;
        }
        if ("++".equals(op) || "--".equals(op) || "!".equals(op)) {
            return 6;
        }
        return 0;
    }

    protected Node parsePrimary() {
        Node n = null;
        int tokenType = lexer.getTokenType();
        switch (tokenType) {
            // Type 25 always yields the number 0, whatever its text.
            case 25:
                n = Node.ofNumber("0");
                lexer.nextToken();
                break;
            case 2:
                n = Node.ofNumber(lexer.getTokenText());
                lexer.nextToken();
                break;
            case 3:
                n = Node.ofBoolean(lexer.getTokenText());
                lexer.nextToken();
                break;
            case 1:
                n = Node.ofVariable(lexer.getTokenText());
                lexer.nextToken();
                // A type 8 token after an identifier makes a call. Arguments are parsed by
                // parseBinary while type 19 tokens separate them, so foo(a, b) gives a type 10
                // node with children [foo, a, b]. When the next token is already type 9, no
                // argument is added.
                if (lexer.getTokenType() == 8) {
                    n.markAsFunction();
                    if (this.debug) {
                        System.out.println("In a function");
                    }
                    do {
                        int nextRes = lexer.nextToken();
                        if (this.debug) {
                            System.out.println(" TOKEN (function_1) :" + lexer.tokenText + " " + lexer.getTokenType());
                        }
                        if (nextRes != 9) {
                            n.addChild(parseBinary());
                        }
                        if (this.debug) {
                            System.out.println(" TOKEN (function_2) :" + lexer.tokenText + " " + lexer.getTokenType());
                        }
                    } while (lexer.getTokenType() == 19);
                    if (lexer.getTokenType() == 9) {
                        lexer.nextToken();
                    }
                    if (this.debug) {
                        System.out.println("End of function");
                    }
                } else if ((lexer.getTokenType() == 21) || (lexer.getTokenType() == 20)) {
                    n = Node.ofUnary(lexer.getTokenText(), n);
                    lexer.nextToken();
                }
                break;
            case 6:
            case 5:
                // Type 5 is treated as a prefix only when its text is "-"; any other operator in
                // this position leaves n null. The prefix takes the operand after it alone.
                if ((tokenType == 6) || ((tokenType == 5) && ("-".equals(lexer.getTokenText())))) {
                    String unary = lexer.getTokenText();
                    lexer.nextToken();
                    n = parsePrimary();
                    n = Node.ofUnary(unary, n);
                }
                break;
            case 4:
                n = Node.ofString(lexer.getTokenText());
                lexer.nextToken();
                break;
            case 8:
                //Parenthesis
                lexer.nextToken();
                n = parseBinary();
                lexer.nextToken();
        }

        tokenType = lexer.getTokenType();

        return n;
    }

    /**
     * Folds operators left to right: "a * b + c" gives (a * b) + c and "a = b + c * d" gives
     * a = (b + (c * d)). Operands (a parenthesis included) are never regrouped.
     */
    protected Node parseBinary() {
        Node left = parsePrimary();
        Node operand = left;
        // Loops while the current token is type 5. operand always holds the most recent right
        // operand, which marks where regrouping must stop.
        while (lexer.getTokenType() == 5) {
            String op = lexer.getTokenText();
            int opPrec = precedence(op);
            lexer.nextToken();
            //We are at the operand
            Node right = parsePrimary();
            // left != operand means an operator has already been folded into left, so the new one
            // may have to slot in lower down.
            if (left != operand && left.type == 1) {
                int leftPrec = precedence(left.value);

                // Equal or weaker precedence wraps the whole tree, which makes equal levels
                // left-associative: "a - b - c" gives (a - b) - c. Two "=" in a row go to the
                // regrouping branch instead, so "a = b = c" gives a = (b = c).
                if ((leftPrec >= opPrec) && (!"=".equals(left.value) || !"=".equals(op))) {
                    left = Node.ofBinary(op, left, right);
                } else {
                    // The new operator binds tighter: it takes over the right operand, below the
                    // operators on the right edge that bind weaker
                    Node top = left;
                    // Walks down the right edge while the right child is not the last operand and
                    // binds weaker. For "a = b + c * d" the walk stops at (b + c), whose right
                    // child c is replaced by (c * d).
                    while (top.getChild(1) != operand && precedence(top.getChild(1).value) < opPrec) {
                        top = top.getChild(1);
                    }
                    top.children.set(1, Node.ofBinary(op, top.getChild(1), right));
                }
            } else {
                left = Node.ofBinary(op, left, right);
            }
            operand = right;
        }
        return left;
    }
}
