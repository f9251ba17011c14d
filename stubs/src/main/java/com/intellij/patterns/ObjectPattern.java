// Stand-in for the IntelliJ Platform's ObjectPattern: a pattern on an object's class plus conditions, built by chaining.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public abstract class ObjectPattern<T, Self extends ObjectPattern<T, Self>> implements ElementPattern<T> {
    private final Class<T> acceptedClass;
    private final List<PatternCondition<? super T>> conditions = new ArrayList<>();

    protected ObjectPattern(Class<T> acceptedClass) {
        this.acceptedClass = acceptedClass;
    }

    @Override
    public final boolean accepts(Object o) {
        return accepts(o, new ProcessingContext());
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean accepts(Object o, ProcessingContext context) {
        if (o == null) return conditions.stream().anyMatch(c -> c instanceof NullCondition) && checkAll(null, context);
        if (!acceptedClass.isInstance(o)) return false;
        return checkAll((T) o, context);
    }

    private boolean checkAll(T t, ProcessingContext context) {
        for (PatternCondition<? super T> condition : conditions) {
            if (!condition.accepts(t, context)) return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    protected Self self() {
        return (Self) this;
    }

    public Self with(PatternCondition<? super T> condition) {
        conditions.add(condition);
        return self();
    }

    public Self and(ElementPattern<?> pattern) {
        return with(new PatternCondition<>("and") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                return pattern.accepts(t, context);
            }
        });
    }

    public Self andNot(ElementPattern<?> pattern) {
        return with(new PatternCondition<>("andNot") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                return !pattern.accepts(t, context);
            }
        });
    }

    public Self andOr(ElementPattern<?>... patterns) {
        return with(new PatternCondition<>("andOr") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                for (ElementPattern<?> pattern : patterns) {
                    if (pattern.accepts(t, context)) return true;
                }
                return false;
            }
        });
    }

    @SafeVarargs
    public final Self oneOf(T... values) {
        return oneOf(Arrays.asList(values));
    }

    public Self oneOf(Collection<T> values) {
        return with(new PatternCondition<>("oneOf") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                return values.contains(t);
            }
        });
    }

    public Self equalTo(T value) {
        return with(new PatternCondition<>("equalTo") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                return Objects.equals(t, value);
            }
        });
    }

    public Self isNull() {
        return with(new NullCondition<>());
    }

    public Self notNull() {
        return with(new PatternCondition<>("notNull") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                return t != null;
            }
        });
    }

    /** Keeps the matched object in the context under the key. */
    public Self save(String key) {
        return with(new PatternCondition<>("save") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                context.put(key, t);
                return true;
            }
        });
    }

    private static final class NullCondition<T> extends PatternCondition<T> {
        NullCondition() {
            super("isNull");
        }

        @Override
        public boolean accepts(T t, ProcessingContext context) {
            return t == null;
        }
    }

    public static class Capture<T> extends ObjectPattern<T, Capture<T>> {
        public Capture(Class<T> aClass) {
            super(aClass);
        }
    }
}
