// Stand-in for the Kotlin plug-in's KaSessionProvider: hands out analysis sessions for elements.
package org.jetbrains.kotlin.analysis.api.session

import com.intellij.openapi.project.Project
import org.jetbrains.kotlin.analysis.api.KaSession
import org.jetbrains.kotlin.psi.KtElement

class KaSessionProvider(val project: Project) {
    fun getAnalysisSession(useSiteElement: KtElement): KaSession = KaSession(useSiteElement)

    fun beforeEnteringAnalysis(session: KaSession, useSiteElement: KtElement) {}

    fun afterLeavingAnalysis(session: KaSession, useSiteElement: KtElement) {}

    companion object {
        /**
         * A new provider on every call, unlike the plug-in's single project service.
         */
        @JvmStatic
        fun getInstance(project: Project): KaSessionProvider = KaSessionProvider(project)
    }
}
