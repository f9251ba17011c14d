// Stand-in for the IntelliJ Platform's debugger ClassPrepareRequestor: told when a requested class is loaded.
package com.intellij.debugger.requests;

import com.intellij.debugger.engine.DebugProcess;
import com.sun.jdi.ReferenceType;

public interface ClassPrepareRequestor {
    void processClassPrepare(DebugProcess debuggerProcess, ReferenceType referenceType);
}
