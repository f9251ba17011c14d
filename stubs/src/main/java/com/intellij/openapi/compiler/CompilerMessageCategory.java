// Stand-in for the IntelliJ Platform's CompilerMessageCategory.
package com.intellij.openapi.compiler;

public enum CompilerMessageCategory {
    ERROR, WARNING, INFORMATION, STATISTICS
}
