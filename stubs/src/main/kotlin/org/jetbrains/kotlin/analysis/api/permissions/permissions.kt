// Stand-in for the Kotlin plug-in's analysis permission helpers: run a block with analysis allowed on the EDT or in a write action.
package org.jetbrains.kotlin.analysis.api.permissions

@RequiresOptIn
annotation class KaAllowAnalysisOnEdt

@RequiresOptIn
annotation class KaAllowAnalysisFromWriteAction

/** Runs the action with analysis allowed on the EDT, then restores the previous permission. */
inline fun <T> allowAnalysisOnEdt(action: () -> T): T {
    val registry = KaAnalysisPermissionRegistry.getInstance()
    val before = registry.isAnalysisAllowedOnEdt
    registry.isAnalysisAllowedOnEdt = true
    try { return action() } finally { registry.isAnalysisAllowedOnEdt = before }
}

/** Runs the action with analysis allowed in a write action, then restores the previous permission. */
inline fun <T> allowAnalysisFromWriteAction(action: () -> T): T {
    val registry = KaAnalysisPermissionRegistry.getInstance()
    val before = registry.isAnalysisAllowedInWriteAction
    registry.isAnalysisAllowedInWriteAction = true
    try { return action() } finally { registry.isAnalysisAllowedInWriteAction = before }
}
