/*
 * Extends the Java entity writer with project settings, upkeep of Lombok class annotations,
 * constants for entity and table names, and Hibernate custom type definitions. Overridden base
 * hooks add to the inherited work rather than replace it: modifyAttribute syncs custom types
 * before delegating, and entityAnnotationsToPsi reconciles Lombok annotations after the inherited
 * annotations are written. The entity and table hooks may swap a literal name for a constant
 * reference. New annotations are inserted after an anchor picked by the annotation comparator, so
 * their order follows its rules.
 */
package com.telsaria.ampjpb.ed

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.BooleanParameter
import com.telsaria.ampjpb.backend.ed.EntityConstantWriter
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.backend.ed.JavaEntityWriter
import com.telsaria.ampjpb.backend.ed.annotation.attr.AccessType
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel
import com.telsaria.ampjpb.backend.ed.indexing.LombokService
import com.telsaria.ampjpb.config.FieldAccessModifier
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.ed.annotation.JpaAnnotationComparator
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.clearPsiReferenceList
import com.telsaria.ampjpb.util.module
import com.intellij.diff.comparison.ComparisonPolicy
import com.intellij.diff.comparison.ComparisonUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiField
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiModifierList
import com.intellij.refactoring.extractSuperclass.ExtractSuperClassUtil
import com.intellij.refactoring.util.classMembers.MemberInfo

class JpaJavaEntityWriter(project: Project) : JavaEntityWriter(project) {

    private val entityConstantWriter = EntityConstantWriter.getInstance(project)
    /**
     * Every setting check here reads this state except modifyCustomTypes, which fetches the state
     * again.
     */
    private val projectState = JpaPluginProjectConfig.getInstance(project).state
    private val lombokService = LombokService.getInstance(project)
    private val annotationComparator = JpaAnnotationComparator.getInstance(project)

    /**
     * The project setting to place JPA annotations on getters wins; otherwise the field's access
     * type decides, and only PROPERTY access yields true.
     */
    override fun isGenerateJpaOnGetter(psiField: PsiField, psiClass: PsiClass?): Boolean {
        if (projectState.generateJpaOnGetter) {
            return true
        }
        val accessType = AccessType.getAccessType(psiField, psiClass)
        return accessType === AccessType.PROPERTY
    }

    /**
     * With Lombok getters requested in a Lombok project, real getters are skipped unless
     * JPA-on-getter is enabled, which ties this to isGenerateJpaOnGetter's first case.
     */
    override fun isGenerateGetters(entity: Entity): Boolean =
        !lombokService.isLombokProject || !entity.isLombokGetter || projectState.generateJpaOnGetter

    /**
     * Setters are skipped only when the project uses Lombok and the entity asks for a Lombok
     * setter.
     */
    override fun isGenerateSetters(entity: Entity): Boolean =
        !lombokService.isLombokProject || !entity.isLombokSetter

    override fun getAccessModifier(): FieldAccessModifier = projectState.accessModifier

    override fun checkEntityAnnotation(
        entity: Entity,
        entityClass: PsiClass,
        modifiedConstants: MutableList<PsiField>
    ): PsiAnnotation? {
        var psiAnnotation = super.checkEntityAnnotation(entity, entityClass, modifiedConstants)
        // The name becomes a constant only when the inherited step returned an annotation, the
        // entity has a name and the setting is on; modifiedConstants goes only to the base call.
        if (psiAnnotation != null && entity.name != null && projectState.constantsOnEntityName) {
            checkEntityConstant(psiAnnotation, entity, entity.name ?: "", "name", "entity")
        }
        return psiAnnotation
    }

    override fun createTableAnnotation(
        entity: Entity,
        entityClass: PsiClass,
        tableAnn: PsiAnnotation?,
        modifiedConstants: MutableList<PsiField>
    ): PsiAnnotation {
        var psiAnnotation = super.createTableAnnotation(entity, entityClass, tableAnn, modifiedConstants)
        // Unlike checkEntityAnnotation, the inherited result is not checked for null here; the
        // constant step runs whenever a table name is set and the setting is on.
        if (entity.table != null && projectState.constantsOnTableName) {
            checkEntityConstant(psiAnnotation!!, entity, entity.table ?: "", "name", "table")
        }
        return psiAnnotation!!
    }


