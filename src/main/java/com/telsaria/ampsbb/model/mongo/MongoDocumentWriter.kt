/*
 * Writes Spring Data MongoDB mapping annotations onto IntelliJ PSI classes and fields from editor
 * model objects. Most setters fill an AnnotationModelBuilder and hand it to buildAnnotation, which
 * renders it, removes an existing source annotation of the same type and adds the rendered text.
 * The transient, index-type and reference-type setters instead remove competing annotations
 * themselves before adding one. createAttribute has the subclass create the field, then applies
 * field, reference, index, transient, id and version annotations in that order and finally adjusts
 * blank lines. Subclasses, looked up through the companion provider, supply the renderer and the
 * field creation.
 */
package com.telsaria.ampsbb.model.mongo

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationRenderer
import com.telsaria.ampintellij.backend.ed.annotation.ReferenceParameter
import com.telsaria.ampintellij.backend.ed.annotation.addBoolean
import com.telsaria.ampintellij.backend.ed.annotation.addInt
import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.inspection.fix.AnnotationReplacer
import com.telsaria.ampjpb.model.SpringDataAttributeModel
import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.palette.mongo.NewAttributeType
import com.telsaria.ampsbb.service.annotation.AnnotationReader
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.annotation.setAnnotationValue
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiField
import com.intellij.psi.PsiModifierListOwner

abstract class MongoDocumentWriter : HLanguageService {
    companion object : HLanguageService.Provider<MongoDocumentWriter>(MongoDocumentWriter::class.java)

    /**
     * Turns a built annotation model into source text, which buildAnnotation inserts on the owner.
     */
    protected abstract val annotationRender: AnnotationRenderer

    fun setDocumentModel(model: MongoDocumentPsi, documentModel: DocumentModel) {
        val ann = model.psiClass.getAnnotation("org.springframework.data.mongodb.core.mapping.Document")
        // Keeps the attribute name the existing @Document already uses: with @Document(collection
        // = "a") the name is written to collection again, otherwise it goes to value.
        val collectionName = if (ann?.isExistAttribute("collection") == true) "collection" else "value"
        val builder = AnnotationModelBuilder("org.springframework.data.mongodb.core.mapping.Document")
                .add(collectionName, documentModel.collection)
                .add("language", documentModel.language)
                .add("collation", documentModel.collation)
        // The old annotation is replaced as a whole, so any attribute it had that the builder does
        // not add is lost.
        buildAnnotation(builder, model.psiClass)
    }

    fun setFieldModel(model: MongoAttributePsi, fieldModel: FieldModel) {
        val ann = model.member.getAnnotation("org.springframework.data.mongodb.core.mapping.Field")
        // Same rule as for @Document: an existing explicit name attribute is reused, otherwise
        // value is written.
        val fieldName = if (ann?.isExistAttribute("name") == true) "name" else "value"
        val builder = AnnotationModelBuilder("org.springframework.data.mongodb.core.mapping.Field")
                .add(fieldName, fieldModel.name)
                .addInt("order", fieldModel.order)

        // Null and IMPLICIT add no targetType attribute; any other constant is written as a
        // FieldType reference with the same constant name.
        if (fieldModel.targetType != null && fieldModel.targetType != FieldTargetType.IMPLICIT)
            builder.add("targetType", ReferenceParameter("org.springframework.data.mongodb.core.mapping.FieldType.${fieldModel.targetType!!.name}"))

        // Any non-null write setting other than NON_NULL writes Field.Write.ALWAYS; the setting's
        // own name is not used.
        if (fieldModel.write != null && fieldModel.write != MongoWriteType.NON_NULL)
            builder.add("write", ReferenceParameter("org.springframework.data.mongodb.core.mapping.Field.Write.ALWAYS"))

        buildAnnotation(builder, model.member)
    }

