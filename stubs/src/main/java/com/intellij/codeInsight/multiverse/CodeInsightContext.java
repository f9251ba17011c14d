// Stand-in for the IntelliJ Platform's CodeInsightContext: the context (module, target) a file is analysed in.
package com.intellij.codeInsight.multiverse;

public interface CodeInsightContext {
}
