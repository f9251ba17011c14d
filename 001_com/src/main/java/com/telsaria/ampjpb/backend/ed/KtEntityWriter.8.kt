package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEnum
import com.telsaria.ampjpb.backend.kotlin.removeArgument
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.annotation.AnnotationDefaults
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.Project
import org.apache.commons.lang3.StringUtils
import org.jetbrains.kotlin.asJava.toLightClass
import org.jetbrains.kotlin.idea.util.addAnnotation
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPsiFactory

open class KtEntityWriter(private val project: Project, private val elementFactory: KtPsiFactory) : EntityWriter {

  private fun checkDiscriminatorColumnAnnotation(entity: Entity, entityClass: KtClassOrObject) {
    val ann = entityClass.findAnnotation(JpaEntityAnnotation.DiscriminatorColumn)

    val name = entity.discriminatorColumnName
    val type = entity.discriminatorType
    val length = entity.discriminatorLength
    // A blank name and the literal "DTYPE" are treated alike, so writing "DTYPE" explicitly never
    // produces a name argument.
    val isDTypeNameColumn = name.isNullOrBlank() || name == "DTYPE"
    val isDefaultDTypeType = (type == null || type.datatype == AnnotationDefaults.DISCRIMINATOR_COLUMN_TYPE)
    // Length is compared as text, so only the exact string "31" counts as default; a value like
    // "031" keeps the argument.
    val isDefaultLength = length == "31"

    if (ann != null) {
      // When name, type and length all hold their defaults the annotation says nothing the
      // provider would not assume, so it is removed rather than left empty.
      if (isDTypeNameColumn && isDefaultDTypeType && isDefaultLength) {
        ann.delete()
        return
      }

      if (isDTypeNameColumn) {
        ann.removeArgument("name")
      } else {
        ann.addOrReplaceArgument("name", AnnotationHelper.wrap(name))
      }

      if (isDefaultDTypeType) {
        ann.removeArgument("discriminatorType")
      } else {
        // The enum entry is resolved against the entity's module so the fully qualified name
        // matches the JPA package that module actually uses; shortenReferences then turns it into
        // an import.
        val discriminatorTypeFqn = JpaEnum.DiscriminatorType.getEnumEntryFqn(
          project, entity.module, entity.discriminatorType.name
        )
        val element = ann.addOrReplaceArgument("discriminatorType", discriminatorTypeFqn)
        element?.shortenReferences()
      }

      if (isDefaultLength) {
        ann.removeArgument("length")
      } else {
        ann.addOrReplaceArgument("length", length)
      }
    } else {
      // No annotation exists and every value is default, so nothing is added; this keeps the class
      // free of a bare @DiscriminatorColumn().
      if (isDTypeNameColumn && isDefaultDTypeType && isDefaultLength) {
        return // nothing to declare
      }

      val params = mutableListOf<String>()

      if (!isDTypeNameColumn) {
        params.add("name = ${AnnotationHelper.wrap(name)}")
      }

      if (!isDefaultDTypeType) {
        val discriminatorTypeFqn = JpaEnum.DiscriminatorType.getEnumEntryFqn(
          project, entity.module, entity.discriminatorType.name
        )
        params.add("discriminatorType = $discriminatorTypeFqn")
      }

      if (!isDefaultLength) {
        params.add("length = $length")
      }

      val discriminatorColumnFqn = getJpaFqn(
        project, entity.module, JpaEntityAnnotation.DiscriminatorColumn
      )

      val annotationText = params.joinToString(
        prefix = "@$discriminatorColumnFqn(",
        separator = ", ",
        postfix = ")"
      )
      // The annotation text uses a fully qualified name so it parses regardless of imports;
      // shortening afterwards replaces it with the simple name plus an import.
      val declaration = entityClass.addAnnotation(annotationText)
      declaration.shortenReferences()
    }
  }

  private fun checkPrimaryKeyAnnotation(entity: Entity, entityClass: KtClassOrObject) {
    val primaryKeyAnnotation = entityClass.findAnnotation(JpaEntityAnnotation.PrimaryKeyJoinColumn)
    val columnName = entity.primaryKeyJoinColumnName
    val columnRefName = entity.primaryKeyReferencedColumnName


    if (primaryKeyAnnotation != null) {
      // An annotation with neither name nor referencedColumnName carries no information, so it is
      // deleted instead of being left with no arguments.
      if (columnName.isNullOrBlank() && columnRefName.isNullOrBlank()) {
        primaryKeyAnnotation.delete()
        return
      }

      if (columnName.isNullOrBlank()) {
        primaryKeyAnnotation.removeArgument("name")
      } else {
        primaryKeyAnnotation.addOrReplaceArgument("name", AnnotationHelper.wrap(columnName))
      }

      if (columnRefName.isNullOrBlank()) {
        primaryKeyAnnotation.removeArgument("referencedColumnName")
      } else {
        primaryKeyAnnotation.addOrReplaceArgument("referencedColumnName", AnnotationHelper.wrap(columnRefName))
      }
    } else {
      if (columnName.isNullOrBlank() && columnRefName.isNullOrBlank()) {
        return // nothing to declare
      }

      val params = mutableListOf<String>()

      if (!columnName.isNullOrBlank()) {
        params.add("name = ${AnnotationHelper.wrap(columnName)}")
      }

      if (!columnRefName.isNullOrBlank()) {
        params.add("referencedColumnName = ${AnnotationHelper.wrap(columnRefName)}")
      }

      val discriminatorColumnFqn = getJpaFqn(
        project, entity.module, JpaEntityAnnotation.PrimaryKeyJoinColumn
      )

      val annotationText = params.joinToString(
        prefix = "@$discriminatorColumnFqn(",
        separator = ", ",
        postfix = ")"
      )
      val declaration = entityClass.addAnnotation(annotationText)
      declaration.shortenReferences()
    }
  }

