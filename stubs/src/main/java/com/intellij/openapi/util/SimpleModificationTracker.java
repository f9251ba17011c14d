// Stand-in for the IntelliJ Platform's SimpleModificationTracker.
package com.intellij.openapi.util;

import java.util.concurrent.atomic.AtomicLong;

public class SimpleModificationTracker implements ModificationTracker {
    private final AtomicLong counter = new AtomicLong();

    @Override
    public long getModificationCount() {
        return counter.get();
    }

    public void incModificationCount() {
        counter.incrementAndGet();
    }
}
