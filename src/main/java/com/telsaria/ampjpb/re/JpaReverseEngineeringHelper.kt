/*
 * Turns the checked database column nodes of a reverse-engineering UI into entity attribute
 * models, checks those nodes, and creates the source classes that new attributes point to: related
 * entities, enum classes and embedded-id classes. convertColumnNodesToAttributes sets cardinality,
 * ownership and enum or basic mapping on each node's attribute. It passes related-attribute work
 * to a ReRelatedAttributeManager and datatype lookup to a ReverseEngineeringGenerator.
 * createNewDatatypeObjects then walks the finished attributes and writes any missing classes
 * through EntityCreator, EntityWriter or file templates. Target directories are found or created
 * under the owner class's source root inside a write command.
 */
package com.telsaria.ampjpb.re

import com.telsaria.ampjpb.action.creation.entity.EntityCreator
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EmptyEnumModel
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.EnumType
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.ui.re.AttrMappingType
import com.telsaria.ampjpb.ui.re.DbColumnTreeNode
import com.telsaria.ampjpb.ui.re.ReRelatedAttributeManager
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampjpb.util.sourceRoot
import com.intellij.ide.actions.CreateFileFromTemplateAction
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Computable
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.xml.XmlFile
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import liquibase.structure.core.Relation

/**
 * Obtained per project through getInstance in the companion, which casts the registered
 * ReverseEngineeringHelper to this subclass.
 */
class JpaReverseEngineeringHelper(val project: Project) : ReverseEngineeringHelper(project) {

    /**
     * Read once at construction; initFetchType takes its lazy-loading option from this state.
     */
    private val projectConfigState: ProjectState =
            JpaPluginProjectConfig.getInstance(project).state

    private val javaPsiFacade = JavaPsiFacade.getInstance(project)

    fun createEmbeddedIdEntityFromIdAttrIfNeed(
            entityModel: EntityModel,
            targetDirectory: PsiDirectory,
            generationLanguage: SourceLanguage,
            configXml: XmlFile? = null,
    ) {
        // Returns without doing anything when the model has no id attribute, or when the id's type
        // is not an EntityModel (a simple id needs no extra class).
        val idAttribute = entityModel.idAttributeOrNull ?: return
        val idAttrType = idAttribute.type
        if (idAttrType !is EntityModel) return

        createEmbeddedIdEntityIfNeed(idAttrType, targetDirectory, generationLanguage, configXml)
    }

    private fun createEmbeddedIdEntityIfNeed(
            embeddedIdType: EntityModel,
            targetDirectory: PsiDirectory,
            generationLanguage: SourceLanguage,
            configXml: XmlFile? = null,
    ) {
        val state = JpaPluginProjectConfig.getInstance(project).state
        // The previous flag is saved so that the finally block can restore it even if creation
        // throws; the forced true value gives the generated embedded-id class a serialVersionUID
        // without permanently changing the project setting.
        val prevSerialState = state.generateSerialVersionUID
        state.generateSerialVersionUID = true
        try {
            EntityCreator.getInstance(project).create(
                    configXml, embeddedIdType, targetDirectory, generationLanguage)
        } finally {
            state.generateSerialVersionUID = prevSerialState
        }
    }

    /**
     * Acts only on to-one associations, and only when reUseLazyOnToOneAssociations is enabled; a
     * null cardinality leaves fetchType untouched.
     */
    fun initFetchType(attribute: EntityAttributeModel) {
        val attrCardinality = attribute.cardinality
        if (attrCardinality != null && !attrCardinality.isToMany &&
                projectConfigState.reUseLazyOnToOneAssociations) {
            // the inverse side of a one-to-one association is not made lazy
            if (attribute.mappedBy == null || attrCardinality != EntityAttribute.Cardinality.ONE_TO_ONE) {
                attribute.fetchType = EntityAttribute.FetchType.LAZY
            }
        }
    }

