// Stand-in for the Kotlin plug-in's KaAnnotation: an annotation as the analysis sees it.
package org.jetbrains.kotlin.analysis.api.annotations

import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.psi.KtCallElement

/**
 * Carries only a class id and call element; the plug-in's annotation also exposes its arguments.
 */
class KaAnnotation(val classId: ClassId?, val psi: KtCallElement?)
