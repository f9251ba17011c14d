/*
 * Fills a generated Kotlin projection interface with read-only properties inside one write
 * command. Top-level attributes are added first. Each inner projection is then parsed from
 * generated text in a scratch file, given its own properties, and copied into the outer body
 * before the closing brace. After that, a property typed by the inner interface's name is added to
 * the outer interface. Property types come from TemplateHelper.convertType, with collection
 * wrapping or a trailing "?".
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.action.creation.repository.ProjectionCreator
import com.telsaria.ampjpb.action.creation.repository.RepositoryCreator
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.idea.KotlinFileType
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.getOrCreateBody

class KtProjectionCreator : ProjectionCreator() {
    override fun getTemplateName(): String = "com.telsaria.ampjpb.NewInterface.kt"

    override fun initSpringProjectionClass(projectionClass: PsiClass, projection: RepositoryCreator.Projection, project: Project) {
        val elementFactory = KtPsiFactory(project, false)
        // Throws ClassCastException if the navigation element is not a KtClass.
        val ktClass = projectionClass.navigationElement as KtClass
        // The unchecked cast throws if getInstance returns null.
        val templateHelper: TemplateHelper = TemplateHelper.getInstance(ktClass) as TemplateHelper

        // Grouping every edit in one write command lets a single undo revert the whole projection.
        WriteCommandAction.runWriteCommandAction(project) {
            val attributes = projection.attributes
            addAttributesToInterface(elementFactory, ktClass, attributes)
            projection.innerClasses.forEach { innerProjection ->
                val innerClassName = innerProjection.className
                val psiFileFactory: PsiFileFactory = PsiFileFactory.getInstance(project)
                val innerInterfaceSource = buildString {
                    val classCommentText = completeClassCommentText(project, innerProjection.entityFqn,
                            JpaPluginProjectConfig.getInstance(project).state.projectionClassComment)
                    if (classCommentText.isNotBlank()) {
                        this.append("/**\n * $classCommentText\n */\n ".trimIndent())
                    }
                    this.append("interface $innerClassName { }")
                }
                // The file type is passed explicitly, so the text is parsed as Kotlin whatever
                // extension the name carries.
                val interfaceFile = psiFileFactory.createFileFromText("_Dummy_." + JavaFileType.INSTANCE.defaultExtension, KotlinFileType.INSTANCE, innerInterfaceSource) as PsiClassOwner
                // If parsing yields no KtClass, this inner projection is skipped without error.
                PsiTreeUtil.findChildOfType(interfaceFile, KtClass::class.java)?.let { innerInterface ->
                    addAttributesToInterface(elementFactory, innerInterface, innerProjection.attributes)
                    ktClass.getOrCreateBody().let {
                        // addBefore returns the copy placed in the real file, and that copy is
                        // what gets shortened; the scratch file is non-physical, so addMethod
                        // skipped shortening there.
                        templateHelper.shortenReferences(it.addBefore(innerInterface, it.rBrace))
                    }

                    val attributeOwnerName = innerProjection.attributeOwnerName
                    // Throws if the inner projection has no class name. The nested interface now
                    // exists, so addMethod puts this property before it.
                    addMethod(elementFactory, ktClass, innerClassName!!, attributeOwnerName,
                            innerProjection.collectionFqn)
                }
            }
        }
    }

    override fun completeClassDocumentation(project: Project, entityFqn: String?, documentationTemplate: String): String {
        // The template is converted to KDoc form and then completed the same way as the inner
        // projections' comments.
        val doc: String = documentationTemplate.replaceJavaDocByKotlinDoc()
        return completeClassCommentText(project, entityFqn, doc)
    }

    private fun addAttributesToInterface(elementFactory: KtPsiFactory, psiClass: KtClass, attributes: List<EntityAttribute>) {
        attributes.forEach {
            val collectionType = it.collectionType
            val fqn = it.type.fqn
            val name = it.name
            addMethod(elementFactory, psiClass, fqn, name, collectionType?.fqn)
        }
    }

    /**
     * Trace: if convertType returns "C<E>" for the collection, the text becomes "val name: C<T>",
     * where T is the converted element type. Without a collection it becomes "val name: T?".
     */
    private fun addMethod(elementFactory: KtPsiFactory, psiClass: KtClass, typeFqn: String, propertyName: String, collectionFqn: String?) {
        // Properties are inserted before the first nested interface, otherwise at the end of the body
        val anchor: PsiElement? = PsiTreeUtil.findChildOfType(psiClass, KtClass::class.java)
                ?: psiClass.getOrCreateBody().rBrace
        // Without a TemplateHelper, nothing is added.
        val templateHelper = TemplateHelper.getInstance(psiClass) ?: return
        // A null or empty collectionFqn both count as no collection.
        val hasCollectionType = StringUtil.isNotEmpty(collectionFqn)
        val property = buildString {
            append("val $propertyName: ")
            if (hasCollectionType && collectionFqn != null) {
                append(templateHelper.convertType(collectionFqn, psiClass.project).substringBeforeLast("<") + "<")
            }

            append(templateHelper.convertType(typeFqn, psiClass.project))
            if (!hasCollectionType) append("?")
            if (hasCollectionType) append(">")
        }
        val psiMethod = elementFactory.createProperty(property)
        val addedMethod = psiClass.getOrCreateBody().addBefore(psiMethod, anchor)
        if (psiClass.isPhysical) {
            templateHelper.shortenReferences(addedMethod)
        }
    }

}
