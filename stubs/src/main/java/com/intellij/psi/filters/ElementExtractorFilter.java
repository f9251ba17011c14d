// Stand-in for the IntelliJ Platform's ElementExtractorFilter: applies a filter to the element a candidate holds.
package com.intellij.psi.filters;

import com.intellij.codeInsight.completion.scope.CompletionElement;
import com.intellij.psi.PsiElement;

public class ElementExtractorFilter implements ElementFilter {
    private final ElementFilter filter;

    public ElementExtractorFilter(ElementFilter filter) {
        this.filter = filter;
    }

    public ElementFilter getFilter() {
        return filter;
    }

    @Override
    public boolean isAcceptable(Object element, PsiElement context) {
        if (element instanceof CompletionElement) element = ((CompletionElement) element).getElement();
        return filter.isAcceptable(element, context);
    }
}
