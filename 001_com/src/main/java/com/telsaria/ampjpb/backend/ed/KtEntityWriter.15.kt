package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampintellij.backend.ed.annotation.ArrayParameter
import com.telsaria.ampintellij.backend.ed.annotation.ClassParameter
import com.telsaria.ampintellij.backend.ed.annotation.KotlinAnnotationRenderer
import com.telsaria.ampjpb.backend.ed.annotation.attr.AttributeOverridesAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.asClassFqName
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.util.ThrowableRunnable
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtPsiFactory

internal open class KtEntityWriter(
    private val project: Project,
    private val elementFactory: KtPsiFactory,
    private val annotationRenderer: KotlinAnnotationRenderer
) : EntityWriter {

    private fun createTypeDefAnnotation(entity: Entity): KtAnnotationEntry? {
        val hibernateTypes = entity.hibernateTypes
        val anno = when {
            // With no custom types, no annotation is built and the caller gets null.
            hibernateTypes.isEmpty() -> return null
            // Several types are wrapped in one TypeDefs array, and a single type is emitted as a
            // bare TypeDef.
            hibernateTypes.size > 1 -> {
                AnnotationModelBuilder("org.hibernate.annotations.TypeDefs")
                    .add("value", ArrayParameter(hibernateTypes.map { getTypeModelAnnotation(it) }))
                    .build()
            }
            else -> getTypeModelAnnotation(hibernateTypes[0])
        }

        return elementFactory.createAnnotationEntry(annotationRenderer.render(anno))
    }

    private fun getTypeModelAnnotation(model: HibernateCustomTypeModel): AnnotationModel {
        AnnotationModelBuilder("org.hibernate.annotations.TypeDef")
            .apply { model.name?.let { add("name", it) } }
            .apply {
                // A type class without a qualified name, such as a local or anonymous class,
                // leaves out the typeClass parameter entirely.
                model.typeClass
                    ?.qualifiedName
                    ?.apply { add("typeClass", ClassParameter(this)) }
            }
            .apply { if (model.defaultForType) add("defaultForType", ClassParameter(model.javaTypeFqn)) }
            .build().let { return it }
    }

    open fun checkAttributeOverrideAnnotation(entity: Entity, psiClass: KtClassOrObject) {
        val attributeOverrides = entity.attributeOverrides
        if (attributeOverrides.isEmpty())
            return

        // An existing AttributeOverrides annotation is left as it is. New overrides are never
        // merged into it.
        if (null == findAnnotation(psiClass, JpaAttributeAnnotation.AttributeOverrides))
        {
            val ovrds = attributeOverrides
                .map { AttributeOverridesAnnotation.generateAttributeOverrideModel(it, project, entity.module) }
                .let { ArrayParameter(it).multiline() }

            val annoModel = AnnotationModel
                .builder(getJpaFqn(project, entity.module, JpaAttributeAnnotation.AttributeOverrides))
                .add("value", ovrds)
                .build()
                .let { annotationRenderer.render(it) }

            // The annotation is rendered with fully qualified names, and shortening turns them
            // into imports after insertion.
            psiClass
                .addAnnotation(annoModel)
                .apply { shortenReferences(this) }
        }
    }

    override fun setTableName(entityPsi: EntityPsi, name: String?) {
        // The command is scoped to the entity's file, and it shares its group id with
        // setEntityName, so consecutive property edits can undo as one step.
        WriteCommandAction.writeCommandAction(project, *arrayOf(entityPsi.psiClass.containingFile))
            .withGroupId("Studio entity properties editor's write action")
            .withGlobalUndo()
            .run(ThrowableRunnable<RuntimeException> {
                val model = entityPsi.model.apply { setTable(name) }

                // Edits go to the Kotlin source declaration reached through navigationElement, not
                // to the PsiClass handed in.
                entityPsi.psiClass.let { checkTableAnnotation(model, it.navigationElement as KtClass) }
            })
    }

    override fun setEntityName(entityPsi: EntityPsi, name: String?) {
        WriteCommandAction.writeCommandAction(project, *arrayOf(entityPsi.psiClass.containingFile))
            .withGroupId("Studio entity properties editor's write action")
            .withGlobalUndo()
            .run(ThrowableRunnable<RuntimeException> {
                val model = entityPsi.model.apply { setName(name) }

                entityPsi.psiClass.let { checkEntityAnnotation(model, it.navigationElement as KtClass) }
            })

    }

    private fun getEntityPsiClass(entity: Entity): PsiClass? {
        val psiClass = if (entity is EntityPsi) {
            entity.psiClass
        } else {
            // A blank name counts as no name, so no index lookup is made and the result is null.
            val name = entity.name?.takeIf { it.isNotBlank() }
            if (name != null) {
                EntitySearch.getInstance(project).findByName(name)
            } else {
                null
            }
        }

        return psiClass
    }

    fun insertMethods(entityClass: KtClassOrObject, newMethods: List<String>) = newMethods
        .forEach {
            elementFactory
                .createFunction(it.trim { c -> c <= ' ' })
                .let { f -> addFunction(entityClass, f) }
        }

    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    private fun modifyMethodBasedAttribute(entity: Entity, attribute: EntityAttribute, ktFunction: KtFunction) {

        // Resolve the current return type; analysis is allowed inside write actions and on the EDT
        val returnTypeFqName = allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
                analyze(ktFunction) {
                    ktFunction.returnType.asClassFqName()
                }
            }
        }

        // When the attribute type is unknown or the current return type cannot be resolved,
        // nothing is changed, including the name and annotations.
        if (!attribute.isUnknownType && returnTypeFqName != null) {
            val oldName = ktFunction.name
            // The getter name follows JavaBean capitalization. For example, "name" becomes
            // "getName", while "xCoord" becomes "getxCoord" because its second letter is already
            // upper case.
            val newName = "get" + StringUtil.capitalizeWithJavaBeanConvention(
                StringUtil.sanitizeJavaIdentifier(attribute.name)
            )

            // The rename is skipped when the name already matches, which avoids a needless PSI
            // change inside the command.
            if (oldName != newName) {
                ktFunction.setName(newName)
            }

            val newTypeFqn = renderType(attribute, ktFunction)

            if (returnTypeFqName != newTypeFqn) {
                // The type is created from its fully qualified name and then shortened, so the
                // source shows the short name plus an import.
                ktFunction.typeReference = elementFactory.createType(newTypeFqn)
                ktFunction.typeReference?.also {
                    shortenReferences(it)
                }
            }

            // Existing annotations are adjusted before new ones are added, so the newly added
            // annotations are not processed again by the modify step.
            ktFunction.modifyExistingAnnotationsK1(entity, attribute)
            addNewAnnotations(entity, attribute, ktFunction)
        }
    }

}
