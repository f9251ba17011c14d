// Stand-in for the IntelliJ Platform's StandardPatterns: patterns on strings and objects, and their combinations.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public class StandardPatterns {
    public static StringPattern string() {
        return new StringPattern();
    }

    public static <T> ObjectPattern.Capture<T> instanceOf(Class<T> aClass) {
        return new ObjectPattern.Capture<>(aClass);
    }

    public static ObjectPattern.Capture<Object> object() {
        return new ObjectPattern.Capture<>(Object.class);
    }

    @SafeVarargs
    public static <E> ElementPattern<E> or(ElementPattern<? extends E>... patterns) {
        return new ElementPattern<>() {
            @Override
            public boolean accepts(Object o) {
                return accepts(o, new ProcessingContext());
            }

            @Override
            public boolean accepts(Object o, ProcessingContext context) {
                for (ElementPattern<? extends E> pattern : patterns) {
                    if (pattern.accepts(o, context)) return true;
                }
                return false;
            }
        };
    }

    @SafeVarargs
    public static <E> ElementPattern<E> and(ElementPattern<? extends E>... patterns) {
        return new ElementPattern<>() {
            @Override
            public boolean accepts(Object o) {
                return accepts(o, new ProcessingContext());
            }

            @Override
            public boolean accepts(Object o, ProcessingContext context) {
                for (ElementPattern<? extends E> pattern : patterns) {
                    if (!pattern.accepts(o, context)) return false;
                }
                return true;
            }
        };
    }

    public static <E> ElementPattern<E> not(ElementPattern<E> pattern) {
        return new ElementPattern<>() {
            @Override
            public boolean accepts(Object o) {
                return !pattern.accepts(o);
            }

            @Override
            public boolean accepts(Object o, ProcessingContext context) {
                return !pattern.accepts(o, context);
            }
        };
    }
}
