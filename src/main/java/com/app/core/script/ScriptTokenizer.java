/*
 * Splits script source into tokens one per nextToken call: skip whitespace and comments, scan the
 * next token from position, store its text and numeric type, and return the type. setSource resets
 * position and reads the first token, so getTokenType and getTokenText describe the current token
 * until the next call. Identifiers are scanned first and then reclassified as booleans or keywords
 * by exact text.
 */
package com.app.core.script;

public class ScriptTokenizer {
	protected int tokenType = -1;
	protected String tokenText = null;
	protected String source = null;
	protected int position = 0;

	public int nextToken() {
		final StringBuffer tokenBuffer = new StringBuffer();
		this.skipWhitespace();
		boolean complete = false;
		char ch = this.peekChar();
		if (this.source == null || this.position >= this.source.length()) {
			// end of input
			this.tokenType = 0;
		} else if ('/' == ch && this.advance() == '*') {
			ch = this.advance();
			boolean stop = false;
			do {
				if (this.position >= this.source.length()) {
					stop = true;
				}
				if (stop == false) {
					final char ch2 = this.advance();
					if (ch == '*' && ch2 == '/') {
						this.advance();
						stop = true;
						ch = ch2;
					} else {
						ch = ch2;
					}
				}
			} while (complete == false && stop == false);
			// Skip comment: the token after it is the one read
			return this.nextToken();
		}

		/**** Division must be parsed after comment
		 *                                        v */
		else if ('/' == ch) {
			// The comment test already consumed this '/', so it is recorded without advancing
			// again.
			this.tokenType = 5;
			tokenBuffer.append(ch);
		} else if (ch == '\'' || ch == '"') {
			// Either quote mark runs to the next identical mark or end of input, with quotes
			// dropped and no escapes, so 'say "hi"' gives say "hi" and '' gives empty text.
			final char delim = ch;
			ch = this.advance();
			while (ch != delim && complete == false) {
				tokenBuffer.append(ch);
				this.position++;
				if (this.position >= this.source.length()) {
					complete = true;
				} else {
					ch = this.source.charAt(this.position);
					if (delim == ch) {
						complete = true;
					}
				}
			}
			ch = this.advance();
			final char chNext = this.peekChar();
			if (chNext != '\'' && chNext != '"') {
				this.position--;
				ch = this.advance();
			}
			// string literal
			this.tokenType = 4;
		} else if (this.isLetter(ch) || ch == '$' || ch == '@') {
			// Continues with letters, '_' or digits, so "@count2" is one token while "a-b" is
			// three.
			do {
				tokenBuffer.append(ch);
				ch = this.advance();
			} while (this.isLetter(ch) || ch == '_' || this.isDigit(ch));
			// identifier, keywords are resolved below
			this.tokenType = 1;
		} else if (this.isDigit(ch)) {
			int count = 0;
			// Digits only, so "12a" is the number 12 then identifier a, and "-5" arrives as '-'
			// then 5.
			do {
				tokenBuffer.append(ch);
				final char next = this.advance();
				// number
				this.tokenType = 2;
				if (!this.isDigit(next) && count == 0 && ch == '-') {
					this.tokenType = 6;
				}
				count++;
				ch = next;
			} while (this.isDigit(ch));
		} else {
			switch (ch) {
			case '+':
				this.tokenType = 5;
				tokenBuffer.append(ch);
				ch = this.advance();
				// A doubled '+' becomes type 20; '-' below gives type 21 the same way, while '=='
				// stays type 5.
				if (ch == '+') {
					tokenBuffer.append(ch);
					ch = this.advance();
					this.tokenType = 20;
				}
				break;
			case '-':
				this.tokenType = 5;
				tokenBuffer.append(ch);
				ch = this.advance();
				if (ch == '-') {
					tokenBuffer.append(ch);
					ch = this.advance();
					this.tokenType = 21;
				}
				break;
			case '=':
				this.tokenType = 5;
				tokenBuffer.append(ch);
				ch = this.advance();
				if (ch == '=') {
					tokenBuffer.append(ch);
					ch = this.advance();
				}
				break;
			case '^':
				this.tokenType = 5;
				tokenBuffer.append(ch);
				ch = this.advance();
				break;
			case '%':
				this.tokenType = 5;
				tokenBuffer.append(ch);
				ch = this.advance();
				break;

			case '*':
				this.tokenType = 5;
				tokenBuffer.append(ch);
				ch = this.advance();
				break;

			case '<':
			case '>': {
				this.tokenType = 5;
				tokenBuffer.append(ch);
				ch = this.advance();
				if (ch == '=') {
					tokenBuffer.append(ch);
					ch = this.advance();
				}
			}
				break;
			case '/':
				this.tokenType = 5;
				tokenBuffer.append(ch);
				ch = this.advance();
				break;

			case '!':
				// A lone '!' gets type 6, but '!=' is an ordinary operator of type 5.
				this.tokenType = 6;
				tokenBuffer.append(ch);
				ch = this.advance();
				if (ch == '=') {
					tokenBuffer.append(ch);
					ch = this.advance();
					this.tokenType = 5;
				}
				break;

			case '|':
			case '&':
				// Two characters are always taken together, giving "&&" or "||" as one token.
				this.tokenType = 5;
				tokenBuffer.append(ch);
				tokenBuffer.append(ch = this.advance());
				ch = this.advance();
				break;
			case '(':
				this.tokenType = 8;
				tokenBuffer.append(ch);
				ch = this.advance();
				break;
			case ')':
				this.tokenType = 9;
				tokenBuffer.append(ch);
				ch = this.advance();
				break;
			case ';':
				this.tokenType = 10;
				tokenBuffer.append(ch);
				ch = this.advance();
				break;
			case ',':
				this.tokenType = 19;
				tokenBuffer.append(ch);
				ch = this.advance();
				break;
			case '{':
				this.tokenType = 17;
				tokenBuffer.append(ch);
				ch = this.advance();
				break;
			case '}':
				this.tokenType = 18;
				tokenBuffer.append(ch);
				ch = this.advance();
				break;
			default: {
				// Any other character becomes a one-character token of type 7, so scanning still
				// advances.
				tokenBuffer.append(ch);
				ch = this.advance();
				System.out.println("UNKNOWN ..... : |"
						+ (int) tokenBuffer.toString().charAt(0) + "|"
						+ (int) " ".toString().charAt(0));
				this.tokenType = 7;
			}
				break;
			}
		}

		this.tokenText = tokenBuffer.toString();

		// Matching is case-sensitive, so "True" or "If" stay identifiers.
		if (this.tokenType == 1) {
			if ("true".equals(this.tokenText) || "false".equals(this.tokenText)) {
				this.tokenType = 3;
			} else if ("do".equals(this.tokenText)) {
				this.tokenType = 16;
			} else if ("if".equals(this.tokenText)) {
				this.tokenType = 12;
			} else if ("else".equals(this.tokenText)) {
				this.tokenType = 13;
			} else if ("while".equals(this.tokenText)) {
				this.tokenType = 14;
			}
			else if("function".equals(this.tokenText)) {
				this.tokenType = 22;
			}
			else if("return".equals(this.tokenText)) {
				this.tokenType = 24;
			}
			else if("this".equals(this.tokenText)) {
				this.tokenType = 23;
			}
			else if("null".equals(this.tokenText)) {
				this.tokenType = 25;
			}
		}

		return this.tokenType;
	}

	public String getTokenText() {
		return this.tokenText;
	}

	protected char peekChar() {
		char r = (char) -1;
		if (this.position < this.source.length()) {
			r = this.source.charAt(this.position);
		}
		return r;
	}

	protected void skipWhitespace() {
		char ch = this.peekChar();
		while (ch != -1
				&& (ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t')) {
			this.position++;
			ch = this.peekChar();
		}
	}

	protected char advance() {
		this.position++;
		return this.peekChar();
	}

	public boolean isDigit(final char ch) {
		return ch >= '0' && ch <= '9';
	}

	public boolean isEnd() {
		return this.tokenType == 0;
	}

	/**
	 * The range 'A' to 'z' also takes in the characters between 'Z' and 'a', such as '_', but not
	 * the operator '^'.
	 */
	public boolean isLetter(final char ch) {
		return ch >= 'A' && ch <= 'z' && ch != '^';
	}

	public int getTokenType() {
		return this.tokenType;
	}

	public void setSource(final String source) {
		this.source = source;
		this.position = 0;
		this.nextToken();
	}
}
