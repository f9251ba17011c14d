// Stand-in for the IntelliJ Platform's PatternCondition: a named condition a pattern checks.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public abstract class PatternCondition<T> {
    private final String debugMethodName;

    public PatternCondition(String debugMethodName) {
        this.debugMethodName = debugMethodName;
    }

    public String getDebugMethodName() {
        return debugMethodName;
    }

    public abstract boolean accepts(T t, ProcessingContext context);

    @Override
    public String toString() {
        return debugMethodName;
    }
}
