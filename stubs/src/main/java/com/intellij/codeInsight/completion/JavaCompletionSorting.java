// Stand-in for the IntelliJ Platform's JavaCompletionSorting: Java's ordering of lookup elements (the result set is kept as it is).
package com.intellij.codeInsight.completion;

public final class JavaCompletionSorting {
    private JavaCompletionSorting() {
    }

    public static CompletionResultSet addJavaSorting(CompletionParameters parameters, CompletionResultSet result) {
        return result;
    }
}
