// Stand-in for the IntelliJ Platform's InlayHintsPassFactoryInternal: asks for the hints to be collected again.
package com.intellij.codeInsight.daemon.impl;

public final class InlayHintsPassFactoryInternal {
    private static volatile boolean forceUpdate;

    private InlayHintsPassFactoryInternal() {
    }

    public static void forceHintsUpdateOnNextPass() {
        forceUpdate = true;
    }

    /** Collects the hints again on the next pass and restarts highlighting. */
    public static void restartDaemonUpdatingHints(com.intellij.openapi.project.Project project, String reason) {
        forceHintsUpdateOnNextPass();
        com.intellij.codeInsight.daemon.DaemonCodeAnalyzer.getInstance(project).restart(reason);
    }

    public static boolean takeForcedUpdate() {
        boolean result = forceUpdate;
        forceUpdate = false;
        return result;
    }
}
