// Stand-in for the IntelliJ Platform's JavaNoVariantsDelegator: its tracker of what the other contributors gave.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiPackage;

import java.util.function.Consumer;

public class JavaNoVariantsDelegator {
    /** Passes every result on and notes whether all of them were packages. */
    public static class ResultTracker implements Consumer<CompletionResult> {
        private final CompletionResultSet result;
        public boolean containsOnlyPackages = true;
        public boolean hasStartMatches;

        public ResultTracker(CompletionResultSet result) {
            this.result = result;
        }

        @Override
        public void accept(CompletionResult completionResult) {
            if (!(completionResult.getLookupElement().getObject() instanceof PsiPackage)) containsOnlyPackages = false;
            if (completionResult.isStartMatch()) hasStartMatches = true;
            result.passResult(completionResult);
        }
    }
}