    fun createNewDatatypeObjects(
            attributes: List<EntityAttributeModel>,
            entityClass: PsiClass,
            customDataStore: CustomDataStore?,
            relatedAttributeManager: ReRelatedAttributeManager
    ) {
        // Covers project and library classes, so an enum that already exists in a dependency is
        // not generated again.
        val allScope = GlobalSearchScope.allScope(project)
        attributes.forEach { newAttr ->
            val attrType = newAttr.type
            val mappingType = newAttr.mappingType

            if (mappingType === EntityAttribute.MappingType.ASSOCIATION) {
                if (attrType is EntityModel) {
                    // An EntityModel type has no source class yet, so the whole target entity may
                    // have to be created.
                    createAssociationDatatypeObjects(customDataStore, relatedAttributeManager, attrType, entityClass, newAttr)
                } else if (attrType is EntityPsi) {
                    // An EntityPsi target already exists as a class, so the back-reference is
                    // added straight into it at index -1; this is skipped when the manager returns
                    // no related attribute or the PSI is expired.
                    val relatedAttr = relatedAttributeManager.createRelatedAttr(newAttr)
                    if (relatedAttr != null && !attrType.isExpired) {
                        val attrTypeClass = attrType.psiClass
                        EntityWriter.getInstance(attrTypeClass)
                                .addAttribute(attrType.model as Entity, attrTypeClass, relatedAttr, -1)
                    }
                }
            }

            if (mappingType === EntityAttribute.MappingType.ENUM && attrType is EnumType) {
                val foundEnumClass = javaPsiFacade.findClass(attrType.fqn, allScope)
                if (foundEnumClass == null) {
                    createEnumClass(entityClass, attrType)
                }
            }

            // Only id attributes with an embedded EntityModel type get a generated key class here;
            // other embedded attributes are left alone.
            if (mappingType === EntityAttribute.MappingType.EMBEDDED && attrType is EntityModel && newAttr.isId) {
                val entityDir = runReadAction { getDirectoryByPackageName(entityClass, attrType.packageName) }
                val sourceLanguage = SourceLanguage.from(entityClass.language)
                // The !! throws if SourceLanguage.from does not map the entity class's language.
                createEmbeddedIdEntityIfNeed(attrType, entityDir, sourceLanguage!!)
            }
        }
    }

    /**
     * Does nothing when an entity with the same qualified name is already indexed, so a target
     * that already exists is never recreated.
     */
    private fun createAssociationDatatypeObjects(selectedDataStore: CustomDataStore?,
                                                 relatedAttributeManager: ReRelatedAttributeManager,
                                                 attrType: EntityModel,
                                                 entityClass: PsiClass,
                                                 newAttr: EntityAttributeModel) {
        val entitySearch = EntitySearch.getInstance(project)
        val foundEntity = entitySearch.findByQualifiedName(attrType.fqn)
        if (foundEntity == null) {
            // take the schema from the selected data store when the entity has none
            if (selectedDataStore != null) {
                val schema = attrType.schema
                // A null or blank schema, such as "" or "  ", is replaced by the selected data
                // store's customSchemaName; a non-blank schema is kept.
                if (schema == null || schema.isBlank()) {
                    attrType.schema = selectedDataStore.customSchemaName
                }
            }

            val entityDir = runReadAction { getDirectoryByPackageName(entityClass, attrType.packageName) }
            val sourceLanguage = SourceLanguage.from(entityClass.language)
            // Creates the target's own embedded-id class, if it has one, before the target entity
            // that refers to it.
            createEmbeddedIdEntityFromIdAttrIfNeed(attrType, entityDir, sourceLanguage!!)

            // The back-reference is added to the model before EntityCreator runs, so it is written
            // into the new class in the same pass.
            val relatedAttr = relatedAttributeManager.createRelatedAttr(newAttr)
            if (relatedAttr != null) {
                attrType.attributes.add(relatedAttr)
            }
            val result = EntityCreator.getInstance(project)
                    .create(null, attrType, entityDir, sourceLanguage)
            result?.entity?.classes?.firstOrNull()?.let { pc ->
                postCreationAssociationDatatypeObject(entityClass, pc)
            }
        }
    }

    private fun createEnumClass(entityClass: PsiClass, enumType: EnumType) {
        val packageName = enumType.packageName
        val dir = getDirectoryByPackageName(entityClass, packageName)

        val sourceLanguage = SourceLanguage.from(entityClass.language)
        createEnumClass(dir, enumType, sourceLanguage)
    }

