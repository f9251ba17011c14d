// Stand-in for the IntelliJ Platform's ProcessAdapter: a process listener that does nothing by default.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
