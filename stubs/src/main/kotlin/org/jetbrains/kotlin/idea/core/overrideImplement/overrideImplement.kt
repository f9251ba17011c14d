// Stand-in for the Kotlin plug-in's implement-members support: the abstract members a class still lacks, written as overrides.
package org.jetbrains.kotlin.idea.core.overrideImplement

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import org.jetbrains.kotlin.analysis.api.KaSession
import org.jetbrains.kotlin.analysis.api.types.KaClassType
import org.jetbrains.kotlin.idea.resolve.ResolutionFacade
import org.jetbrains.kotlin.idea.util.TypeUtils
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.addDeclaration

/** How the body of a generated member is written. */
sealed class BodyType {
    object FromTemplate : BodyType()
    object EmptyOrTemplate : BodyType()
    object Super : BodyType()
}

/** A member to implement: its name and the source of its override. */
class KtClassMemberInfo(val name: String, val overrideText: String)

class KtClassMember(val memberInfo: KtClassMemberInfo, val bodyType: BodyType, val preferConstructorParameter: Boolean)

class KtImplementMembersHandler {
    /** Writes each member's override into the class body. */
    fun generateMembers(editor: Editor, classOrObject: KtClassOrObject, selectedElements: Collection<KtClassMember>, copyDoc: Boolean) {
        val factory = KtPsiFactory(classOrObject.project)
        for (member in selectedElements) classOrObject.addDeclaration(factory.createFunction(member.memberInfo.overrideText))
    }

    companion object {
        /** The abstract methods of the Java super types that the class declares no function for. */
        fun getUnimplementedMembers(session: KaSession, classOrObject: KtClassOrObject): List<KtClassMemberInfo> {
            // Only names are compared, so any overload hides all abstract methods of that name;
            // the plug-in compares signatures.
            val declared = classOrObject.declarations.filterIsInstance<KtNamedFunction>().mapNotNull { it.name }.toSet()
            val supers = with(session) {
                classOrObject.superTypeListEntries.mapNotNull { entry -> entry.typeReference?.let { (it.type as? KaClassType)?.symbol?.psi as? PsiClass } }
            }
            val facade = ResolutionFacade(classOrObject.project, listOf(classOrObject))
            return supers.flatMap { it.allMethods.toList() }
                .filter { it.hasModifierProperty("abstract") && it.name !in declared }
                .distinctBy { it.name + it.parameterList.parametersCount }
                .map { KtClassMemberInfo(it.name, overrideText(it, facade)) }
        }

        private fun overrideText(method: PsiMethod, facade: ResolutionFacade): String {
            val params = method.parameterList.parameters.joinToString(", ") { "${it.name}: ${TypeUtils.resolveToKotlinType(it.type, facade)}" }
            val returnType = method.returnType?.let { TypeUtils.resolveToKotlinType(it, facade).text }
            val typeText = if (returnType == null || returnType == "kotlin.Unit") "" else ": $returnType"
            return "override fun ${method.name}($params)$typeText {\n    TODO(\"Not yet implemented\")\n}"
        }
    }
}
