/*
 * Declares an empty class with no fields or methods.
 */
package com.a.a.util;

public class Reserved {
}
