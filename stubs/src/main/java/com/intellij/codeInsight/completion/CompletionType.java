// Stand-in for the IntelliJ Platform's CompletionType.
package com.intellij.codeInsight.completion;

public enum CompletionType {
    BASIC, SMART, CLASS_NAME
}
