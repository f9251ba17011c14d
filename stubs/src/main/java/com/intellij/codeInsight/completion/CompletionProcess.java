// Stand-in for the IntelliJ Platform's CompletionProcess: one running completion.
package com.intellij.codeInsight.completion;

public interface CompletionProcess {
    boolean isAutopopupCompletion();
}
