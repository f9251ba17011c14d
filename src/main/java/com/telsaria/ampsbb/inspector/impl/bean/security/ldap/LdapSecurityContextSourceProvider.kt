/*
 * Decides whether the caret sits inside a Java method whose return type is an LDAP context source
 * and, if so, returns an `LdapSecurityContextSourceModel` for that method. It returns null as soon
 * as any step fails.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security.ldap

import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModelProvider
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiType
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

class LdapSecurityContextSourceProvider(private val project: Project) : SpringInspectorModelProvider {

    override fun buildModel(psiFile: PsiFile, editor: Editor): SpringInspectorModel? {
        // The caret offset may fall outside any token, in which case there is nothing to inspect.
        val selectedElement = psiFile.findElementAt(editor.caretModel.offset) ?: return null
        // Walks from the token up through its parents and takes the nearest one that converts to a
        // UAST method; the walk stops at the first invalid element.
        val method = generateSequence(selectedElement) { if (it.isValid) it.parent else null }
                .mapNotNull { if (it.isValid) it.toUElement(UMethod::class.java) else null }
                .firstOrNull() ?: return null
        val psiMethod = method.javaPsi
        // Methods without a return type, such as constructors, and non-Java methods are rejected
        // before the type comparison.
        if (psiMethod.returnType == null) return null
        if (psiMethod.language != JavaLanguage.INSTANCE) return null

        val returnType = psiMethod.returnType!!
        // Resolved in the method's own scope, so the match depends on that class being visible to
        // the method's module.
        val contextSourceType = PsiType.getTypeByName("org.springframework.ldap.core.support.BaseLdapPathContextSource", project, psiMethod.resolveScope)

        // Matches either the exact type by name or any return type that can be assigned to the
        // context source type, such as a subtype.
        val isLdapContextSourceType = contextSourceType.canonicalText == returnType.canonicalText || contextSourceType.isAssignableFrom(returnType)
        if (isLdapContextSourceType) {
            return LdapSecurityContextSourceModel(psiMethod)
        }
        // Any other return type yields no model, letting other providers handle the caret
        // position.
        return null
    }
}
