package com.telsaria.ampsbb.model.jdbc

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationRenderer
import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.inspection.fix.AnnotationReplacer
import com.telsaria.ampjpb.model.AssociationModel
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EmbeddedModel
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.JdbcAttributeModel
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.model.NewAttributeType
import com.telsaria.ampjpb.model.NewAttributeType.Companion.isTransient
import com.telsaria.ampjpb.model.NewAttributeType.Companion.isId
import com.telsaria.ampjpb.model.NewAttributeType.Companion.isVersion
import com.telsaria.ampjpb.model.OnEmptyStrategy
import com.telsaria.ampjpb.model.SpringDataAttributeModel
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.resolveLight
import com.telsaria.ampsbb.service.annotation.AnnotationReader
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiField
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.search.GlobalSearchScope

abstract class JdbcTableWriter(val project: Project) : HLanguageService {

    /**
     * Renderer used to produce the text of the created annotations.
     */
    protected abstract val annotationRender: AnnotationRenderer

    /**
     * Creates the attribute field in the entity class.
     */
    protected abstract fun createAttributeField(
        attribute: JdbcAttributeModel,
        documentPsi: EntityPsi,
        caretOffset: Int
    ): PsiField?

    private fun setColumnName(model: JdbcAttributePsi, columnName: String) {
        // Goes through buildAnnotation, so an existing Column annotation is replaced:
        // Column("old") followed by columnName "new" leaves only Column("new").
        AnnotationModelBuilder("org.springframework.data.relational.core.mapping.Column").run {
            add("value", columnName)
            buildAnnotation(this, model.member)
        }
    }

    /**
     * Adds Transient only when the source has none and removes it only when present, so repeated
     * calls are harmless. It returns without changes if no replacer or reader exists for the
     * member.
     */
    private fun setFieldTransient(model: EntityAttributePsi, value: Boolean) {
        val annotationReplacer = AnnotationReplacer.getInstance(model.member) ?: return
        val annotationReader = AnnotationReader.getInstance(model.member) ?: return

        val sourceAnnotation =
            annotationReader.getSourcePsiAnnotation(model.member, "org.springframework.data.annotation.Transient")
        if (value) {
            if (sourceAnnotation == null) {
                model.member.resolveLight().addAnnotation("org.springframework.data.annotation.Transient")
            }
        } else {
            if (sourceAnnotation != null) {
                annotationReplacer.removeAnnotation(sourceAnnotation)
            }
        }
    }

    private fun setEmbeddedModel(model: EntityAttributePsi, embeddedModel: EmbeddedModel) {
        // The when has no else branch, so adding an OnEmptyStrategy constant requires a new branch
        // here.
        val annotationFqn = when (embeddedModel.onEmptyStrategy) {
            null -> "org.springframework.data.relational.core.mapping.Embedded"
            OnEmptyStrategy.NULLABLE -> "org.springframework.data.relational.core.mapping.Embedded.Nullable"
            OnEmptyStrategy.EMPTY -> "org.springframework.data.relational.core.mapping.Embedded.Empty"
        }

        AnnotationModelBuilder(annotationFqn).run {
            // The prefix is written only when set; otherwise the annotation's own default applies.
            embeddedModel.prefix?.let { add("prefix", it) }
            buildAnnotation(this, model.member)
        }
    }

    private fun setAssociationModel(model: EntityAttributePsi, associationModel: AssociationModel) {
        AnnotationModelBuilder("org.springframework.data.relational.core.mapping.MappedCollection").run {
            // Each column argument is added only when non-null, so a model with neither produces a
            // bare MappedCollection.
            associationModel.idColumn?.let { add("idColumn", it) }
            associationModel.keyColumn?.let { add("keyColumn", it) }
            buildAnnotation(this, model.member)
        }
    }

    private fun setIdAttribute(model: EntityAttributePsi) {
        // Added directly on the light-resolved member, without looking for an existing Id
        // annotation first.
        model.member.resolveLight().addAnnotation("org.springframework.data.annotation.Id")
    }

    private fun setVersionAttribute(model: EntityAttributePsi) {
        model.member.resolveLight().addAnnotation("org.springframework.data.annotation.Version")
    }