    fun createEnumClass(dir: PsiDirectory, enumType: EnumType, sourceLanguage: SourceLanguage?) {
        // Any language other than KOTLIN, including null, uses the Java "Enum" template.
        val templateName = if (sourceLanguage == SourceLanguage.KOTLIN) "Kotlin Enum" else "Enum"
        val template = FileTemplateManager.getInstance(dir.project).getInternalTemplate(templateName)

        // Runs as a global-undo write command, so the new enum file can be undone as one named
        // step.
        WriteCommandAction.writeCommandAction(project)
                .withName("Create Enum")
                .withGlobalUndo()
                .run<Throwable> {
                    CreateFileFromTemplateAction.createFileFromTemplate(enumType.className, template, dir, null, false)
                }
    }

    private fun postCreationAssociationDatatypeObject(entityClass: PsiClass, createdEntityClass: PsiClass) {
        val templateHelper =
                TemplateHelper.getInstance(entityClass) ?: return
        val commentText = EntityResourceBundle.message("todo.reverse.engineering")
        templateHelper.addCommentToEndOfClass(createdEntityClass, commentText)
    }

    /**
     * Without a source root the owner's own directory is returned and packageName is ignored;
     * otherwise the package directory is found or created inside a write command.
     */
    private fun getDirectoryByPackageName(ownerClass: PsiClass, packageName: String): PsiDirectory {
        val sourceRoot = ownerClass.sourceRoot
                ?: return ownerClass.containingFile.containingDirectory
        return WriteCommandAction.runWriteCommandAction(project, Computable<PsiDirectory> {
            DirectoryUtil.findOrCreatePackageDirectory(sourceRoot, packageName)
        })
    }

    fun convertColumnNodesToAttributes(
            dbColumnNodes: List<DbColumnTreeNode>,
            entity: Entity,
            dbType: DbType?,
            createdAttributes: List<EntityAttribute> = emptyList(),
            attributeCustomizer: (DbColumnTreeNode) -> EntityAttributeModel = { it.attribute }
    ): List<EntityAttributeModel> {
        val relatedAttributeManager = ReRelatedAttributeManager(project, entity)
        // POSTGRES is the default generator dialect when no DbType is given.
        val reGenerator = ReverseEngineeringGenerator(project, dbType ?: DbType.POSTGRES)

        // Disabled and unchecked nodes are dropped; each kept node's attribute object is changed
        // in place rather than copied.
        return dbColumnNodes
                .filter { it.isEnabled }
                .mapNotNull { dbColumn ->
                    if (!dbColumn.isChecked) return@mapNotNull null
                    val attribute = dbColumn.attribute
                    // Trimmed, so " orderId " becomes "orderId"; a null attributeName leaves the
                    // name null.
                    attribute.name = dbColumn.attributeName?.trim()

                    if (dbColumn.attrMappingType === AttrMappingType.Todo) {
                        attribute.isTodoComment = true
                        return@mapNotNull attribute
                    }

                    val javaType = dbColumn.javaType?.trim()

                    val attrType = attribute.type
                    // Example: a javaType of "a.b.Order" gives class name "Order" and package
                    // "a.b".
                    if (attrType is EntityModel && javaType != null) {
                        attrType.setClassName(ClassUtil.extractClassName(javaType))
                        attrType.setPackageName(ClassUtil.extractPackageName(javaType))
                    }

                    dbColumn.attrMappingType?.let { attrMappingType ->
                        if (attrType is Entity) {
                            val joinColumns = attribute.additionalProperties["joinColumns"]
                            // For one-to-one, the attribute is the owner only when it has no
                            // joinColumns property. MANY_TO_ONE leaves isOwner as it was, and
                            // ONE_TO_MANY is never the owner.
                            if (attrMappingType.isOneToOne) {
                                attribute.cardinality = EntityAttribute.Cardinality.ONE_TO_ONE
                                // attribute is the owner only when it doesn't have a 'joinColumns' value
                                attribute.isOwner = (joinColumns == null)
                                attribute.collectionType = null
                            } else if (attrMappingType.isManyToOne) {
                                attribute.cardinality = EntityAttribute.Cardinality.MANY_TO_ONE
                            } else if (attrMappingType.isOneToMany) {
                                attribute.cardinality = EntityAttribute.Cardinality.ONE_TO_MANY
                                attribute.isOwner = false
                            }
                            // The MapsId value is filled in only when the entity has a composite
                            // key type.
                            if (attribute.isMapsId && entity.compKeyType != null) {
                                relatedAttributeManager.initMapsIdValue(attribute)
                            }
                            relatedAttributeManager.processRelatedAttr(attribute, createdAttributes)
                            // Called after the cardinality is set above, so the lazy rule sees the
                            // new cardinality.
                            initFetchType(attribute)
                        }

                        if (attrMappingType === AttrMappingType.Enum && javaType != null) {
                            attribute.type = EmptyEnumModel(javaType)
                            attribute.mappingType = EntityAttribute.MappingType.ENUM
                            // Uses the type the attribute had before it was replaced by
                            // EmptyEnumModel, so a string column maps as STRING and any other
                            // column as ORDINAL.
                            val enumType = if (attrType is Datatypes.BasicDatatype && attrType.isString)
                                EntityAttribute.EnumType.STRING
                            else
                                EntityAttribute.EnumType.ORDINAL
                            attribute.enumType = enumType
                        }

                        // Embedded attributes keep their mapping; for the rest the association
                        // data (cardinality, fetchType) is cleared and the type is resolved from
                        // javaType.
                        if (attrMappingType === AttrMappingType.Basic
                                && javaType != null
                                && attribute.mappingType !== EntityAttribute.MappingType.EMBEDDED) {
                            attribute.mappingType = EntityAttribute.MappingType.DATATYPE
                            attribute.cardinality = null
                            val basicDatatypes = reGenerator.getBasicDatatype(javaType)
                            // The pair gives the datatype and an optional converter.
                            attribute.type = basicDatatypes.first
                            attribute.converter = basicDatatypes.second
                            attribute.fetchType = null
                        }
                    }

                    // The customizer's result is what gets returned; by default that is
                    // dbColumn.attribute, the same object changed above.
                    reGenerator.processAttrValidations(attribute)
                    attributeCustomizer(dbColumn)
                }
    }