    fun setReferenceModel(model: MongoAttributePsi, referenceModel: ReferenceModel) {
        // With no type, existing reference annotations are left untouched.
        if (referenceModel.type == null) return
        // DBRef builds @DBRef with db and lazy only; every other type builds @DocumentReference,
        // which also carries collection, lookup and sort.
        val builder = when (referenceModel.type) {
            MongoReferenceType.DBRef -> {
                AnnotationModelBuilder("org.springframework.data.mongodb.core.mapping.DBRef")
                        .add("db", referenceModel.db)
                        .addBoolean("lazy", referenceModel.lazy, false)
            }
            else -> {
                AnnotationModelBuilder("org.springframework.data.mongodb.core.mapping.DocumentReference")
                        .add("db", referenceModel.db)
                        .add("collection", referenceModel.collection)
                        .add("lookup", referenceModel.lookup)
                        .add("sort", referenceModel.sort)
                        .addBoolean("lazy", referenceModel.lazy, false)
            }
        }
        buildAnnotation(builder, model.member)
    }

    fun setIdTargetType(model: MongoAttributePsi, value: FieldTargetType?) {
        val ann = model.member.getAnnotation("org.springframework.data.mongodb.core.mapping.MongoId")
        // Reuses an explicit targetType attribute if present, otherwise writes value.
        val targetName = if (ann?.isExistAttribute("targetType") == true) "targetType" else "value"
        val builder = AnnotationModelBuilder("org.springframework.data.mongodb.core.mapping.MongoId")
        // A null value leaves a bare @MongoId, replacing any existing one and dropping its target
        // type.
        value?.let {
            builder.add(targetName, ReferenceParameter("org.springframework.data.mongodb.core.mapping.FieldType.${it.name}"))
        }
        buildAnnotation(builder, model.member)
    }

    fun setFieldTransient(model: MongoAttributePsi, value: Boolean) {
        val member = model.member
        // Without both services for this member the call changes nothing.
        val replacer = AnnotationReplacer.getInstance(member) ?: return
        val reader = AnnotationReader.getInstance(member) ?: return
        val currentAnn = reader.getSourcePsiAnnotation(member, "org.springframework.data.annotation.Transient")
        if (value) {
            // Only acts when @Transient is absent: each annotation in nonTransientAnnotations is
            // removed first, then @Transient is added. An already transient member is left as it
            // is.
            if (currentAnn == null) {
                SpringClasses.MongoDb.nonTransientAnnotations.forEach {
                    val ann = reader.getSourcePsiAnnotation(member, it)
                    if (ann != null) replacer.removeAnnotation(ann)
                }
                member.addAnnotation("org.springframework.data.annotation.Transient")
            }
        } else {
            // Clearing the flag removes @Transient alone and restores nothing that was removed
            // earlier.
            currentAnn?.let { replacer.removeAnnotation(it) }
        }
    }

    fun setReferenceType(model: MongoAttributePsi, value: MongoReferenceType) {
        val referenceType = value.name
        val referenceModel = model.referenceModel
        val member = model.member
        val reader = AnnotationReader.getInstance(member)
        // @DocumentReference is looked up first and @DBRef only if it is absent, so one reference
        // annotation is removed per call.
        val referenceAnnotation = reader
                ?.getSourcePsiAnnotation(member, "org.springframework.data.mongodb.core.mapping.DocumentReference")
                ?: reader?.getSourcePsiAnnotation(member, "org.springframework.data.mongodb.core.mapping.DBRef")

        referenceAnnotation?.let { AnnotationReplacer.getInstance(member)?.removeAnnotation(it) }

        // The enum constant's name becomes the annotation's simple name, so DBRef yields
        // ...core.mapping.DBRef.
        val annotationFqn = "org.springframework.data.mongodb.core.mapping.$referenceType"
        // Only db and lazy are carried over from the current reference model; collection, lookup
        // and sort are not written, and a null model gives nulls for both.
        val builder = AnnotationModelBuilder(annotationFqn)
                .add("db", referenceModel?.db)
                .addBoolean("lazy", referenceModel?.lazy, false)

        buildAnnotation(builder, member)
    }

