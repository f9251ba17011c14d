// Stand-in for the IntelliJ Platform's ExecutionResult: the console and process a run started.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;

public interface ExecutionResult {
    ExecutionConsole getExecutionConsole();

    AnAction[] getActions();

    ProcessHandler getProcessHandler();
}
