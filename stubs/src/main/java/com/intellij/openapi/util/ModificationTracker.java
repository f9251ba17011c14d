// Stand-in for the IntelliJ Platform's ModificationTracker: a counter that grows with each change.
package com.intellij.openapi.util;

public interface ModificationTracker {
    ModificationTracker EVER_CHANGED = new ModificationTracker() {
        private long count;

        @Override
        public synchronized long getModificationCount() {
            return count++;
        }
    };
    ModificationTracker NEVER_CHANGED = () -> 0;

    long getModificationCount();
}
