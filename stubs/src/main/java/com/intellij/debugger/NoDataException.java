// Stand-in for the IntelliJ Platform's debugger NoDataException: a position manager has no answer, the next one is asked.
package com.intellij.debugger;

public class NoDataException extends Exception {
    public static final NoDataException INSTANCE = new NoDataException();
}
