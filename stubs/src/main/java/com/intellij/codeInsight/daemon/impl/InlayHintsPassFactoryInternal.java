// Stand-in for the IntelliJ Platform's InlayHintsPassFactoryInternal: asks for the hints to be collected again.
package com.intellij.codeInsight.daemon.impl;

public final class InlayHintsPassFactoryInternal {
    private static volatile boolean forceUpdate;

    private InlayHintsPassFactoryInternal() {
    }

    public static void forceHintsUpdateOnNextPass() {
        forceUpdate = true;
    }

    public static boolean takeForcedUpdate() {
        boolean result = forceUpdate;
        forceUpdate = false;
        return result;
    }
}
