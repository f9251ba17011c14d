@file:JvmName("UltimateKubernetesContextsProviderKt")

package com.telsaria.ampintellij.kubernetes.ultimate

import com.intellij.kubernetes.api.Context
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.config.KubernetesProjectSettings

/**
 * Thin wrappers around the provider's context accessors so callers do not call getContext and
 * setContext directly.
 */
fun KubernetesApiProvider.getContextForSettings(settings: KubernetesProjectSettings): Context? {
    return getContext(settings)
}

/**
 * Passing null as the context is forwarded unchanged to setContext.
 */
fun KubernetesApiProvider.setContextToSettings(settings: KubernetesProjectSettings, context: Context?) {
    setContext(settings, context)
}
