// Stand-in for the IntelliJ Platform's CompletionThreadingBase: adds lookup elements in batches (here: at once).
package com.intellij.codeInsight.completion;

public abstract class CompletionThreadingBase {
    public static void withBatchUpdate(Runnable runnable, CompletionProcess process) {
        runnable.run();
    }
}
