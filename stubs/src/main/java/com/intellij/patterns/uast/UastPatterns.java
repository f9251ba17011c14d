// Stand-in for the IntelliJ Platform's UastPatterns: patterns on UAST elements.
package com.intellij.patterns.uast;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.util.ProcessingContext;
import org.jetbrains.uast.UAnnotation;
import org.jetbrains.uast.UElement;
import org.jetbrains.uast.UExpression;
import org.jetbrains.uast.expressions.UInjectionHost;

public final class UastPatterns {
    private UastPatterns() {
    }

    public static <T extends UElement> UElementPattern.Capture<T> capture(Class<T> aClass) {
        return new UElementPattern.Capture<>(aClass);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static UExpressionPattern<UExpression, ?> injectionHostUExpression() {
        return (UExpressionPattern) new UExpressionPattern.Capture<>(UInjectionHost.class);
    }

    public static UElementPattern.Capture<UAnnotation> uAnnotationQualifiedNamePattern(ElementPattern<String> fqnPattern) {
        return capture(UAnnotation.class).with(new PatternCondition<>("qualifiedName") {
            @Override
            public boolean accepts(UAnnotation annotation, ProcessingContext context) {
                return fqnPattern.accepts(annotation.getQualifiedName(), context);
            }
        });
    }
}
