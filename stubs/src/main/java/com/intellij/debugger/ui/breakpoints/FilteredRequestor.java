// Stand-in for the IntelliJ Platform's debugger FilteredRequestor: owns a JDI request, with class filters and a suspend policy.
package com.intellij.debugger.ui.breakpoints;

import com.intellij.debugger.engine.events.SuspendContextCommandImpl;
import com.intellij.ui.classFilter.ClassFilter;
import com.sun.jdi.event.LocatableEvent;

public interface FilteredRequestor {
    /** "SuspendNone", "SuspendThread" or "SuspendAll". */
    String getSuspendPolicy();

    boolean isClassFiltersEnabled();

    default ClassFilter[] getClassFilters() { return ClassFilter.EMPTY_ARRAY; }

    default ClassFilter[] getClassExclusionFilters() { return ClassFilter.EMPTY_ARRAY; }

    /** Handles an event of the request; true when handled. */
    boolean processLocatableEvent(SuspendContextCommandImpl action, LocatableEvent event) throws Exception;
}
