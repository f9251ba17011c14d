// Stand-in for the IntelliJ Platform's DumbModeAccessType: index access allowed in dumb mode. The stand-in's
// indexes are always ready, so the work just runs.
package com.intellij.util.indexing;

import com.intellij.openapi.util.ThrowableComputable;
import org.jetbrains.annotations.NotNull;

public enum DumbModeAccessType {
    RELIABLE_DATA_ONLY, RAW_INDEX_DATA_ACCEPTABLE;

    public void ignoreDumbMode(@NotNull Runnable command) {
        command.run();
    }

    public <T, E extends Throwable> T ignoreDumbMode(@NotNull ThrowableComputable<T, E> computable) throws E {
        return computable.compute();
    }
}
