// Stand-in for the Kotlin plug-in's K1 KotlinCacheService: hands out resolution facades.
package org.jetbrains.kotlin.caches.resolve

import com.intellij.openapi.project.Project
import org.jetbrains.kotlin.idea.resolve.ResolutionFacade
import org.jetbrains.kotlin.psi.KtElement

class KotlinCacheService(val project: Project) {
    fun getResolutionFacade(elements: List<KtElement>): ResolutionFacade = ResolutionFacade(project, elements)

    companion object {
        @JvmStatic
        fun getInstance(project: Project): KotlinCacheService = KotlinCacheService(project)
    }
}
