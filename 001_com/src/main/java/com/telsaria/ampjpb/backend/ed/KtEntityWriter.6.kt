package com.telsaria.ampjpb.backend.ed

import com.google.common.base.Strings
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.SequenceGenerator
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMember
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.asJava.elements.KtLightMember
import org.jetbrains.kotlin.idea.base.plugin.KotlinPluginMode
import org.jetbrains.kotlin.idea.base.plugin.KotlinPluginModeProvider
import org.jetbrains.kotlin.idea.core.implicitModality
import org.jetbrains.kotlin.idea.util.addAnnotation
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.psiUtil.modalityModifier

open class KtEntityWriter(
    private val project: Project,
    private val elementFactory: KtPsiFactory,
) : EntityWriter {

    /**
     * Kotlin classes are final by default, so a mapped superclass gets an explicit open modifier
     * here to let entities extend it.
     */
    protected open fun typeToSource(entity: Entity, entityClass: KtClassOrObject) {
        // Modifier cleanup runs only under the K1 plugin mode; other modes leave the modifier list
        // untouched.
        if (KotlinPluginModeProvider.currentPluginMode == KotlinPluginMode.K1) {
            // Under K1 an explicit modifier that equals the implicit modality is redundant
            val modalityList = entityClass.modalityModifier()
            if(modalityList?.node?.elementType == entityClass.implicitModality()) {
                entityClass.removeModifier(entityClass.implicitModality())
            }
        }

        // Only adds open; a class that is no longer a mapped superclass keeps its existing open
        // modifier.
        if (!entityClass.hasModifier(KtTokens.OPEN_KEYWORD) && entity.isMappedSuperclass) {
            entityClass.addModifier(KtTokens.OPEN_KEYWORD)
        }
    }


    override fun setAttributeLength(member: PsiMember, length: String?) {
        // Throws if the member is not a Kotlin light member or has no Kotlin origin declaration.
        val kotlinMember = (member as KtLightMember<*>).kotlinOrigin!! as KtDeclaration

        val columnAnnotation = kotlinMember.findAnnotation(JpaAttributeAnnotation.Column)
        val lobAnnotation =  kotlinMember.findAnnotation(JpaAttributeAnnotation.Lob)

        // A null or blank length means an unbounded column: any Column length argument is cleared
        // and the member is marked Lob instead.
        if (length.isNullOrBlank()) {
            if (columnAnnotation != null) {
                columnAnnotation.addOrReplaceArgument("length", null)
            }
            if (lobAnnotation == null) {
                kotlinMember.addAnnotation(FqName(getJpaFqn(project, member.module(), JpaAttributeAnnotation.Lob)))
            }
        } else {
            // A concrete length and Lob exclude each other, so Lob is dropped before the length is
            // written.
            lobAnnotation?.delete()

            val columnEntry = columnAnnotation ?: elementFactory.createAnnotationEntry("@${getJpaFqn(project, member.module(), JpaAttributeAnnotation.Column)}")
            columnEntry.addOrReplaceArgument("length", length)
        }
    }

    open fun checkEntityAnnotation(entity: Entity, entityClass: KtClassOrObject) {
        val entityFqn = getJpaFqn(entityClass.project, entity.module, JpaEntityAnnotation.Entity)
        val entityAnn = entityClass.findAnnotation(entityFqn)
        if (entityAnn == null) {
            // With no Entity annotation present, one is added only for a plain entity with a
            // non-empty name; embeddables and mapped superclasses never get it.
            if (!entity.isEmbeddable && !Strings.isNullOrEmpty(entity.name) && !entity.isMappedSuperclass) {
                entityClass.addAnnotation(FqName(entityFqn), "name = \"${entity.name}\"")
            }
        } else {
            // Embeddables and mapped superclasses must not carry Entity, so an existing one is
            // removed rather than renamed.
            if (entity.isEmbeddable || entity.isMappedSuperclass) {
                entityAnn.delete()
            } else if (!entity.name.isNullOrEmpty()) {
                entityAnn.addOrReplaceArgument("name", "\"${entity.name}\"")
            }
        }
    }


    /**
     * Only Kotlin light classes backed by a KtClassOrObject are handled; any other PsiClass, or
     * null, is ignored.
     */
    override fun updateSequenceGeneratorAnnotation(sequenceGenerator: SequenceGenerator?, entityClass: PsiClass?, module: Module?) {
        when(entityClass) {
            is KtLightClass -> {
                when {
                    entityClass.kotlinOrigin is KtClassOrObject -> checkSequenceGeneratorAnnotation(sequenceGenerator, entityClass.kotlinOrigin as KtClassOrObject, module)
                }
            }
        }
    }
    open fun checkSequenceGeneratorAnnotation(sequenceGenerator: SequenceGenerator?, entityClass: KtClassOrObject, module: Module?) {
        // The fully qualified name is resolved per module, so lookup and insertion use the same
        // annotation package.
        val sequenceGeneratorFqn = JpaAttributeAnnotation.SequenceGenerator.getFqn(this.project, module)

        // This runs inside write actions and on the EDT, so analysis must be explicitly permitted
        // for both.
        val generatorAnn: KtAnnotationEntry? = allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
                analyze(entityClass) {
                    val generatorAnnotation = entityClass.symbol.annotations.firstOrNull {
                        it.classId?.asFqNameString() == sequenceGeneratorFqn
                    }

                    generatorAnnotation?.psi as? KtAnnotationEntry
                }
            }
        }

        if (generatorAnn == null) {
            if (sequenceGenerator == null) {
                return
            }
            // Without a modifier list there is nowhere to attach the annotation, so nothing is
            // written.
            if (entityClass.modifierList == null) {
                return
            }
            var annotationText = "name = \"${sequenceGenerator.name}\", " +
                    "sequenceName = \"${sequenceGenerator.sequenceName}\", " +
                    "allocationSize = ${sequenceGenerator.allocationSize}"
            // JPA's default initialValue is 1, so it is written only when it differs, e.g. 50
            // yields ", initialValue = 50".
            if (sequenceGenerator.initialValue != 1) {
                annotationText += ", initialValue = ${sequenceGenerator.initialValue}"
            }
            entityClass.addAnnotation(FqName(sequenceGeneratorFqn), annotationText)
        } else {
            // A null generator means the model no longer has one, so the existing annotation is
            // deleted.
            if (sequenceGenerator == null) {
                generatorAnn.delete()
                return
            }

            generatorAnn.addOrReplaceArgument("name", "\"${sequenceGenerator.name}\"")
            generatorAnn.addOrReplaceArgument("sequenceName", "\"${sequenceGenerator.sequenceName}\"")
            generatorAnn.addOrReplaceArgument("allocationSize", sequenceGenerator.allocationSize.toString())
            if (sequenceGenerator.initialValue != 1) {
                generatorAnn.addOrReplaceArgument("initialValue", sequenceGenerator.initialValue.toString())
            }
        }
    }
}
