package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationRenderer
import com.telsaria.ampintellij.backend.ed.annotation.ArrayParameter
import com.telsaria.ampintellij.backend.ed.annotation.KotlinAnnotationRenderer
import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper
import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractConstraintAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.backend.kotlin.removeArgument
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.liquibase.IntellijDatabaseManager
import com.telsaria.ampjpb.liquibase.ns.ImplicitNamingStrategy
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampjpb.util.annotation.JoinColumn
import com.telsaria.ampjpb.util.annotation.JoinTable
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiWhiteSpace
import org.jetbrains.kotlin.asJava.elements.KtLightDeclaration
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtCallElement
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.psiUtil.getPrevSiblingIgnoringWhitespace

open class KtEntityWriter(
        private val project: Project,
        private val elementFactory: KtPsiFactory,
        private val annotationRenderer: KotlinAnnotationRenderer
) : EntityWriter {

    override fun getValidationAnnotationsText(entity: Entity, attribute: EntityAttribute): List<String> {
        val generatedValidationAnnotations = mutableListOf<String>()
        // Only constraint annotations applicable to this attribute and entity contribute text, in
        // map iteration order.
        for (attrAnnotation in getAttrAnnotations().values) {
            if (attrAnnotation is AbstractConstraintAnnotation) {
                val isModelConstraintApplicable = attrAnnotation.isInsert(attribute, entity)
                if (isModelConstraintApplicable) {
                    val model = attrAnnotation.generateModel(attribute, entity, project)
                    val annotationText = annotationRenderer.render(model)
                    generatedValidationAnnotations.add(annotationText)
                }
            }
        }

        return generatedValidationAnnotations
    }

    override fun addNewLinesIfNeed(createdField: PsiField) {
        // Fields without a Kotlin origin declaration are skipped.
        val declaration = (createdField as KtLightDeclaration<*, *>).kotlinOrigin as? KtDeclaration ?: return
        addNewLineIfNeed(declaration, declaration.prevSibling, true)
        addNewLineIfNeed(declaration, declaration.nextSibling, false)
    }

    private fun addNewLineIfNeed(declaration: KtDeclaration, sibling: PsiElement?, isPrev: Boolean) {
        if (sibling == null) return
        val factory = KtPsiFactory(declaration.project, false)
        if (sibling !is PsiWhiteSpace) {
            // Constructor parameters are separated by a single line break, other declarations by a
            // blank line.
            val lineBreaks = if (declaration is KtParameter) 1 else 2
            val newWhiteSpaceElem = factory.createNewLine(lineBreaks)
            if (isPrev) {
                sibling.parent.addBefore(newWhiteSpaceElem, declaration)
            } else {
                sibling.parent.addAfter(newWhiteSpaceElem, declaration)
            }
        } else {
            // A whitespace whose previous non-whitespace sibling is a field is left as is, so
            // consecutive fields keep their existing spacing.
            if (isPrev && sibling.getPrevSiblingIgnoringWhitespace() is PsiField) return
            val whiteSpaceText = sibling.text
            val countNewLine = StringUtil.countNewLines(whiteSpaceText)
            // Pads the existing whitespace so it holds at least two line breaks, giving one blank
            // line; two or more line breaks are kept unchanged.
            val additionalWhiteSpaceText = when (countNewLine) {
                0 -> "\n\n"
                1 -> "\n"
                else -> null
            }
            if (additionalWhiteSpaceText != null) {
                val newWhiteSpaceElem = factory.createWhiteSpace(whiteSpaceText + additionalWhiteSpaceText)
                sibling.replace(newWhiteSpaceElem)
            }
        }
    }

    private fun addNewAnnotations(
            entity: Entity,
            attr: EntityAttribute,
            declaration: KtDeclaration
    ) {
        val module = entity.module
        for (attrAnnotation in getAttrAnnotations().values) {
            // Every attribute annotation is expected to resolve to a fully qualified name for this
            // module; a null fails here.
            val annotationFqn = attrAnnotation.getFqn(project, module)!!
            val ann = declaration.findAnnotation(annotationFqn)
            // Annotations already present on the declaration are never duplicated, and new ones
            // are added only when applicable to the attribute.
            if (ann == null && attrAnnotation.isInsert(attr, entity)) {
                val model = attrAnnotation.generateModel(attr, entity, declaration.project)
                val code = annotationRenderer.render(model)
                addAnnotation(declaration, elementFactory.createAnnotationEntry(code), true)
            }
        }
        // Rendered annotations use fully qualified names, so references are shortened once after
        // all insertions.
        shortenReferences(declaration)
    }

    private fun getAnnotationParams(
            currAnnotation: Annotation,
            attribute: EntityAttribute,
            entity: Entity,
            annotationRenderer: AnnotationRenderer
    ): LinkedHashMap<String, String> {
        val model = currAnnotation.generateModel(attribute, entity, project)
        val destination = model.parameters.mapValuesTo(LinkedHashMap()) { (anno, paramValue) ->
            val builder = StringBuilder()
            // A lone parameter named "value" is rendered in its unnamed short form.
            annotationRenderer.renderParameter(
                    builder, paramValue, model.parameters.size == 1 && anno == "value")
            return@mapValuesTo builder.toString()
        }
        // Copy keeps the rendered parameter order; unknown parameters added afterwards override
        // rendered ones with the same key.
        val result = LinkedHashMap(destination.toMap())
        //add unknown params
        val unknownParams = attribute.getAnnotationUnknownParams(currAnnotation.name)
        result.putAll(unknownParams)
        return result
    }

    private fun additionalProcessingModifyExistingAnnotations(
            entity: Entity, attribute: EntityAttribute, annotation: KtAnnotationEntry, identifier: String
    ) {
        when (identifier) {
            "ReadOnly" -> {
                // A ReadOnly annotation survives only while the attribute is still read-only.
                if (!attribute.isReadOnly) {
                    annotation.delete()
                }
            }
            "JoinColumns" -> modifyJoinColumns(attribute, annotation)
            "JoinTable" -> {
                // Join tables are kept only on collection associations; any other cardinality
                // drops the annotation.
                if ((attribute.cardinality == EntityAttribute.Cardinality.MANY_TO_MANY)
                        || (attribute.cardinality == EntityAttribute.Cardinality.ONE_TO_MANY)) {
                    // Identity comparison with the NULL_ANNOTATION sentinel marks an attribute
                    // that should carry no join table, so the existing annotation is removed.
                    if (attribute.joinTable === JoinTable.NULL_ANNOTATION) {
                        annotation.delete()
                    } else if ((attribute.cardinality == EntityAttribute.Cardinality.MANY_TO_MANY) && attribute.isOwner) {
                        modifyJoinTableAnnotation(entity, attribute, annotation)
                    }
                } else {
                    annotation.delete()
                }
            }
        }
    }

    private fun modifyJoinTableAnnotation(entityModel: Entity, attribute: EntityAttribute, joinTableAnnotation: KtAnnotationEntry) {
        val entityModelOwner = joinTableAnnotation.getContainingClass()
        // The entity is resolved from the class that actually contains the annotation, falling
        // back to the passed model when none is found.
        val entity: Entity = if (entityModelOwner != null) {
            EntityPsi.getInstance(entityModelOwner) ?: entityModel
        } else entityModel
        val jt = attribute.joinTable
        if (attribute.cardinality == EntityAttribute.Cardinality.MANY_TO_MANY && jt !== JoinTable.NULL_ANNOTATION) {
            val implicitNameStrategy: ImplicitNamingStrategy =
                IntellijDatabaseManager.getInstance(project).implicitNameStrategy
            val defaultJoinTableName = implicitNameStrategy.determineJoinTableName(entity, attribute)
            //name
            if (jt.name != null && (jt.name != defaultJoinTableName
                            || getAnnotationArguments(joinTableAnnotation, "name").isNotEmpty())
            ) {
                addOrReplaceArgument(joinTableAnnotation as KtCallElement, "name", AnnotationHelper.wrap(jt.name))
            }
            //inverseJoinColumns
            val inverseJoinColumns = getAnnotationArguments(joinTableAnnotation, "inverseJoinColumns")
            // Only a single inverse join column is supported; more than one aborts with an
            // exception.
            if (inverseJoinColumns.size > 1) {
                throw UnsupportedOperationException("Using several JoinColumn annotations is not supported yet")
            } else if (inverseJoinColumns.size == 1) {
                val joinColumnAnn = inverseJoinColumns[0] as KtCallExpression
                val defaultJoinColumn = implicitNameStrategy.determineInverseJoinColumn(entity, attribute)[0]
                modifyJoinColumn(joinColumnAnn, jt.firstInverseJoinColumn, defaultJoinColumn)
            } else {
                val defaultJoinColumn = implicitNameStrategy.determineInverseJoinColumn(entity, attribute)[0]
                // A column is added only when it has a real name that is neither the sentinel's
                // nor the implicit default's, so default names stay implicit.
                if (!jt.firstInverseJoinColumn.name.isNullOrEmpty()
                        && jt.firstInverseJoinColumn.name != JoinColumn.NULL_ANNOTATION.name
                        && jt.firstInverseJoinColumn.name != defaultJoinColumn.name) {
                    addJoinColumnArgument("inverseJoinColumns", jt.firstInverseJoinColumn.name!!, joinTableAnnotation)
                }
            }
            //joinColumns
            val joinColumns = getAnnotationArguments(joinTableAnnotation, "joinColumns")
            // Same single-column rule as for inverse join columns.
            if (joinColumns.size > 1) {
                throw UnsupportedOperationException("Using several JoinColumn annotations is not supported yet")
            } else if (joinColumns.size == 1) {
                val joinColumnAnn = joinColumns[0] as KtCallExpression
                val defaultJoinColumn = implicitNameStrategy.determineJoinColumnName(entity, attribute)[0]
                modifyJoinColumn(joinColumnAnn, jt.firstJoinColumn, defaultJoinColumn)
            } else {
                val defaultJoinColumn =
                    implicitNameStrategy.determineJoinColumnName(
                        entity,
                        attribute
                    )[0]
                if (!jt.firstJoinColumn.name.isNullOrEmpty()
                        && jt.firstJoinColumn.name != JoinColumn.NULL_ANNOTATION.name
                        && jt.firstJoinColumn.name != defaultJoinColumn.name) {
                    addJoinColumnArgument("joinColumns", jt.firstJoinColumn.name!!, joinTableAnnotation)
                }
            }
        } else {
            joinTableAnnotation.delete()
        }
    }

    private fun addJoinColumnArgument(argName: String, joinColumnName: String,
                                      mainAnnotation: PsiElement) {
        // Builds the argument as a one-element array holding a JoinColumn annotation with just the
        // name, rendered without the single-value shortcut.
        val annotationParameter = ArrayParameter.single(
            AnnotationModel.builder(getJpaFqn(project, mainAnnotation.module(),
                JpaAttributeAnnotation.JoinColumn))
                .add("name", joinColumnName)
                .build()
        )
        val joinColumnArgumentText = KotlinAnnotationRenderer().run {
            val builder = StringBuilder()
            renderAnnotationArray(builder, annotationParameter, false)
            builder.toString()
        }
        // Nothing is added when no appender is available for the element.
        AnnotationAppender.getInstance(mainAnnotation)?.addAnnotationParameterValue(
            mainAnnotation,
            argName,
            joinColumnArgumentText)
    }

    private fun modifyJoinColumn(
        joinColumnAnn: KtCallExpression, joinColumn: JoinColumn,
        defaultJoinColumn: JoinColumn
    ) {
        val referencedColumnAttributeName = "referencedColumnName"
        val nameAttributeName = "name"
        // referencedColumnName is only replaced when it was already written explicitly; in every
        // other case the argument is removed.
        if (!joinColumn.referencedColumnName.isNullOrEmpty() &&
            getAnnotationArguments(joinColumnAnn, referencedColumnAttributeName).isNotEmpty()
        ) {
            addOrReplaceArgument(
                joinColumnAnn as KtCallElement,
                referencedColumnAttributeName,
                AnnotationHelper.wrap(joinColumn.referencedColumnName)
            )
        } else {
            removeArgument(joinColumnAnn as KtCallElement, referencedColumnAttributeName)
        }
        // name is written when it already exists explicitly or differs from the default; otherwise
        // removing it leaves the implicit default in effect.
        if (!joinColumn.name.isNullOrEmpty() &&
            (getAnnotationArguments(
                joinColumnAnn,
                nameAttributeName
            ).isNotEmpty() || defaultJoinColumn.name != joinColumn.name)
        ) {
            addOrReplaceArgument(
                joinColumnAnn as KtCallElement,
                nameAttributeName,
                AnnotationHelper.wrap(joinColumn.name)
            )
        } else {
            removeArgument(joinColumnAnn as KtCallElement, nameAttributeName)
        }
    }

    private fun modifyJoinColumns(attribute: EntityAttribute, annotation: KtAnnotationEntry) {
    }

    private fun getExistingParams(annotation: KtAnnotationEntry): Map<String, String> {
        // Only named arguments with an expression are collected; positional arguments are dropped
        // by the filter, so the cast to non-null values holds.
        return annotation.valueArgumentList
                ?.arguments
                ?.let { arguments ->
                    arguments.asSequence()
                            .map {
                                val argName = it.getArgumentName()?.asName?.identifier
                                val argValue = it.getArgumentExpression()?.text
                                argName to argValue
                            }
                            .filter { it.first != null && it.second != null }
                            .toMap() as Map<String, String>
                } ?: emptyMap()
    }

}
