// Stand-in for the IntelliJ Platform's ResolveState: what a scope walk carries along (nothing here).
package com.intellij.psi;

public final class ResolveState {
    private static final ResolveState INITIAL = new ResolveState();

    private ResolveState() {
    }

    public static ResolveState initial() {
        return INITIAL;
    }
}