    override fun modifyAttribute(
        entity: Entity,
        entityClass: PsiClass,
        attribute: EntityAttribute,
        attrField: PsiField,
        isCommitUnknownType: Boolean
    ) {
        // Custom type definitions are synced first, so the model's Hibernate types match the
        // converter before the base writes the field.
        modifyCustomTypes(entity, attribute, attrField)
        super.modifyAttribute(entity, entityClass, attribute, attrField, isCommitUnknownType)
    }

    override fun entityAnnotationsToPsi(entity: Entity, psiClass: PsiClass, modifierList: PsiModifierList) {
        super.entityAnnotationsToPsi(entity, psiClass, modifierList)
        // Lombok annotations are reconciled after the inherited annotations, so they are added,
        // updated or removed on the class as it stands after that step.
        checkLombokAnnotations(entity, psiClass)
    }

    override fun doAddAttribute(
        entity: Entity,
        entityClass: PsiClass,
        attribute: EntityAttribute,
        offsetPosition: Int
    ): PsiElement? {
        if (lombokService.isLombokProject) {
            val entityAttributeModel = attribute as? EntityAttributeModel
            // An eager, non-association attribute added to an entity that uses Lombok toString is
            // marked for toString inclusion before the base writes it. Associations and other
            // fetch types stay unmarked.
            if (entityAttributeModel != null && entity.isLombokToString
                && entityAttributeModel.fetchType == EntityAttribute.FetchType.EAGER
                && entityAttributeModel.mappingType !== EntityAttribute.MappingType.ASSOCIATION
            ) {
                entityAttributeModel.setLombokToStringInclude(true)
            }
        }
        return super.doAddAttribute(entity, entityClass, attribute, offsetPosition)
    }

    private fun checkLombokAnnotations(entity: Entity, entityClass: PsiClass) {
        if (!lombokService.isLombokProject) return
        val isNew = (entity as? EntityModel)?.isNew ?: false
        // Existing entities and new mutable ones get setter, builder and constructor annotations
        // reconciled; a new immutable entity skips them. The cast runs only when isNew is true,
        // which needs an EntityModel.
        if (!isNew || !(entity as EntityModel).isImmutable) {
            // chain = true is wanted only when Lombok setters are on and builder-style setters are
            // configured.
            checkAnnotation(
                AnnotationModel.builder("lombok.experimental.Accessors").add("chain", "true", false).build(),
                entityClass,
                entity.isLombokSetter && projectState.useBuilderSetters
            )
            checkAnnotation(AnnotationModel.builder("lombok.Setter").build(), entityClass, entity.isLombokSetter)
            checkAnnotation(AnnotationModel.builder("lombok.Builder").build(), entityClass, entity.isLombokBuilder)
            checkAnnotation(
                AnnotationModel.builder("lombok.experimental.SuperBuilder").build(),
                entityClass,
                entity.isLombokSuperBuilder
            )
            checkAnnotation(
                AnnotationModel.builder("lombok.AllArgsConstructor").build(),
                entityClass,
                entity.isLombokAllArgsConstructor
            )
            checkAnnotation(
                AnnotationModel.builder("lombok.NoArgsConstructor").build(),
                entityClass,
                entity.isLombokNoArgsConstructor
            )
        }
        // Getter and ToString are reconciled for every entity, immutable or not.
        checkAnnotation(AnnotationModel.builder("lombok.Getter").build(), entityClass, entity.isLombokGetter)
        val toStringBuilder = AnnotationModel.builder("lombok.ToString")
        // The flag is part of the rendered text, so turning it on or off changes what
        // checkAnnotation compares and rewrites an existing ToString.
        if (entity.isLombokOnlyExplicitlyIncluded) {
            toStringBuilder.add("onlyExplicitlyIncluded", BooleanParameter(true))
        }
        checkAnnotation(toStringBuilder.build(), entityClass, entity.isLombokToString)
    }