  private fun checkHibernateEnversAuditedAnnotation(entity: Entity, psiClass: KtClassOrObject) {
    val annotationFqn = "org.hibernate.envers.Audited"
    val auditedAnn = psiClass.findAnnotation(annotationFqn)
    if (auditedAnn == null) {
      if (entity.isAudited) {
        // Presence of the annotation mirrors entity.isAudited in both directions: it is added when
        // missing and audited, and deleted when present and not audited.
        psiClass.addAnnotation(FqName(annotationFqn))
      }
    } else if (!entity.isAudited) {
      auditedAnn.delete()
    }
  }

  private fun addCommentAnnotation(entity: Entity, psiClass: KtClassOrObject) {
    // The annotation is added only once and only when the project stores comments as annotations
    // and the Hibernate Comment class is on the module's classpath; an existing one is never
    // updated here.
    if (
      !psiClass.hasAnnotation("org.hibernate.annotations.Comment") &&
      entity.comment != null &&
      JpaPluginProjectConfig.getInstance(project).state.commentSavingStrategy == ProjectState.CommentSavingStrategy.ANNOTATION &&
      HProjectUtils.isClassAvailableInLibraries(
        project,
        ModuleUtil.findModuleForPsiElement(psiClass),
        "org.hibernate.annotations.Comment"
      )
    ) {
      val annotationFqName = FqName("org.hibernate.annotations.Comment")
      psiClass.addAnnotation(ClassId.topLevel(annotationFqName), "\"${entity.comment}\"")
    }
  }

  private fun createTableAnnotation(entity: Entity, entityClass: KtClassOrObject): KtAnnotationEntry {
    var indexesString = ""
    var uniqueConstraintsString = ""
    var schemaString = ""
    var catalogString = ""
    var nameString = ""
    // Each fragment starts with ", " only if an earlier fragment was emitted, so the joined
    // argument list never begins with a comma, e.g. schema alone gives (schema = "s").
    var needComma = false

    val klc = entityClass.toLightClass()!!
    val table = EntityPsi.getInstance(klc).table

    // A name argument is written when the entity has a table name and it differs from the one
    // already declared or from the entity name.
    if (!entity.table.isNullOrEmpty() && (table == null || table != entity.table || table != entity.name)) {
      needComma = true
      nameString += "name = \"${entity.table}\""
    }
    if (!StringUtils.isBlank(entity.schema)) {
      schemaString = (if (needComma) ", " else "") + "schema = \"${entity.schema}\""
      needComma = true
    }
    if (!StringUtils.isBlank(entity.catalog)) {
      catalogString = (if (needComma) ", " else "") + "catalog = \"${entity.catalog}\""
      needComma = true
    }
    if (entity.indexes.isNotEmpty()) {
      indexesString = (if (needComma) ", " else "") + "indexes = " +
        EntityWriterUtils.convertIndex(entity.indexes, Annotation.GenerationStrategy.KOTLIN, project)
      needComma = true
    }
    if (entity.uniqueConstraints.isNotEmpty()) {
      uniqueConstraintsString =
        (if (needComma) ", " else "") + " uniqueConstraints = " +
          EntityWriterUtils.convertUniqueConstraint(
            entity.uniqueConstraints, Annotation.GenerationStrategy.KOTLIN, project
          )
    }
    // With no fragments this yields an annotation with empty parentheses.
    return elementFactory.createAnnotationEntry(
      "@" + getJpaFqn(project, entity.module, JpaEntityAnnotation.Table) +
        "(" + nameString + schemaString + catalogString + indexesString + uniqueConstraintsString + ")\n"
    )
  }

  protected open fun generateProperty(
    entityClass: KtClassOrObject,
    entity: Entity,
    attrToInsert: EntityAttribute,
    offsetPosition: Int?
  ): KtProperty? {
    // Attributes not meant to create a field produce no property, and a null from code generation
    // also aborts before anything is inserted.
    if (!attrToInsert.isCreateField) {
      return null
    }
    val propertyText = generateNewAttributeCode(attrToInsert, entity, context = entityClass)
      ?: return null
    val generatedField = elementFactory.createProperty(propertyText)

    // Annotations are attached to the detached property before insertion, so the class receives
    // the property in a single add.
    generateNewAttributeAnnotations(attrToInsert, entity).forEach {
      generatedField.addAnnotation(it)
    }

    // -1 stands for no explicit position
    val adjustedOffsetPosition = offsetPosition?.takeIf { it != -1 }
    val addedProperty = addProperty(entityClass, generatedField, adjustedOffsetPosition)
    addCommentJavaDoc(addedProperty, attrToInsert.comment)

    // Properties that must be open, as decided by shouldBeOpen, get the modifier after insertion
    // because the check runs against the property in its class context.
    if (shouldBeOpen(addedProperty)) {
      addedProperty.addModifier(KtTokens.OPEN_KEYWORD)
    }
    (addedProperty as? KtProperty)?.let { setReadOnly(it, attrToInsert.isReadOnly) }
    return addedProperty as? KtProperty
  }
}
