// Stand-in for the IntelliJ Platform's MethodsTracker: counts how often each method occurs in a thread's frames.
package com.intellij.debugger.ui.impl.watch;

import com.sun.jdi.Method;

import java.util.HashMap;
import java.util.Map;

public class MethodsTracker {
    private final Map<Method, Integer> myOccurrences = new HashMap<>();

    /** Counts one more frame of the method; answers its count so far. */
    public int registerOccurrence(Method method) {
        return myOccurrences.merge(method, 1, Integer::sum);
    }
}
