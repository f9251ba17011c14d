/*
 * Produces the Kotlin source of a getCurrentAuditor override for an auditor-aware class. The
 * generic type is taken from the given parent type and turned into Kotlin syntax.
 */
package com.telsaria.ampjpb.action.entity

import com.telsaria.ampjpb.action.creation.audit.AuditorAwareCreator
import com.telsaria.ampjpb.backend.kotlin.convertJavaTypeToKotlinTypeIfNeeded
import com.telsaria.ampjpb.util.unwrapType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClassType
import com.intellij.psi.search.GlobalSearchScope

class KtAuditorAwareCreator : AuditorAwareCreator() {
    override fun getMethodText(parentFqn: String, project: Project): String {
        // The type is looked up by fully qualified name across all project and library scope, then
        // unwrapped, and its canonical text is converted to a Kotlin type name where needed.
        val parentAuditor = PsiClassType.getTypeByName(parentFqn, project, GlobalSearchScope.allScope(project))
        val unwrappedType = parentAuditor.unwrapType(project).canonicalText
        val generic = unwrappedType.convertJavaTypeToKotlinTypeIfNeeded(project)
        return "override fun getCurrentAuditor(): java.util.Optional<$generic> {\n" +
                "TODO(\"Fetch auditor instance here\")\n" +
                "}"
    }
}