    fun setIndexType(model: MongoAttributePsi, value: MongoIndexType?) {
        val member = model.member
        val replacer = AnnotationReplacer.getInstance(member) ?: return
        val reader = AnnotationReader.getInstance(member) ?: return

        // Removes the annotation named after every MongoIndexType constant, then adds the one for
        // value, so at most one of them remains; a null value clears them all.
        MongoIndexType.values().forEach {
            reader.getSourcePsiAnnotation(member, "org.springframework.data.mongodb.core.index.${it.name}")?.also {
                replacer.removeAnnotation(it)
            }
        }
        value?.let { member.addAnnotation("org.springframework.data.mongodb.core.index.${it.name}") }
    }

    fun setIndexedModel(model: MongoAttributePsi, indexedModel: IndexedModel) {
        val builder = AnnotationModelBuilder("org.springframework.data.mongodb.core.index.Indexed")
                .addBoolean("unique", indexedModel.unique, false)
                .also {
                    // direction is added only when set, as an IndexDirection reference with the
                    // same constant name.
                    indexedModel.direction?.let { direction ->
                        it.add("direction", ReferenceParameter("org.springframework.data.mongodb.core.index.IndexDirection.${direction.name}"))
                    }
                }
                .addBoolean("sparse", indexedModel.sparse, false)
                .add("name", indexedModel.name)
                .addBoolean("useGeneratedName", indexedModel.useGeneratedName, false)
                .addBoolean("background", indexedModel.background, false)
                .addInt("expireAfterSeconds", indexedModel.expireAfterSeconds)
                .add("expireAfter", indexedModel.expireAfter)
                .add("partialFilter", indexedModel.partialFilter)
                .add("collation", indexedModel.collation)
        // Replaces any existing @Indexed, so attributes outside this list are dropped.
        buildAnnotation(builder, model.member)
    }

    fun setGeoSpatialIndexedModel(model: MongoAttributePsi, indexedModel: GeoSpatialIndexedModel) {
        val builder = AnnotationModelBuilder("org.springframework.data.mongodb.core.index.GeoSpatialIndexed")
                .add("name", indexedModel.name)
                .addBoolean("useGeneratedName", indexedModel.useGeneratedName, false)
                .addInt("min", indexedModel.min)
                .addInt("max", indexedModel.max)
                .addInt("bits", indexedModel.bits)
                .also {
                    // type is added only when set, as a GeoSpatialIndexType reference with the
                    // same constant name.
                    indexedModel.type?.let { type ->
                        it.add("type", ReferenceParameter("org.springframework.data.mongodb.core.index.GeoSpatialIndexType.${type.name}"))
                    }
                }
                .add("additionalField", indexedModel.additionalField)
        buildAnnotation(builder, model.member)
    }

    fun setWildcardIndexedModel(model: MongoAttributePsi, indexedModel: WildCardIndexedModel) {
        val builder = AnnotationModelBuilder("org.springframework.data.mongodb.core.index.WildcardIndexed")
                .add("name", indexedModel.name)
                .addBoolean("useGeneratedName", indexedModel.useGeneratedName, false)
                .add("partialFilter", indexedModel.partialFilter)
                .add("wildcardProjection", indexedModel.wildcardProjection)
                .add("collation", indexedModel.collation)
        buildAnnotation(builder, model.member)
    }

    fun setWeightTextIndexed(model: MongoAttributePsi, value: String?) {
        // Updates weight on an existing @TextIndexed, or creates @TextIndexed(weight = value) only
        // for a non-null value.
        model.member.setAttributeByAnnotationFqn("org.springframework.data.mongodb.core.index.TextIndexed", value, "weight")
    }

