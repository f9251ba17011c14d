// Stand-in for the IntelliJ Platform's ConstantNode: a fixed value with optional choices.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;

import java.util.Collection;

public class ConstantNode extends Expression {
    private final Result value;
    private LookupElement[] lookupItems = LookupElement.EMPTY_ARRAY;

    public ConstantNode(String value) {
        this(new TextResult(value));
    }

    public ConstantNode(Result value) {
        this.value = value;
    }

    public ConstantNode withLookupItems(LookupElement... items) {
        lookupItems = items;
        return this;
    }

    public ConstantNode withLookupItems(Collection<? extends LookupElement> items) {
        lookupItems = items.toArray(LookupElement.EMPTY_ARRAY);
        return this;
    }

    public ConstantNode withLookupStrings(String... strings) {
        lookupItems = java.util.Arrays.stream(strings).map(com.intellij.codeInsight.lookup.LookupElementBuilder::create).toArray(LookupElement[]::new);
        return this;
    }

    @Override
    public Result calculateResult(ExpressionContext context) {
        return value;
    }

    @Override
    public LookupElement[] calculateLookupItems(ExpressionContext context) {
        return lookupItems;
    }
}
