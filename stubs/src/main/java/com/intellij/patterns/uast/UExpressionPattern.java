// Stand-in for the IntelliJ Platform's UExpressionPattern: conditions on a UAST expression, such as being the value
// of a given annotation attribute.
package com.intellij.patterns.uast;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.StandardPatterns;
import com.intellij.util.ProcessingContext;
import org.jetbrains.uast.UAnnotation;
import org.jetbrains.uast.UCallExpression;
import org.jetbrains.uast.UElement;
import org.jetbrains.uast.UExpression;
import org.jetbrains.uast.UNamedExpression;
import org.jetbrains.uast.UPolyadicExpression;

public class UExpressionPattern<T extends UExpression, Self extends UExpressionPattern<T, Self>> extends UElementPattern<T, Self> {
    public UExpressionPattern(Class<T> aClass) {
        super(aClass);
    }

    /** The annotation whose attribute the expression is (inside arrays and concatenations), with the attribute's name. */
    static Object[] annotationAttribute(UElement expression) {
        UElement e = expression.getUastParent();
        while (e instanceof UPolyadicExpression || e instanceof UCallExpression && ((UCallExpression) e).getMethodName() == null) {
            e = e.getUastParent();
        }
        String name = "value";
        if (e instanceof UNamedExpression) {
            name = ((UNamedExpression) e).getName() == null ? "value" : ((UNamedExpression) e).getName();
            e = e.getUastParent();
        }
        return e instanceof UAnnotation ? new Object[]{e, name} : null;
    }

    public Self annotationParam(String annotationQualifiedName, String parameterName) {
        return annotationParam(StandardPatterns.string().equalTo(annotationQualifiedName), parameterName);
    }

    public Self annotationParam(ElementPattern<String> annotationQualifiedName, String parameterName) {
        return annotationParams(UastPatterns.uAnnotationQualifiedNamePattern(annotationQualifiedName), StandardPatterns.string().equalTo(parameterName));
    }

    public Self annotationParams(String annotationQualifiedName, ElementPattern<String> parameterNames) {
        return annotationParams(UastPatterns.uAnnotationQualifiedNamePattern(StandardPatterns.string().equalTo(annotationQualifiedName)), parameterNames);
    }

    public Self annotationParams(java.util.List<String> annotationQualifiedNames, ElementPattern<String> parameterNames) {
        return annotationParams(UastPatterns.uAnnotationQualifiedNamePattern(StandardPatterns.string().oneOf(annotationQualifiedNames)), parameterNames);
    }

    public Self annotationParams(ElementPattern<UAnnotation> annotationPattern, ElementPattern<String> parameterNames) {
        return with(new PatternCondition<>("annotationParams") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                Object[] found = annotationAttribute(t);
                return found != null && annotationPattern.accepts(found[0], context) && parameterNames.accepts(found[1], context);
            }
        });
    }

    public static class Capture<T extends UExpression> extends UExpressionPattern<T, Capture<T>> {
        public Capture(Class<T> aClass) {
            super(aClass);
        }
    }
}
