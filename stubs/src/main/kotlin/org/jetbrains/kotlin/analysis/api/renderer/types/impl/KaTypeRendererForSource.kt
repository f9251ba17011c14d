// Stand-in for the Kotlin plug-in's KaTypeRendererForSource: how a type is written into source.
package org.jetbrains.kotlin.analysis.api.renderer.types.impl

/**
 * Only a qualified-names flag here; the plug-in's renderer is built from many configurable parts.
 */
class KaTypeRendererForSource private constructor(val qualifiedNames: Boolean) {
    companion object {
        @JvmField val WITH_QUALIFIED_NAMES = KaTypeRendererForSource(true)
        @JvmField val WITH_SHORT_NAMES = KaTypeRendererForSource(false)
    }
}
