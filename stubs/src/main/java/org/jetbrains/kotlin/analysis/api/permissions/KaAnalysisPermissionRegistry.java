// Stand-in for the Kotlin plug-in's KaAnalysisPermissionRegistry: whether analysis may run on the EDT or in a write action, per thread.
package org.jetbrains.kotlin.analysis.api.permissions;

public final class KaAnalysisPermissionRegistry {
    private static final KaAnalysisPermissionRegistry INSTANCE = new KaAnalysisPermissionRegistry();
    private final ThreadLocal<Boolean> onEdt = ThreadLocal.withInitial(() -> false);
    private final ThreadLocal<Boolean> inWriteAction = ThreadLocal.withInitial(() -> false);

    public static KaAnalysisPermissionRegistry getInstance() { return INSTANCE; }

    public boolean isAnalysisAllowedOnEdt() { return onEdt.get(); }
    public void setAnalysisAllowedOnEdt(boolean allowed) { onEdt.set(allowed); }

    public boolean isAnalysisAllowedInWriteAction() { return inWriteAction.get(); }
    public void setAnalysisAllowedInWriteAction(boolean allowed) { inWriteAction.set(allowed); }
}
