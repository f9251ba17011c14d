// Stand-in for the Kotlin plug-in's KaExperimentalApi opt-in marker.
package org.jetbrains.kotlin.analysis.api

@RequiresOptIn
annotation class KaExperimentalApi