    /**
     * existAttrNames is shared across calls and grows with each checked node, which is how
     * duplicates across a whole table are found.
     */
    fun validateDbColumnNode(
            dbColumn: DbColumnTreeNode,
            existAttrNames: MutableSet<String?>
    ): List<ValidationInfo> {
        // Unchecked, disabled or nameless nodes produce no errors and add nothing to
        // existAttrNames.
        if (!dbColumn.isChecked || !dbColumn.isEnabled) return emptyList()
        val name = dbColumn.name ?: return emptyList()
        val columnName = name
        val result = mutableListOf<ValidationInfo>()

        val attributeName = dbColumn.attributeName?.trim()
        if (attributeName.isNullOrBlank() || !isCorrectIdentifier(project, attributeName)) {
            result.add(ValidationInfo(
                    EntityResourceBundle.message("invalid.attribute.name", columnName, attributeName.orEmpty())))
        }

        // The name is added even when it is invalid. A second node with a null or identical
        // trimmed name is therefore reported as a duplicate as well.
        if (!existAttrNames.add(attributeName)) {
            result.add(ValidationInfo(
                    EntityResourceBundle.message("duplicate.attribute.name", attributeName.toString())))
        }

        val javaType = dbColumn.javaType?.trim()
        if (dbColumn.attrMappingType !== AttrMappingType.Todo) {
            if (javaType.isNullOrBlank()) {
                result.add(ValidationInfo(
                        EntityResourceBundle.message("java.type.is.empty", columnName)))
            }
        }
        return result
    }

    companion object {
        /**
         * The cast throws ClassCastException if the project's registered helper is a different
         * ReverseEngineeringHelper subclass.
         */
        fun getInstance(project: Project): JpaReverseEngineeringHelper =
                ReverseEngineeringHelper.getInstance(project) as JpaReverseEngineeringHelper
    }
}

/**
 * Compares a logical name with this relation's physical table name through the project's
 * PhysicalNamingStrategy, rather than by plain string equality.
 */
fun Relation.equalsByName(name: String, project: Project): Boolean {
    return PhysicalNamingStrategy.getInstance(project).compareLogicalWithPhysicalTableNames(name, this.name)
}