    /**
     * Replaces an existing annotation of the same type on [owner] with the one built by [builder].
     */
    private fun buildAnnotation(builder: AnnotationModelBuilder, owner: PsiModifierListOwner) {
        // The text is rendered before any lookup. If no replacer or reader exists for the owner,
        // nothing is added. Otherwise the old annotation with the same fqn is removed first, so
        // the owner ends with a single one.
        builder.build().run {
            val textAnn = annotationRender.render(this)
            val annotationReplacer = AnnotationReplacer.getInstance(owner) ?: return
            val annotationReader = AnnotationReader.getInstance(owner) ?: return
            val realAnnotation = annotationReader.getSourcePsiAnnotation(owner, fqn)
            if (realAnnotation != null) {
                annotationReplacer.removeAnnotation(realAnnotation, false)
            }

            owner.resolveLight().addAnnotation(textAnn)
        }
    }

    fun createAttribute(
        attributeModel: JdbcAttributeModel,
        documentPsi: EntityPsi,
        caretOffset: Int
    ): PsiField? {
        // If the subclass cannot create the field, nothing else is applied and null is returned.
        val attribute = createAttributeField(attributeModel, documentPsi, caretOffset) ?: return null

        if (attributeModel.isAggregateReference) {
            if (needComment(project, attributeModel)) {
                addTodoComment(attribute)
            }
        }

        val attributeModelPsi = JdbcAttributePsi.getInstance(attribute)
        val newAttributeType = attributeModel.attributeType
        // Association takes precedence over embedded, and the column name is applied only to plain
        // attributes. A null sub-model or column skips the annotation.
        if (attributeModel.isAssociation) {
            attributeModel.associationModel?.let { setAssociationModel(attributeModelPsi, it) }
        } else if (attributeModel.isEmbedded) {
            attributeModel.embeddedModel?.let { setEmbeddedModel(attributeModelPsi, it) }
        } else {
            attributeModel.column?.let { setColumnName(attributeModelPsi, it) }
        }

        // This call is unconditional, so a non-transient type actively removes any Transient
        // annotation already on the field.
        setFieldTransient(attributeModelPsi, newAttributeType.isTransient())

        if (newAttributeType.isId()) {
            setIdAttribute(attributeModelPsi)
        }

        if (newAttributeType.isVersion()) {
            setVersionAttribute(attributeModelPsi)
        }

        // Blank-line adjustment runs last, after all annotations have been added.
        EntityWriter.getInstance(documentPsi.psiClass).run {
            addNewLinesIfNeed(attribute)
        }
        return attribute
    }

    protected fun JdbcAttributeModel.toSpringDataAttributeModel(project: Project): SpringDataAttributeModel {
        // Example: an aggregate reference to a.Order whose ID type is java.lang.Integer becomes
        // AggregateReference<a.Order, java.lang.Integer>. When no ID type is found,
        // Datatypes.BasicDatatype.Long is used.
        val type =
            if (isAggregateReference) {
                val type = this.type
                val idType = getIdAttributeOrNull(project, type)?.type?.fqn ?: Datatypes.BasicDatatype.Long
                "org.springframework.data.jdbc.core.mapping.AggregateReference<${this.type.fqn}, $idType>"
            } else {
                this.type.fqn
            }

        // For non-association models, collectionType and keyType are null.
        return SpringDataAttributeModel(
            collectionType = associationModel?.collectionType,
            type = type,
            keyType = associationModel?.keyType,
            name = name,
            mutable = mutable,
            isCreatedField = isCreatedField
        )
    }

    /**
     * True when the target has no ID attribute, or has one whose type is null.
     */
    private fun needComment(project: Project, attribute: JdbcAttributeModel): Boolean {
        val idAttribute = getIdAttributeOrNull(project, attribute.type)
        return idAttribute?.type == null
    }

    private fun addTodoComment(field: PsiField) {
        val templateHelper = TemplateHelper.getInstance(field) ?: return
        templateHelper.addComment(field, "//TODO unable to determine ID type")
    }

    /**
     * An Entity without an ID falls through to the class lookup, just like a non-Entity type.
     */
    private fun getIdAttributeOrNull(project: Project, type: Datatype): EntityAttribute? {
        if (type is Entity) {
            val idAttribute = type.getIdAttributeOrNull()
            if (idAttribute != null) {
                return idAttribute
            }
        }

        return getTypeAsJdbcTablePsi(project, type)?.idAttributeOrNull
    }

    private fun getTypeAsJdbcTablePsi(project: Project, type: Datatype): JdbcTablePsi? {
        val javaPsiFacade = JavaPsiFacade.getInstance(project)
        // allScope searches both project and library classes.
        val attrPsiClass = javaPsiFacade.findClass(type.fqn, GlobalSearchScope.allScope(project))
        return PojoBeanUtils.asJdbcTable(attrPsiClass)
    }

    companion object : HLanguageService.Provider<JdbcTableWriter>(JdbcTableWriter::class.java)
}
