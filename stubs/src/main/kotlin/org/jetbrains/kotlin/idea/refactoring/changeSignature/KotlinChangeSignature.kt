// Stand-in for the Kotlin plug-in's K1 change signature: data, change info and processor (here: a declaration's return type).
package org.jetbrains.kotlin.idea.refactoring.changeSignature

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessorBase
import com.intellij.usageView.UsageInfo
import org.jetbrains.kotlin.descriptors.CallableDescriptor
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.types.KotlinType

class KotlinChangeSignatureData(
    val baseDescriptor: CallableDescriptor,
    val baseDeclaration: PsiElement,
    val descriptorsForChange: Collection<CallableDescriptor>,
)

class KotlinTypeInfo(val isCovariant: Boolean, val type: KotlinType? = null, val text: String? = null)

class KotlinChangeInfo(val methodDescriptor: KotlinChangeSignatureData, val context: PsiElement) {
    var newReturnTypeInfo: KotlinTypeInfo = KotlinTypeInfo(true)
}

class KotlinChangeSignatureProcessor(project: Project, val changeInfo: KotlinChangeInfo, private val commandName: String) :
    ChangeSignatureProcessorBase(project) {
    override fun getCommandName(): String = commandName

    /**
     * No usages are found here, so only baseDeclaration is retyped, not descriptorsForChange or
     * the calls that the plug-in also updates.
     */
    override fun findUsages(): Array<UsageInfo> = UsageInfo.EMPTY_ARRAY

    /** Writes the new return type on the declaration. */
    override fun performRefactoring(usages: Array<UsageInfo>) {
        val declaration = changeInfo.methodDescriptor.baseDeclaration as? KtCallableDeclaration ?: return
        val text = changeInfo.newReturnTypeInfo.text ?: changeInfo.newReturnTypeInfo.type?.text ?: return
        declaration.setTypeReference(KtPsiFactory(myProject).createType(text))
    }
}
