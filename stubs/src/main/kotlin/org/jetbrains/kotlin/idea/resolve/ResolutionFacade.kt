// Stand-in for the Kotlin plug-in's K1 ResolutionFacade: the resolution context of a set of elements.
package org.jetbrains.kotlin.idea.resolve

import com.intellij.openapi.project.Project
import org.jetbrains.kotlin.psi.KtElement

class ResolutionFacade(val project: Project, val elements: List<KtElement>)
