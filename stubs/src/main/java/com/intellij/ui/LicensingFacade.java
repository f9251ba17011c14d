// Stand-in for the IntelliJ Platform's LicensingFacade. The stand-in host holds no licence: the facade names no
// licensee, and nothing can set one.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicensingFacade {
    private static final LicensingFacade INSTANCE = new LicensingFacade();

    /** Whom the host is licensed to: nobody. */
    public final @Nullable String licensedTo;

    private LicensingFacade() {
        this.licensedTo = null;
    }

    public static @NotNull LicensingFacade getInstance() {
        return INSTANCE;
    }
}
