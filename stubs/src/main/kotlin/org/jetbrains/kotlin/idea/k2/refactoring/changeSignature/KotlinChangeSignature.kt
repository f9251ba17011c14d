// Stand-in for the Kotlin plug-in's K2 change signature: method descriptor, change info and processor (here: a declaration's return type).
package org.jetbrains.kotlin.idea.k2.refactoring.changeSignature

import com.intellij.openapi.project.Project
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessorBase
import com.intellij.usageView.UsageInfo
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtNamedDeclaration
import org.jetbrains.kotlin.psi.KtPsiFactory

class KotlinMethodDescriptor(val method: KtNamedDeclaration)

class KotlinTypeInfo(var text: String?, val context: KtElement)

class KotlinChangeInfo(
    val methodDescriptor: KotlinMethodDescriptor,
    var returnTypeInfo: KotlinTypeInfo = KotlinTypeInfo((methodDescriptor.method as? KtCallableDeclaration)?.typeReference?.text, methodDescriptor.method),
)

class KotlinChangeSignatureProcessor(project: Project, val changeInfo: KotlinChangeInfo) : ChangeSignatureProcessorBase(project) {
    /**
     * No usages are found, so only the declaration changes; the plug-in also updates overrides and
     * call sites.
     */
    override fun findUsages(): Array<UsageInfo> = UsageInfo.EMPTY_ARRAY

    /** Writes the new return type on the declaration. */
    override fun performRefactoring(usages: Array<UsageInfo>) {
        val declaration = changeInfo.methodDescriptor.method as? KtCallableDeclaration ?: return
        val text = changeInfo.returnTypeInfo.text ?: return
        declaration.setTypeReference(KtPsiFactory(myProject).createType(text))
    }
}
