// Stand-in for the IntelliJ Platform's SensitiveProgressWrapper: an indicator of its own that is also cancelled when
// the one it wraps is.
package com.intellij.concurrency;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.util.AbstractProgressIndicatorBase;
import org.jetbrains.annotations.NotNull;

public class SensitiveProgressWrapper extends AbstractProgressIndicatorBase {
    private final ProgressIndicator original;

    public SensitiveProgressWrapper(@NotNull ProgressIndicator original) {
        this.original = original;
    }

    public @NotNull ProgressIndicator getOriginalProgressIndicator() {
        return original;
    }

    @Override
    public boolean isCanceled() {
        return super.isCanceled() || original.isCanceled();
    }

    @Override
    public void checkCanceled() {
        if (isCanceled()) throw new com.intellij.openapi.progress.ProcessCanceledException();
    }
}
