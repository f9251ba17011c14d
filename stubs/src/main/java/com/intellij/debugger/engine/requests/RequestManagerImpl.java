// Stand-in for the IntelliJ Platform's debugger RequestManagerImpl: JDI event requests, each owned by a requestor.
package com.intellij.debugger.engine.requests;

import com.intellij.debugger.ui.breakpoints.FilteredRequestor;
import com.intellij.ui.classFilter.ClassFilter;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.request.EventRequest;
import com.sun.jdi.request.MethodEntryRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestManagerImpl {
    /** The request property that holds its requestor. */
    public static final Object REQUESTOR = "requestor";
    private final VirtualMachine myVm;
    private final Map<Object, List<EventRequest>> myRequests = new HashMap<>();

    public RequestManagerImpl(@NotNull VirtualMachine vm) { myVm = vm; }

    /** A (disabled) method entry request with the requestor's class filters. */
    public synchronized @NotNull MethodEntryRequest createMethodEntryRequest(@NotNull FilteredRequestor requestor) {
        MethodEntryRequest request = myVm.eventRequestManager().createMethodEntryRequest();
        if (requestor.isClassFiltersEnabled()) {
            for (ClassFilter filter : requestor.getClassFilters()) if (filter.isEnabled()) request.addClassFilter(filter.getPattern());
            for (ClassFilter filter : requestor.getClassExclusionFilters()) {
                if (filter.isEnabled()) request.addClassExclusionFilter(filter.getPattern());
            }
        }
        request.putProperty(REQUESTOR, requestor);
        myRequests.computeIfAbsent(requestor, r -> new ArrayList<>()).add(request);
        return request;
    }

    /** Deletes every request of the requestor. */
    public synchronized void deleteRequest(@NotNull Object requestor) {
        List<EventRequest> requests = myRequests.remove(requestor);
        if (requests != null) myVm.eventRequestManager().deleteEventRequests(requests);
    }

    public static @Nullable Object findRequestor(@Nullable EventRequest request) {
        return request == null ? null : request.getProperty(REQUESTOR);
    }
}
