// Stand-in for the IntelliJ Platform's UElementPattern: conditions on a UAST element; a PSI element is converted first.
package com.intellij.patterns.uast;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.ObjectPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.uast.UElement;
import org.jetbrains.uast.UastContextKt;

public class UElementPattern<T extends UElement, Self extends UElementPattern<T, Self>> extends ObjectPattern<T, Self> {
    public UElementPattern(Class<T> aClass) {
        super(aClass);
    }

    @Override
    public boolean accepts(Object o, ProcessingContext context) {
        if (o instanceof PsiElement) o = UastContextKt.toUElement((PsiElement) o);
        return super.accepts(o, context);
    }

    public Self withUastParent(ElementPattern<? extends UElement> parentPattern) {
        return with(new PatternCondition<>("withUastParent") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                UElement parent = t.getUastParent();
                return parent != null && parentPattern.accepts(parent, context);
            }
        });
    }

    public Self sourcePsiFilter(java.util.function.Predicate<PsiElement> filter) {
        return with(new PatternCondition<>("sourcePsiFilter") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                return t.getSourcePsi() != null && filter.test(t.getSourcePsi());
            }
        });
    }

    public static class Capture<T extends UElement> extends UElementPattern<T, Capture<T>> {
        public Capture(Class<T> aClass) {
            super(aClass);
        }
    }
}