    override fun addAnnotation(
        modifierList: PsiModifierList,
        psiAnnotation: PsiAnnotation,
        isAttribute: Boolean,
        isShortenClassReferences: Boolean
    ): PsiAnnotation {
        // The new annotation needs a resolved qualified name; a null throws here.
        val qualifiedName: String = psiAnnotation.qualifiedName!!
        // Annotations without a qualified name are left out of the list given to the comparator.
        val annotationFqns: List<String> =
            modifierList.annotations.mapNotNull { a -> a.qualifiedName }
        val module = modifierList.module()
        // The comparator picks the existing annotation after which the new one is inserted
        val anchor: String? =
            if (isAttribute)
                annotationComparator?.getAttributeAnchorAnnotation(qualifiedName, annotationFqns, project, module)
            else
                annotationComparator?.getEntityAnchorAnnotation(qualifiedName, annotationFqns, project, module)
        // When there is no anchor, or it is not on the list, addAfter receives a null anchor.
        val annotation = anchor?.let { modifierList.findAnnotation(it) }
        var createdAnn: PsiAnnotation = modifierList.addAfter(psiAnnotation, annotation) as PsiAnnotation
        if (isShortenClassReferences) {
            // The shortened element is kept because shortening may return a different element than
            // the one it was given.
            createdAnn = javaCodeStyleManager.shortenClassReferences(createdAnn) as PsiAnnotation
        }
        return createdAnn
    }

    override fun addAnnotation(modifierList: PsiModifierList, annFqn: String): PsiAnnotation {
        // Only the qualified name behind an @ is used, with no parameters, and the modifier list
        // serves as context.
        var psiAnnotation: PsiAnnotation =
            PsiElementFactory.getInstance(project).createAnnotationFromText("@".plus(annFqn), modifierList)

        // The annotation is inserted as a class-level one, so the comparator's entity ordering
        // applies. The result of shortening is not used.
        val createdAnn = addAnnotation(modifierList, psiAnnotation, false)
        javaCodeStyleManager.shortenClassReferences(createdAnn)
        return createdAnn!!
    }

    /**
     * Makes one class annotation match a flag. A missing, needed annotation is added. A present,
     * needed one is rewritten only if its text differs from the rendered model. A present,
     * unneeded one is deleted. Returns the added or replaced annotation, or null when nothing was
     * added or changed, deletion included.
     */
    private fun checkAnnotation(
        annotationModel: AnnotationModel,
        entityClass: PsiClass,
        annotationNeeded: Boolean
    ): PsiAnnotation? {
        val annotation: PsiAnnotation? = entityClass.getAnnotation(annotationModel.fqn)
        if (annotation == null) {
            if (annotationNeeded) {
                val psiAnnotation: PsiAnnotation =
                    elementFactory.createAnnotationFromText(annotationRenderer.render(annotationModel), entityClass.context)
                return javaCodeStyleManager.shortenClassReferences(addAnnotation(entityClass, psiAnnotation)) as? PsiAnnotation
            }
        } else if (annotationNeeded) {
            val createdAnnotation: PsiAnnotation = elementFactory.createAnnotationFromText(
                annotationRenderer.render(annotationModel),
                entityClass.context
            )
            // Text that differs from the rendered model only in spacing counts as equal, so the
            // annotation is left untouched.
            if (!ComparisonUtil.isEquals(createdAnnotation.text, annotation.text, ComparisonPolicy.IGNORE_WHITESPACES)) {
                return javaCodeStyleManager.shortenClassReferences(
                    annotation.replace(createdAnnotation)
                ) as? PsiAnnotation
            }
        } else {
            annotation.delete()
        }
        return null
    }