    fun createAttribute(attributeModel: MongoAttributeModel, documentPsi: MongoDocumentPsi, caretOffset: Int): PsiField? {
        // If the subclass cannot create the field, no annotations are applied and null is
        // returned.
        val createdField = createAttributeField(attributeModel, documentPsi, caretOffset) ?: return null

        val attributePsi = MongoAttributePsi.getInstance(createdField)

        val attributeType = attributeModel.attributeType

        // Field, reference and indexed models are applied only when present, each through its own
        // replacing setter.
        attributeModel.fieldModel?.let { setFieldModel(attributePsi, it) }
        attributeModel.referenceModel?.let { setReferenceModel(attributePsi, it) }
        attributeModel.indexedModel?.let { setIndexedModel(attributePsi, it) }

        // Runs on every new field; a false flag only tries to remove @Transient, which changes
        // nothing if none is present.
        setFieldTransient(attributePsi, NewAttributeType.isTransient(attributeType))
        setIdAttribute(attributePsi, NewAttributeType.isId(attributeType))
        setVersionAttribute(attributePsi, NewAttributeType.isVersion(attributeType))

        val entityWriter = EntityWriter.getInstance(documentPsi.psiClass)
        // Adjusts blank lines around the new field after all annotations are in place.
        entityWriter.addNewLinesIfNeed(createdField)

        return createdField
    }

    private fun setIdAttribute(model: MongoAttributePsi, value: Boolean) {
        // A false flag does nothing; an existing @Id is never removed here.
        if (!value) return
        model.member.addAnnotation("org.springframework.data.annotation.Id")
    }

    private fun setVersionAttribute(model: MongoAttributePsi, value: Boolean) {
        // Like setIdAttribute, only adds and never removes.
        if (!value) return
        model.member.addAnnotation("org.springframework.data.annotation.Version")
    }

    // Replaces any existing annotation of the same type with the rendered one
    private fun buildAnnotation(builder: AnnotationModelBuilder, owner: PsiModifierListOwner) {
        val annotationModel = builder.build()
        val textAnn = annotationRender.render(annotationModel)

        // If either service is missing, the rendered text is discarded and the owner is left
        // unchanged.
        val replacer = AnnotationReplacer.getInstance(owner) ?: return
        val reader = AnnotationReader.getInstance(owner) ?: return

        // Lookup uses the model's fqn, so only an annotation of that same type is replaced.
        val oldAnnotation = reader.getSourcePsiAnnotation(owner, annotationModel.fqn)
        if (oldAnnotation != null)
            replacer.removeAnnotation(oldAnnotation, false)
        owner.addAnnotation(textAnn)
    }

    // Updates the attribute on an existing annotation, or adds the annotation when a value is given
    private fun PsiModifierListOwner.setAttributeByAnnotationFqn(annotationFqn: String, value: Any?, vararg attributeName: String) {
        // At least one attribute name is required; a single name uses the single-name overload,
        // several use the list overload.
        require(attributeName.isNotEmpty())
        val names = listOf(*attributeName)
        getAnnotation(annotationFqn)?.also {
            if (names.size > 1) it.setAnnotationValue(names, value) else it.setAnnotationValue(names.first(), value)
            // Returns from the whole function after updating, so no second annotation is added.
            return
        }
        if (value != null)
            // The value is inserted through its string form without quoting, so a value of 2
            // yields @...TextIndexed(weight = 2).
            addAnnotation("@$annotationFqn(${names.first()} = $value)")
    }

    /**
     * True only when an attribute with exactly this name is present on the annotation.
     */
    private fun PsiAnnotation.isExistAttribute(name: String) = attributes.any { it.attributeName == name }

    /**
     * Copies six properties into the shared Spring Data model for use by subclasses.
     */
    protected fun MongoAttributeModel.toSpringDataAttributeModel() =
            SpringDataAttributeModel(collectionType, type, keyType, name, mutable, isCreatedField)

    /**
     * Creates the field in the document class at caretOffset; returning null makes createAttribute
     * stop.
     */
    abstract fun createAttributeField(attribute: MongoAttributeModel, documentPsi: MongoDocumentPsi, caretOffset: Int): PsiField?
}
