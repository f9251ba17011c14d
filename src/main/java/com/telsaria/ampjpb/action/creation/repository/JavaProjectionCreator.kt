/*
 * Fills a newly created Java projection interface with getter declarations and nested projection
 * interfaces. initSpringProjectionClass runs in one write command: it adds a getter for each
 * top-level attribute, then initInner walks the inner projections recursively. Each inner
 * projection becomes a nested interface parsed from text and gets its own getters. It is then
 * added to the parent, and the parent gets a getter returning it; associated projections only get
 * such a getter. All getter text uses fully qualified names, which are then shortened with
 * imports.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.util.PropertyUtil

class JavaProjectionCreator : ProjectionCreator() {

    override fun initSpringProjectionClass(projectionClass: PsiClass, projection: RepositoryCreator.Projection, project: Project) {
        val elementFactory = PsiElementFactory.getInstance(projectionClass.project)
        // PSI changes must happen inside a write action, and grouping them here makes the whole
        // fill a single command.
        WriteCommandAction.runWriteCommandAction(project) {
            addAttributesToInterface(elementFactory, projectionClass, projection.attributes, project)
            initInner(projectionClass, projection, project)
        }
    }

    fun initInner(projectionClass: PsiClass, projection: RepositoryCreator.Projection, project: Project) {
        val elementFactory = PsiElementFactory.getInstance(projectionClass.project)

        projection.innerClasses.forEach { innerProjection ->
            val innerClassName = innerProjection.className
            // Starts as an empty interface body; getters are added after parsing rather than
            // written into this text.
            var innerInterfaceSource = """interface $innerClassName { }"""
            val entityFqn = innerProjection.entityFqn
            val projectionClassComment = JpaPluginProjectConfig.getInstance(project).state.projectionClassComment
            // Yields empty text when the entity FQN or the configured comment is blank, so no
            // Javadoc is added in that case.
            val completeClassCommentText = completeClassDocumentation(project, entityFqn, projectionClassComment)
            // Prepend the configured Javadoc to the nested interface when it resolves to non-blank text
            if (completeClassCommentText.isNotBlank()) {
                innerInterfaceSource = "/**\n * $completeClassCommentText\n */\n ".trimIndent() + innerInterfaceSource
            }
            // The interface is parsed in a throwaway file, and the cast and index expect the text
            // to parse to a Java file holding at least one class.
            val createdInterface = PsiFileFactory.getInstance(project)
                .createFileFromText("_Dummy_." + JavaFileType.INSTANCE.defaultExtension, JavaFileType.INSTANCE, innerInterfaceSource)
                .let { (it as PsiJavaFile).classes[0] }

            // Getters are added while the interface is still in the dummy file, so the copy added
            // below already contains them.
            addAttributesToInterface(elementFactory, createdInterface, innerProjection.attributes, project)

            // add returns the copy inside projectionClass. Recursion must use that copy, since
            // later edits to createdInterface would not reach the real tree.
            val addedClass = projectionClass.add(createdInterface) as? PsiClass

            // The parent gets a getter typed by the nested interface's simple name. For example,
            // inner Address with owner name address gives Address getAddress(), or
            // java.util.List<Address> getAddress() when collectionFqn is java.util.List.
            addMethod(
                elementFactory, projectionClass,
                innerClassName, innerProjection.attributeOwnerName, innerProjection.collectionFqn,
                project
            )

            // Leaf projections stop here; otherwise the nested copy is filled the same way, so
            // nesting depth follows the projection tree.
            if (innerProjection.innerClasses.isEmpty() && innerProjection.associatedClasses.isEmpty()) {
                return@forEach
            }
            // If the added element was not a PsiClass, its inner and associated projections are
            // skipped.
            addedClass?.also { initInner(it, innerProjection, project) }
        }

        // Associated projections get no nested interface here, only a getter in this class typed
        // by their class name.
        projection.associatedClasses.forEach { associatedProjection ->
            addMethod(
                elementFactory, projectionClass,
                associatedProjection.className, associatedProjection.attributeOwnerName, associatedProjection.collectionFqn,
                project
            )
        }
    }

    override fun getTemplateName() = "com.telsaria.ampjpb.NewInterface.java";

    /**
     * Delegates to the companion helper in ProjectionCreator.
     */
    override fun completeClassDocumentation(project: Project, entityFqn: String?, documentationTemplate: String): String =
        ProjectionCreator.completeClassCommentText(project, entityFqn, documentationTemplate)

    private fun addAttributesToInterface(elementFactory: PsiElementFactory, psiClass: PsiClass, attributes: List<EntityAttribute>, project: Project): kotlin.Unit =
        attributes.forEach {
            addMethod(elementFactory, psiClass, it.type.fqn, it.name, it.collectionType?.fqn, project)
        }

    private fun addMethod(
        elementFactory: PsiElementFactory, psiClass: PsiClass,
        typeFqn: String, propertyName: String, collectionFqn: String?, project: Project
    ) {
        var pt: PsiType? = null
        val datatype = Datatypes.BasicDatatype.getInstanceStrict(typeFqn)
        // A Boolean attribute yields an is-prefixed getter name, e.g. enabled gives isEnabled.
        if (Datatypes.BasicDatatype.Boolean.equalsWithPrimitive(datatype)) {
            pt = PsiTypes.booleanType()
        }
        val getterName = PropertyUtil.suggestGetterName(propertyName, pt)
        var methodSource = ""
        val hasCollectionType = StringUtil.isNotEmpty(collectionFqn)

        if (hasCollectionType) {
            methodSource += collectionFqn + "<"
        }
        methodSource += typeFqn
        if (hasCollectionType) {
            methodSource += ">"
        }
        methodSource += " $getterName();"

        // The method is parsed with psiClass as context and shortened after add, e.g.
        // java.util.Set<com.acme.Tag> getTags(); becomes Set<Tag> getTags(); with imports added.
        val psiMethod = elementFactory.createMethodFromText(methodSource, psiClass)
        psiClass.add(psiMethod)
            .also {
                JavaCodeStyleManager.getInstance(project).shortenClassReferences(it)
            }
    }



}
