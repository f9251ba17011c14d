// Stand-in for the IntelliJ Platform's CompletionContributor: providers registered per completion type and pattern.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
    private record Entry(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
    }

    private final List<Entry> entries = new ArrayList<>();

    public final void extend(CompletionType type, ElementPattern<? extends PsiElement> place,
                             CompletionProvider<CompletionParameters> provider) {
        entries.add(new Entry(type, place, provider));
    }

    /** Runs the providers whose type and pattern fit the request. */
    public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
        for (Entry entry : entries) {
            if (result.isStopped()) return;
            if (entry.type != null && entry.type != parameters.getCompletionType()) continue;
            ProcessingContext context = new ProcessingContext();
            if (entry.place.accepts(parameters.getPosition(), context)) {
                entry.provider.addCompletionVariants(parameters, context, result);
            }
        }
    }

    public void beforeCompletion(CompletionInitializationContext context) {
    }

    public String advertise(CompletionParameters parameters) {
        return null;
    }

    public boolean invokeAutoPopup(PsiElement position, char typeChar) {
        return false;
    }
}