    /**
     * Moves the source class's supertypes to the target class and then makes the source extend the
     * target. If either class has no extends list, nothing changes.
     */
    override fun pullUpExtendsList(fromPsiClass: PsiClass, toPsiClass: PsiClass, targetDirectory: PsiDirectory) {
        val fromExtendsList = fromPsiClass.extendsList ?: return
        val toExtendsList = toPsiClass.extendsList ?: return
        // The target list is cleared first so its old supertypes are not kept next to the copied
        // ones.
        toExtendsList.clearPsiReferenceList()
        for (ref in fromExtendsList.referenceElements) {
            toExtendsList.add(ref)
        }
        // After this, A extends B becomes T extends B, and A extends T.
        fromExtendsList.clearPsiReferenceList()
        val ref: PsiJavaCodeReferenceElement =
            ExtractSuperClassUtil.createExtendingReference(toPsiClass, fromPsiClass, emptyArray<MemberInfo>())
        val instance: TemplateHelper? = TemplateHelper.getInstance(fromExtendsList)
        // The added reference is shortened only when a TemplateHelper exists for the list;
        // otherwise it is added as created.
        if (instance is TemplateHelper) {
            instance.shortenReferences(fromExtendsList.add(ref))
        } else {
            fromExtendsList.add(ref)
        }
    }


    /**
     * Replaces a literal annotation attribute with a reference to a generated constant. This
     * happens only when the attribute exists, does not already hold a constant according to
     * checkAttributeConstant, and entity constants are enabled. A null result from the constant
     * writer ends the step.
     */
    private fun checkEntityConstant(
        psiAnnotation: PsiAnnotation,
        entity: Entity,
        curValue: String,
        attrName: String,
        annotationName: String
    ) {
        val attributeValue = psiAnnotation.findAttributeValue(attrName)
        if (attributeValue != null && !checkAttributeConstant(attributeValue) && projectState.useConstantsForEntities) {
            val addedConstant = entityConstantWriter.addEntityConstant(attrName, annotationName, curValue, entity) ?: return
            // The value is the qualified class name, a dot and the field name; a constant NAME in
            // class a.b.C gives a.b.C.NAME.
            val fieldName = addedConstant?.containingClass?.qualifiedName + "." + addedConstant?.name
            setAnnotationStringValue(psiAnnotation, attrName, false, fieldName)
        }

    }

    /**
     * Keeps the model's Hibernate type definitions in step with the attribute's converter. Both
     * branches remove the field's old definition when nothing else uses it. With type-on-entity
     * generation on, a custom-type converter is renamed after the field type and appended, and the
     * model is written to the class without its attributes. A missing config or containing class
     * returns early.
     */
    private fun modifyCustomTypes(entity: Entity, attribute: EntityAttribute, attrField: PsiField) {
        val projectState = JpaPluginProjectConfig.getInstance(project)?.state ?: return
        val containingClass = attrField.containingClass ?: return
        val converter = attribute.converter
        val model = entity.model
        if (projectState.generateTypeOnEntity) {
            deleteTypeDef(attrField, model!!)
            if (converter is HibernateCustomTypeModel) {
                // The name comes from the type text: List<String> becomes ListString, then
                // listString; String[] becomes string[], then stringArray.
                val newName = StringUtil.decapitalize(
                    attrField.type.presentableText
                        .replace("<", "")
                        .replace(">", "")
                ).replace("[]", "Array")
                converter.name = newName
                // The converter is appended to a new list that is passed to the setter.
                model.setHibernateTypes(model.hibernateTypes + converter)
            }

            EntityWriter.getInstance(containingClass)
                .commitEntityToPsiWithoutAttribute(model, containingClass)
        } else {
            deleteTypeDef(attrField, model!!)
        }
    }

    private fun deleteTypeDef(attrField: PsiField, model: EntityModel) {
        // The old converter is read from the field's current PSI, not from the edited attribute.
        val oldValue = EntityAttributePsi.getInstance(attrField).converter
        if (oldValue is HibernateCustomTypeModel) {
            // A type is dropped only if it has a name, matches the old converter's name and
            // exactly one model attribute uses it. Unnamed types are never dropped.
            model.setHibernateTypes(model.hibernateTypes.filterNot {
                it.name != null && it.name == oldValue.name && getTypeUsageCount(
                    it,
                    model
                ) == 1
            })
        }
    }

    /**
     * Counts the model attributes whose custom-type converter has the same name; two attributes
     * sharing a type give 2, so deleteTypeDef keeps that definition.
     */
    private fun getTypeUsageCount(type: HibernateCustomTypeModel, model: EntityModel) =
        model.attributes.filter { a -> a.converter is HibernateCustomTypeModel && (a.converter as HibernateCustomTypeModel).name == type.name}.count()
}
