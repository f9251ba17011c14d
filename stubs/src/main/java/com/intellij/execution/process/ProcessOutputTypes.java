// Stand-in for the IntelliJ Platform's ProcessOutputTypes: the standard output kinds.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessOutputTypes {
    Key<?> SYSTEM = ProcessOutputType.SYSTEM;
    Key<?> STDOUT = ProcessOutputType.STDOUT;
    Key<?> STDERR = ProcessOutputType.STDERR;
}
