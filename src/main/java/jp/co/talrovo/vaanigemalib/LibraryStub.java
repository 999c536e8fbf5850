/*
 * Declares an empty final class with no fields or methods.
 */
package jp.co.talrovo.vaanigemalib;

public final class LibraryStub {
}
