// Stand-in for the Kotlin plug-in's analysis permissions: whether analysis may run on the EDT or in a write action.
package org.jetbrains.kotlin.analysis.api.permissions

@RequiresOptIn
annotation class KaAllowAnalysisOnEdt

@RequiresOptIn
annotation class KaAllowAnalysisFromWriteAction

/** The two permissions, kept per thread as the host does. */
class KaAnalysisPermissionRegistry {
    private val onEdt = ThreadLocal.withInitial { false }
    private val inWriteAction = ThreadLocal.withInitial { false }

    var isAnalysisAllowedOnEdt: Boolean
        get() = onEdt.get()
        set(value) = onEdt.set(value)

    var isAnalysisAllowedInWriteAction: Boolean
        get() = inWriteAction.get()
        set(value) = inWriteAction.set(value)

    companion object {
        private val instance = KaAnalysisPermissionRegistry()

        @JvmStatic
        fun getInstance(): KaAnalysisPermissionRegistry = instance
    }
}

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
