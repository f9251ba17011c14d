// Stand-in for the IntelliJ Platform's ElementPattern: a condition on an object (a PSI element, a string, ...).
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public interface ElementPattern<T> {
    boolean accepts(Object o);

    boolean accepts(Object o, ProcessingContext context);
}
