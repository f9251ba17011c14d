// Stand-in for the IntelliJ Platform's OpenSourceUtil: navigates to each of the given places.
package com.intellij.util;

import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.Nullable;

public final class OpenSourceUtil {
    private OpenSourceUtil() {
    }

    public static void navigate(Navigatable @Nullable ... navigatables) {
        navigate(true, navigatables);
    }

    public static void navigate(boolean requestFocus, Navigatable @Nullable ... navigatables) {
        navigate(requestFocus, false, navigatables);
    }

    /**
     * This stub ignores tryNotToScroll; the platform's version takes it into account.
     */
    public static void navigate(boolean requestFocus, boolean tryNotToScroll, Navigatable @Nullable ... navigatables) {
        if (navigatables == null) return;
        for (Navigatable navigatable : navigatables) {
            if (navigatable != null && navigatable.canNavigate()) navigatable.navigate(requestFocus);
        }
    }
}
