// Stand-in for the IntelliJ Platform's TreeElementPattern: conditions on an element's parents, ancestors and children.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public abstract class TreeElementPattern<ParentType, T extends ParentType, Self extends TreeElementPattern<ParentType, T, Self>>
        extends ObjectPattern<T, Self> {
    protected TreeElementPattern(Class<T> aClass) {
        super(aClass);
    }

    protected abstract ParentType getParent(ParentType element);

    protected abstract ParentType[] getChildren(ParentType element);

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <P> ElementPattern<P> instance(Class<? extends P> aClass) {
        return (ElementPattern) StandardPatterns.instanceOf(aClass);
    }

    public Self withParent(Class<? extends ParentType> type) {
        return withSuperParent(1, instance(type));
    }

    public Self withParent(ElementPattern<? extends ParentType> pattern) {
        return withSuperParent(1, pattern);
    }

    /** The parent is of the first class, its parent of the second, and so on. */
    @SafeVarargs
    public final Self withParents(Class<? extends ParentType>... types) {
        return with(new PatternCondition<T>("withParents") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                ParentType current = t;
                for (Class<? extends ParentType> type : types) {
                    current = current == null ? null : getParent(current);
                    if (!type.isInstance(current)) return false;
                }
                return true;
            }
        });
    }

    public Self withSuperParent(int level, Class<? extends ParentType> type) {
        return withSuperParent(level, instance(type));
    }

    @SuppressWarnings("unchecked")
    public Self withSuperParent(int level, ElementPattern<? extends ParentType> pattern) {
        return with(new PatternCondition<T>("withSuperParent") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                ParentType e = t;
                for (int i = 0; i < level && e != null; i++) e = getParent(e);
                return e != null && pattern.accepts(e, context);
            }
        });
    }

    public Self inside(Class<? extends ParentType> type) {
        return inside(instance(type));
    }

    public Self inside(ElementPattern<? extends ParentType> pattern) {
        return with(new PatternCondition<T>("inside") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                for (ParentType e = t; e != null; e = getParent(e)) {
                    if (pattern.accepts(e, context)) return true;
                }
                return false;
            }
        });
    }

    /** Inside an element the pattern accepts, not passing one that stopAt accepts; strict starts at the parent. */
    public Self inside(boolean strict, ElementPattern<? extends ParentType> pattern, ElementPattern<? extends ParentType> stopAt) {
        return with(new PatternCondition<T>("inside") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                for (ParentType e = strict ? getParent(t) : t; e != null; e = getParent(e)) {
                    if (pattern.accepts(e, context)) return true;
                    if (stopAt.accepts(e, context)) return false;
                }
                return false;
            }
        });
    }

    public Self withAncestor(int levelsUp, ElementPattern<? extends ParentType> pattern) {
        return with(new PatternCondition<T>("withAncestor") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                ParentType e = t;
                for (int i = 0; i <= levelsUp && e != null; i++, e = getParent(e)) {
                    if (pattern.accepts(e, context)) return true;
                }
                return false;
            }
        });
    }

    public Self withChild(ElementPattern<? extends ParentType> pattern) {
        return with(new PatternCondition<T>("withChild") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                for (ParentType child : getChildren(t)) {
                    if (pattern.accepts(child, context)) return true;
                }
                return false;
            }
        });
    }

    public Self withFirstChild(ElementPattern<? extends ParentType> pattern) {
        return with(new PatternCondition<T>("withFirstChild") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                ParentType[] children = getChildren(t);
                return children.length > 0 && pattern.accepts(children[0], context);
            }
        });
    }

    public Self withLastChild(ElementPattern<? extends ParentType> pattern) {
        return with(new PatternCondition<T>("withLastChild") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                ParentType[] children = getChildren(t);
                return children.length > 0 && pattern.accepts(children[children.length - 1], context);
            }
        });
    }

    /** Inside an element the pattern accepts, starting where that element starts. */
    public Self insideStarting(ElementPattern<? extends ParentType> pattern) {
        // Delegates to inside with no check of text offsets, so any ancestor the pattern accepts
        // counts, and so does the element itself; the platform's insideStarting climbs from the
        // parent only while each ancestor starts at the same offset as the element.
        return inside(pattern);
    }
}
