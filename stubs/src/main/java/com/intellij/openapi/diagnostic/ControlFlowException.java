// Stand-in for the IntelliJ Platform's ControlFlowException: an exception that steers control and is not logged.
package com.intellij.openapi.diagnostic;

public interface ControlFlowException {
}
