/*
 * Adds a no-argument secondary constructor to the Kotlin class that contains the flagged element.
 * doApplyFix goes from the light class to its Kotlin origin and then picks one of two paths. If a
 * primary constructor exists, the new constructor delegates to it with filled-in arguments.
 * Otherwise an empty constructor goes in front of the first existing secondary constructor. The
 * preview shows nothing.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.backend.kotlin.getFqn
import com.telsaria.ampjpb.backend.kotlin.isNullable
import com.telsaria.ampjpb.inspection.fix.AmplicodeLocalQuickFix
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampjpb.util.toPsiType
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtSecondaryConstructor
import org.jetbrains.kotlin.psi.getOrCreateBody

class KtAddNoArgConstructorFix : AmplicodeLocalQuickFix {

    override fun getFamilyName(): String = EntityResourceBundle.message("generateNoArgsConstructor.fix")

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        // Does nothing when the containing class is not a Kotlin light class, or when its origin
        // is not a class or object.
        val klc = descriptor.psiElement.getContainingClass() as? KtLightClass ?: return
        val ktClassOrObject = klc.kotlinOrigin as? KtClassOrObject ?: return
        val psiFactory = KtPsiFactory(klc.project, false)

        if (ktClassOrObject.primaryConstructor != null) {
            // A Kotlin secondary constructor must delegate to the primary one, hence the this()
            // call; each primary parameter without a default value gets null when it is nullable,
            // else the default value of its type.
            val templateHelper = TemplateHelper.getInstance(ktClassOrObject)
            // Parameters that have defaults are left out so Kotlin supplies them. For example,
            // (id: Long, name: String?, tags: List<String> = listOf()) gives "id = <helper default
            // for Long>, name = null". "null" is also used when there is no helper or it returns
            // no default.
            val arguments = ktClassOrObject.primaryConstructor!!.valueParameters.filter { !it.hasDefaultValue() }.joinToString { parameter ->
                val typeFqn = if (parameter.isNullable()) null else parameter.getFqn()
                "${parameter.name} = ${typeFqn?.let { templateHelper?.getDefaultValue(project, it.toPsiType(project), false) } ?: "null"}"
            }
            val emptyConstructor = psiFactory.createSecondaryConstructor("constructor() : this($arguments) {\n\n }")

            // getOrCreateBody adds a body if the class has none, so an opening brace is usually
            // found and the constructor becomes the first member.
            val anchor: PsiElement? = ktClassOrObject.getOrCreateBody().lBrace

            // Placed after the opening brace, else after the last declaration, else at the end of the body
            val declaration: KtDeclaration = (if (anchor == null) {
                val declarationOrNull = ktClassOrObject.declarations.lastOrNull()
                if (declarationOrNull == null) {
                    val body = ktClassOrObject.getOrCreateBody()
                    // The search walks back over whitespace from the closing brace, or from the
                    // last child when there is no brace. If an error element follows that spot,
                    // the constructor goes in front of it, so it does not land after broken code.
                    val anchor = PsiTreeUtil.skipSiblingsBackward(body.rBrace ?: body.lastChild!!, PsiWhiteSpace::class.java)
                    if (anchor?.nextSibling is PsiErrorElement) {
                        body.addBefore(emptyConstructor, anchor)
                    } else {
                        body.addAfter(emptyConstructor, anchor)
                    }
                } else {
                    ktClassOrObject.getOrCreateBody().addAfter(emptyConstructor, declarationOrNull)
                }
            } else {
                ktClassOrObject.getOrCreateBody().addAfter(emptyConstructor, anchor)
            }) as KtSecondaryConstructor
        } else {
            // Without a primary constructor the fix needs at least one secondary constructor to
            // use as an anchor; with none it does nothing.
            val notEmptyConstructor = ktClassOrObject.secondaryConstructors.firstOrNull() ?: return

            val emptyConstructor = psiFactory.createSecondaryConstructor("constructor() {}")
            val anchor: PsiElement = notEmptyConstructor

            val constructor = ktClassOrObject.getOrCreateBody().addBefore(emptyConstructor, anchor) as KtSecondaryConstructor

            // Two line breaks separate the new empty constructor from the existing one it was
            // placed before.
            constructor.parent.addAfter(psiFactory.createNewLine(2), constructor)
        }
    }

    /**
     * The preview is empty because doApplyFix edits the PSI tree directly.
     */
    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
        return IntentionPreviewInfo.EMPTY
    }
}
