/*
 * Builds the inspector property table for one entity attribute, as named groups of editable items.
 * getItems creates eight groups and fills them through a chain of checks on the attribute. The
 * checks use its transient and version flags, type, cardinality, mapping type and owning side,
 * plus project-level checks for Hibernate, Hibernate 6, Lombok, bean validation and Envers. It
 * then appends the groups that have children. Validation rows come from the companion's
 * getConstraints, which picks date, numeric, string, duration, currency or collection constraints
 * from the attribute's dtoType. Each row is built through createConstraint, optionally with a
 * block of sub-items. The companion arrays are read-only, and a call keeps no state between
 * invocations.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampintellij.ui.ptable.PTableGroupImpl
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper
import com.telsaria.ampjpb.backend.ed.annotation.attr.LobAnnotation
import com.telsaria.ampjpb.backend.ed.indexing.LombokService
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.constraint.Constraint
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.AllocationSizeAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.AttributeOverridesItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.AuditedAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.BatchSizeAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.CardinalityAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.CascadeAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.CollectionTableAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.CollectionTableJoinColumnAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.CollectionTypeAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.ColumnAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.ColumnDefinitionAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.ConverterAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.ElementCollectionAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.EnumTypeAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.FetchModeAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.FetchTypeAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.GeneratedStrategyAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.GeneratorNameAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.InitialValueAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.InsertableAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.JdbcTypeCodeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.JoinTableInverseJoinColumnNameAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.JoinTableJoinColumnNameAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.JoinTableNameAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.LengthAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.LobAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.LombokGetterAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.LombokSetterAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.LombokToStingIncludeAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.MandatoryAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.MappedByAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.MutableAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.NameAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.NumberFormatAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.NumberFormatStyleAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.OrderByAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.OrphanRemovalAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.OwnerAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.PrecisionAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.ScaleAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.SequenceOrTableAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.TargetEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.TemporalTypeAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.TransientAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.TypeAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.UniqueAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.UpdatableAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintCheckDigitIndexItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintCurrencyItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintFractionItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintHostItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintIgnoreNonDigitCharactersItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintInclusiveItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintIntegerItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintMaxItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintMaxLongItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintMinItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintMinLongItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintMinMaxItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintPortItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintProtocolItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintRegexpItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.DaysDurationItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.EndIndexItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.HoursDurationItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.LuhnConstraintIgnoreNonDigitCharactersItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.MillisDurationItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.MinutesDurationItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.NanosDurationItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.SecondsDurationItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.StartIndexItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.createConstraint
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.psi.impl.source.PsiClassImpl
import com.intellij.util.containers.addIfNotNull
import kotlin.reflect.KClass

/**
 * Loader for EntityAttributePsi models. It holds no fields of its own, so each getItems call
 * builds a fresh list of fresh groups and items from the model's current properties.
 */
class EntityAttributeItemLoader : InspectorItemLoader<EntityAttributePsi>() {
    /**
     * Returns the KClass of the generic parameter, so the declared model type and the getItems
     * argument stay the same type.
     */
    override val modelClass: KClass<EntityAttributePsi>
        get() = EntityAttributePsi::class

    /**
     * Decides which items apply by testing model properties one after another and adding items to
     * fixed groups. The groups are only turned into result entries at the end, so the order of the
     * checks below affects order within a group, not the order of the groups.
     */
    override fun getItems(model: EntityAttributePsi): List<PTableItem<*>> {
        // The project comes from the attribute's member and is passed to every item and to the
        // project-level checks.
        val project = model.member.project
        val member = model.member
        // This module is taken from the member and is used only for the validator check near the
        // end. The Hibernate and Hibernate 6 checks use the module of model.psiClass instead.
        val module = member.module()
        // Stays empty until the groups are appended at the end of the method.
        val items = ArrayList<PTableItem<*>>()

        // All eight groups are created for every call, even though some are never filled. An
        // unfilled group is dropped when the result is assembled.
        val generalGroup = PTableGroupImpl("General")
        val associationGroup = PTableGroupImpl("Association")
        val columnGroup = PTableGroupImpl("Column")
        val idGroup = PTableGroupImpl("Id")
        val formatGroup = PTableGroupImpl("Format")
        val lombokGroup = PTableGroupImpl("Lombok")
        val validationGroup = PTableGroupImpl("Validation")
        val hibernateEnversGroup = PTableGroupImpl("Hibernate Envers")

        // Read once into a local val, so Kotlin can smart-cast it to non-null where it is
        // dereferenced, as in cardinality.isToMany further down.
        val cardinality = model.cardinality


        // General
        generalGroup.addChild(NameAttributeItem(project, model))
        // Name, Type and Transient are added before the transient and version branches, so every
        // attribute shows them, including transient and version ones.
        generalGroup.addChild(TypeAttributeItem(project, model))
        // Added unconditionally, so the transient flag stays visible even when every
        // mapping-related item is hidden.
        generalGroup.addChild(TransientAttributeItem(project, model))

        // A transient attribute has no column or mapping, so it gets only the general items and
        // Mutable.
        if (!model.isTransient) {
            // A version attribute shows only column-related items and skips the id, association
            // and format logic below.
            if (model.isVersion) {
                // The version branch adds only Column and possibly JdbcTypeCode. A version
                // attribute therefore gets no Mutable item, since Mutable is added only in the
                // regular branch and in the transient branch.
                columnGroup.addChild(ColumnAttributeItem(project, model))
                // The entity class's module, not the member's module, decides whether this is a
                // Hibernate 6 project.
                val psiClass = model.psiClass
                // JdbcTypeCode is shown only when the module is a Hibernate 6 project.
                if (HProjectUtils.isHibernate6Project(project, psiClass.module())) {
                    columnGroup.addChild(JdbcTypeCodeItem(project, model))
                }

            } else {
                // The attribute's mapped type, either a BasicDatatype singleton compared by
                // identity below or a model type such as EntityPsi.
                val attributeType = model.type
                // Covers only the four integer forms, boxed and primitive. For example, a Long id
                // that is not embedded gets the generation strategy item, while a BigDecimal or
                // Double id does not, unless it is a UUID.
                val isNumeric =
                    listOf(
                        Datatypes.BasicDatatype.Integer,
                        Datatypes.BasicDatatype.Long,
                        Datatypes.BasicDatatype.PInt,
                        Datatypes.BasicDatatype.PLong,
                    ).contains(attributeType)
                // Kotlin binds && tighter than ||, so a UUID attribute gets the generation
                // strategy item even when it is not an id, not embedded or not numeric. Only the
                // numeric branch requires isId and !isEmbedded.
                if (model.isId && !model.isEmbedded && isNumeric || attributeType == Datatypes.BasicDatatype.UUID) {
                    //Can be uuid id
                    idGroup.addChild(GeneratedStrategyAttributeItem(project, model))
                }

                // Read whether or not the strategy item was shown above. With TABLE or SEQUENCE
                // the four generator items are added. AUTO, IDENTITY or a null strategy add none.
                val generatedStrategy = model.generatedStrategy
                if (
                    generatedStrategy == EntityAttribute.GeneratedStrategy.TABLE
                    || generatedStrategy == EntityAttribute.GeneratedStrategy.SEQUENCE
                ) {
                    // The four generator items are added together in this order and always appear
                    // as a set.
                    idGroup.addChild(GeneratorNameAttributeItem(project, model))
                    idGroup.addChild(SequenceOrTableAttributeItem(project, model))
                    idGroup.addChild(InitialValueAttributeItem(project, model))
                    idGroup.addChild(AllocationSizeAttributeItem(project, model))
                }

                // Target entity is offered only for single-valued associations. The to-many
                // cardinalities never get it.
                if (
                    cardinality == EntityAttribute.Cardinality.MANY_TO_ONE
                    || cardinality == EntityAttribute.Cardinality.ONE_TO_ONE
                ) {
                    associationGroup.addChild(TargetEntityItem(project, model))
                }

                // Temporal type applies only to the legacy Date and Calendar types.
                if (attributeType == Datatypes.BasicDatatype.Date
                    || attributeType == Datatypes.BasicDatatype.Calendar
                ) {
                    generalGroup.addChild(TemporalTypeAttributeItem(project, model))
                }

                // The is-check smart-casts attributeType, so isString can be read. A non-basic
                // type short-circuits to false before isString is touched.
                if (attributeType is Datatypes.BasicDatatype && attributeType.isString) {
                    columnGroup.addChild(LengthAttributeItem(project, model))
                }

                // Whether the Lob item appears depends solely on membership in
                // LobAnnotation.LOB_TYPES. Mapping type and cardinality play no part.
                if (LobAnnotation.LOB_TYPES.contains(attributeType)) {
                    columnGroup.addChild(LobAttributeItem(project, model))
                }

                // Number format is skipped for ids even when their type is numeric.
                if (Datatypes.NUMERIC_DATATYPES.contains(attributeType) && !model.isId) {
                    formatGroup.addChild(NumberFormatAttributeItem(project, model))
                    formatGroup.addChild(NumberFormatStyleAttributeItem(project, model))
                }

                // Compared against ASSOCIATION, ENUM, DATATYPE and EMBEDDED by several checks
                // below.
                val mappingType = model.mappingType
                if (mappingType == EntityAttribute.MappingType.ASSOCIATION) {
                    // Shown for every attribute mapped as an association, whatever its cardinality
                    // value, so the cardinality itself can be edited.
                    associationGroup.addChild(CardinalityAttributeItem(project, model))
                }

                // Added here for every non-transient, non-version attribute. The transient branch
                // adds its own Mutable item.
                generalGroup.addChild(MutableAttributeItem(project, model))
                // Captured once because the Mandatory, AttributeOverrides and fetch checks below
                // all test it.
                val isEmbedded = model.isEmbedded
                val isElementCollection = model.isElementCollection

                // A null cardinality (a plain value) always shows Mandatory. Otherwise
                // MANY_TO_MANY never shows it, and ONE_TO_MANY shows it only on the owning side.
                // ONE_TO_ONE and MANY_TO_ONE always show it.
                if (!isEmbedded && (cardinality == null || cardinality != EntityAttribute.Cardinality.MANY_TO_MANY
                            && (cardinality != EntityAttribute.Cardinality.ONE_TO_MANY || model.isOwner))
                ) {
                    // Example: a ONE_TO_MANY attribute that is not the owner gets no Mandatory
                    // item, while a plain String field or a MANY_TO_ONE does.
                    columnGroup.addChild(MandatoryAttributeItem(project, model))
                }

                if (isEmbedded) {
                    // For an embedded attribute the overrides go into the Column group. An element
                    // collection of embeddables adds its own overrides item in the Association
                    // group further down.
                    columnGroup.addChild(AttributeOverridesItem(project, model))
                }

                // The safe cast yields null for basic datatypes and other model types, so
                // isEmbeddable falls back to false for them.
                val psi = attributeType as? EntityPsi
                val isEmbeddable = psi?.isEmbeddable ?: false
                // Element collection is offered only for a collection of embeddables or basic
                // values. A collection of entities is an association instead.
                if (model.collectionType != null && (isEmbeddable || attributeType is Datatypes.BasicDatatype)) {
                    // Example: a List of String or a Set of an embeddable gets this item, while a
                    // List of an entity type that is not embeddable does not.
                    associationGroup.addChild(ElementCollectionAttributeItem(project, model))
                }

                if (isElementCollection) {
                    // The collection-table items are added only once the attribute is already an
                    // element collection, not merely a collection.
                    associationGroup.addChild(CollectionTableAttributeItem(project, model))
                    // The single-column editor can show only one join column, so it appears only
                    // when exactly one collection-table join column exists.
                    if (model.collectionTableJoinColumns.size == 1) {
                        associationGroup.addChild(CollectionTableJoinColumnAttributeItem(project, model))
                    }

                    if (isEmbeddable) {
                        associationGroup.addChild(AttributeOverridesItem(project, model))
                    }
                }

                // These flags are computed once and combined in the Unique check that follows.
                val isManyToOne = cardinality == EntityAttribute.Cardinality.MANY_TO_ONE
                // False for a null cardinality as well as for MANY_TO_MANY, which is why the
                // Unique check reads it only together with isAssociation.
                val isNotManyToMany = cardinality != null && cardinality != EntityAttribute.Cardinality.MANY_TO_MANY
                val isAssociation = mappingType == EntityAttribute.MappingType.ASSOCIATION
                // Derived from the mapping type. It is not the model's own isEnum property, which
                // is checked separately below.
                val isEnum = mappingType == EntityAttribute.MappingType.ENUM
                val isDataType = mappingType == EntityAttribute.MappingType.DATATYPE
                // Ids never get Unique, Fetch type or Number format items.
                val notId = !model.isId

                //Unique
                if (notId && (isDataType || isEnum  || (isAssociation
                        && isNotManyToMany && (isManyToOne || model.isOwner)))
                ) {
                    // Trace: a non-id MANY_TO_ONE is allowed whatever the owner flag, a ONE_TO_ONE
                    // only when it is the owner, an inverse ONE_TO_MANY is excluded, and any
                    // MANY_TO_MANY is excluded. A non-id DATATYPE or ENUM attribute always
                    // qualifies.
                    columnGroup.addChild(UniqueAttributeItem(project, model))
                }

                //Insertable and updatable
                if (
                    mappingType != EntityAttribute.MappingType.EMBEDDED && (
                        cardinality == null
                                || cardinality == EntityAttribute.Cardinality.MANY_TO_ONE
                                || (cardinality != EntityAttribute.Cardinality.MANY_TO_MANY && model.isOwner)
                    )
                ) {
                    // Trace: plain values and MANY_TO_ONE always get both items, ONE_TO_ONE and
                    // ONE_TO_MANY only on the owning side, and MANY_TO_MANY never. An EMBEDDED
                    // mapping is excluded regardless of cardinality.
                    columnGroup.addChild(InsertableAttributeItem(project, model))
                    columnGroup.addChild(UpdatableAttributeItem(project, model))
                }

                //Fetch and fetch mode
                val psiClass = model.psiClass
                // Computed once and reused for the fetch mode and batch size checks.
                val isHibernate = HProjectUtils.isHibernateProject(project, psiClass.module())
                if (!isEmbedded && notId) {
                    // Added for every non-embedded, non-id attribute, including plain value
                    // attributes.
                    generalGroup.addChild(FetchTypeAttributeItem(project, model))
                    // Fetch mode is a Hibernate-only setting and is shown only for real
                    // associations that have a cardinality. Fetch type itself is shown for every
                    // non-embedded, non-id attribute.
                    if (isHibernate && isAssociation && cardinality != null) {
                        generalGroup.addChild(FetchModeAttributeItem(project, model))
                    }
                }

                // Keyed on the model's isEnum property rather than on the local isEnum derived
                // from the mapping type.
                if (model.isEnum) {
                    generalGroup.addChild(EnumTypeAttributeItem(project, model))
                }

                // cardinality is smart-cast to non-null here because it is a local val checked
                // just before.
                if (cardinality != null && cardinality.isToMany) {
                    associationGroup.addChild(CollectionTypeAttributeItem(project, model))
                }

                if (cardinality == EntityAttribute.Cardinality.ONE_TO_ONE
                    || cardinality == EntityAttribute.Cardinality.MANY_TO_MANY
                    || cardinality == EntityAttribute.Cardinality.ONE_TO_MANY
                ) {
                    // MANY_TO_ONE is absent from this list, so a many-to-one attribute never shows
                    // the owner toggle.
                    associationGroup.addChild(OwnerAttributeItem(project, model))
                }
                if (cardinality == null) {
                    // Converters apply only to attributes without a cardinality, which includes
                    // ids and enums.
                    columnGroup.addChild(ConverterAttributeItem(project, model))
                }

                // In this branch JdbcTypeCode needs both a Hibernate 6 module and a DATATYPE or
                // ENUM mapping. The version branch checks only the module.
                if (HProjectUtils.isHibernate6Project(project, psiClass.module()) && (isDataType || isEnum)) {
                    columnGroup.addChild(JdbcTypeCodeItem(project, model))
                }

                // An enum stored as STRING occupies a character column, so its length becomes
                // editable. For an ORDINAL enum no length item is shown.
                if (model.mappingType == EntityAttribute.MappingType.ENUM
                    && model.enumType == EntityAttribute.EnumType.STRING
                ) {
                    columnGroup.addChild(LengthAttributeItem(project, model))
                }

                if (attributeType == Datatypes.BasicDatatype.BigDecimal) {
                    // Precision and scale are offered only for BigDecimal. Double and the integer
                    // types get neither.
                    columnGroup.addChild(PrecisionAttributeItem(project, model))
                    columnGroup.addChild(ScaleAttributeItem(project, model))
                }

                if (cardinality == EntityAttribute.Cardinality.ONE_TO_ONE
                    || cardinality == EntityAttribute.Cardinality.ONE_TO_MANY
                ) {
                    // Orphan removal is offered on both the owning and the inverse side of
                    // one-to-one and one-to-many attributes.
                    associationGroup.addChild(OrphanRemovalAttributeItem(project, model))
                }

                // Only these two collection types keep an order, so a plain Set or a null
                // collection type gets no OrderBy item.
                if (Datatypes.CollectionDatatype.List == model.collectionType
                    || Datatypes.CollectionDatatype.LinkedHashSet == model.collectionType
                ) {
                    associationGroup.addChild(OrderByAttributeItem(project, model))
                }

                //join table
                val isManyToManyOwner = cardinality == EntityAttribute.Cardinality.MANY_TO_MANY && model.isOwner
                // Only the owning side of a many-to-many gets join-table items, because the
                // inverse side takes mappedBy instead.
                if (isManyToManyOwner) {
                    // The join table is read only inside this branch, so it is never touched for
                    // any other cardinality.
                    val joinTable = model.joinTable
                    associationGroup.addChild(JoinTableNameAttributeItem(project, model))
                    // The single join column and inverse join column name items can edit only one
                    // column per side. A join table with two or more columns on either side shows
                    // only the table name. Zero columns counts as editable.
                    val hasJoinColumn = joinTable.joinColumns.size <= 1
                    // Example: one join column and two inverse join columns leave both name items
                    // hidden, and only the table name item remains.
                    val hasInverseJoinColumns = joinTable.inverseJoinColumns.size <= 1
                    if (hasJoinColumn && hasInverseJoinColumns) {
                        associationGroup.addChild(JoinTableJoinColumnNameAttributeItem(project, model))
                        associationGroup.addChild(JoinTableInverseJoinColumnNameAttributeItem(project, model))
                    }
                }

                // Every association with a cardinality gets Cascade. MappedBy and BatchSize are
                // narrowed further inside.
                if (cardinality != null) {
                    // mappedBy exists only on the inverse side, and MANY_TO_ONE is never inverse,
                    // so it is skipped whatever isOwner says.
                    if (cardinality != EntityAttribute.Cardinality.MANY_TO_ONE && !model.isOwner) {
                        associationGroup.addChild(MappedByAttributeItem(project, model))
                    }

                    // Cascade is added for all four cardinalities, MANY_TO_ONE included.
                    associationGroup.addChild(CascadeAttributeItem(project, model))
                    if (isHibernate && (
                                cardinality == EntityAttribute.Cardinality.MANY_TO_MANY ||
                                        cardinality == EntityAttribute.Cardinality.ONE_TO_MANY)
                    ) {
                        // Batch size is offered for the two to-many cardinalities and only in
                        // Hibernate projects.
                        associationGroup.addChild(BatchSizeAttributeItem(project, model))
                    }
                }

                //Column
                if (mappingType != EntityAttribute.MappingType.EMBEDDED
                    && (cardinality == null || cardinality != EntityAttribute.Cardinality.MANY_TO_MANY)
                    && ((cardinality != EntityAttribute.Cardinality.ONE_TO_ONE
                            && cardinality != EntityAttribute.Cardinality.ONE_TO_MANY) || model.isOwner)
                ) {
                    // Trace: plain values and MANY_TO_ONE always get Column and ColumnDefinition,
                    // ONE_TO_ONE and ONE_TO_MANY only when they are the owner, and MANY_TO_MANY
                    // never. An EMBEDDED mapping is excluded.
                    columnGroup.addChild(ColumnAttributeItem(project, model))
                    columnGroup.addChild(ColumnDefinitionAttributeItem(project, model))
                }
            }
        } else {
            // A transient attribute ends with just Name, Type, Transient and Mutable in the
            // General group, plus any Lombok, validation or Envers items added after this branch.
            generalGroup.addChild(MutableAttributeItem(project, model))
        }

        if (
            LombokService.getInstance(project).isLombokProject
            && model.psiClass is PsiClassImpl
        ) {
            // Getter and setter are offered only when model.psiClass is a PsiClassImpl, IntelliJ's
            // source-backed class implementation. Any other PsiClass implementation gets no Lombok
            // items.
            lombokGroup.addChild(LombokGetterAttributeItem(project, model))
            lombokGroup.addChild(LombokSetterAttributeItem(project, model))
            // The toString include flag matters only when the owning entity itself generates
            // toString via Lombok.
            if (model.entity.isLombokToString) {
                // Reads the owning entity's flag through model.entity, not a property of the
                // attribute.
                lombokGroup.addChild(LombokToStingIncludeAttributeItem(project, model))
            }
        }

        // The validation group stays empty unless Hibernate Validator or Jakarta Validation is
        // supported in the module, and an empty group is never added.
        if (HProjectUtils.isHibernateOrJakartaValidatorSupport(project, module)) {
            // Supplies the annotation map keyed by simple name, which getConstraints consults
            // before building each constraint.
            val attrAnnotations = AnnotationHelper.getAttrAnnotations(project)
            // Each ConstraintItem returned is added in list order, so the order inside
            // getConstraints becomes the order of the validation rows.
            getConstraints(attrAnnotations, model)
                .forEach(validationGroup::addChild)
        }

        if (HProjectUtils.isHibernateEnversProject(project)
        ) {
            // The Envers check is project-wide and takes no module. It runs for every attribute,
            // transient and version ones included.
            hibernateEnversGroup.addChild(AuditedAttributeItem(project, model))
        }


        // Groups appear in this fixed order, and validation always comes last. Any group with no
        // children is left out of the result.
        addGroupIfNotEmpty(generalGroup, items)
        // Group order here is independent of the order in which the groups were filled above.
        addGroupIfNotEmpty(associationGroup, items)
        addGroupIfNotEmpty(columnGroup, items)
        addGroupIfNotEmpty(idGroup, items)
        addGroupIfNotEmpty(formatGroup, items)
        addGroupIfNotEmpty(lombokGroup, items)
        addGroupIfNotEmpty(hibernateEnversGroup, items)
        addGroupIfNotEmpty(validationGroup, items)

        // Since Name, Type and Transient are always added, the result always holds at least the
        // General group.
        return items
    }

    /**
     * The companion's getConstraints is public and can be called without a loader instance. The
     * other helpers and arrays are private to it.
     */
    companion object {

        /**
         * These are simple names matched against the keys of the project's annotation map. They
         * are not fully qualified names.
         */
        private val TIME_ANNOTATIONS = arrayOf(
            "Past",
            "Future",
            "PastOrPresent",
            "FutureOrPresent",
        )

        /**
         * These types get the four time constraints. Calendar is not listed here, so a Calendar
         * attribute gets none of them.
         */
        private val DATE_TYPES = arrayOf(
            Datatypes.BasicDatatype.Date,
            Datatypes.BasicDatatype.LocalDate,
            Datatypes.BasicDatatype.LocalTime,
            Datatypes.BasicDatatype.OffsetTime,
            Datatypes.BasicDatatype.LocalDateTime,
            Datatypes.BasicDatatype.OffsetDateTime,
        )

        /**
         * Only boxed forms are listed. Primitives reach this list through PRIMITIVE_TO_BOXED,
         * while types such as Short, Float or BigInteger match no entry and get no numeric
         * constraints.
         */
        private val NUMERIC_TYPES = arrayOf(
            Datatypes.BasicDatatype.Integer,
            Datatypes.BasicDatatype.Long,
            Datatypes.BasicDatatype.BigDecimal,
            Datatypes.BasicDatatype.Double,
        )

        /**
         * Builds one item per constraint that applies to the attribute's type. createConstraint
         * may return null, which drops that constraint, so the result can be empty. The order here
         * is the display order.
         */
        fun getConstraints(
            actualAnnotations: Map<String, Annotation>,
            attribute: EntityAttributePsi
        ): List<ConstraintItem> {

            // This uses dtoType rather than type, so the checks here can differ from the mapping
            // checks in getItems.
            val attributeType = attribute.dtoType
            // attributeType is a local val, so this check smart-casts it, letting isPrimitive be
            // read below without an explicit cast.
            val isBasic = attributeType is Datatypes.BasicDatatype
            // Filled in the order NotNull first, then the type-specific constraints.
            val constraints: MutableList<ConstraintItem> = ArrayList()
            // Used only by the item blocks passed to createConstraint, which need the project for
            // each sub-item.
            val project = attribute.psiClass.project

            // A primitive can never hold null, so NotNull is offered only for boxed, non-basic or
            // non-primitive types. The item is added only when the NotNull annotation is known to
            // the project's annotation map.
            if (!(isBasic && attributeType.isPrimitive) && actualAnnotations["NotNull"] != null) {
                // addIfNotNull drops a null result, so NotNull can still be missing after the
                // presence check.
                constraints.addIfNotNull(
                    createConstraint(
                        Constraint.create("NotNull"),
                        attribute,
                        actualAnnotations
                    )
                )
            }

            // Only one branch of the chain below runs per type, so an attribute never mixes, for
            // example, date and numeric constraints.
            if (isBasic) {
                val basicDatatype = attributeType
                // Primitives are mapped to their boxed type so that one lookup in DATE_TYPES and
                // NUMERIC_TYPES covers both forms. For example, PInt is checked as Integer. If a
                // primitive has no entry in PRIMITIVE_TO_BOXED, datatype is null and no branch
                // below matches.
                val datatype = if (basicDatatype.isPrimitive)
                    Datatypes.BasicDatatype.PRIMITIVE_TO_BOXED[basicDatatype]
                else
                    basicDatatype
                // DATE_TYPES is tested before NUMERIC_TYPES and String. Since the lists do not
                // overlap, the order only matters for speed, not for the result.
                if (DATE_TYPES.contains(datatype)) {
                    constraints.addAll(getDateConstraints(actualAnnotations, attribute))
                } else if (NUMERIC_TYPES.contains(datatype)) {
                    constraints.addAll(getNumericConstraints(actualAnnotations, attribute))
                } else if (datatype == Datatypes.BasicDatatype.String) {
                    // String is compared after primitive mapping, so it matches only the basic
                    // String datatype.
                    constraints.addAll(getStringConstraints(actualAnnotations, attribute))
                } else if (datatype == Datatypes.BasicDatatype.Duration) {
                    // DurationMin and DurationMax expose the same fields: each duration unit plus
                    // the inclusive flag.
                    constraints += listOfNotNull(
                        createConstraint(
                            Constraint.create("DurationMin"),
                            attribute,
                            actualAnnotations,
                        ) {
                            +DaysDurationItem(project, attribute, constraint)
                            +HoursDurationItem(project, attribute, constraint)
                            +MinutesDurationItem(project, attribute, constraint)
                            +SecondsDurationItem(project, attribute, constraint)
                            +MillisDurationItem(project, attribute, constraint)
                            +NanosDurationItem(project, attribute, constraint)
                            +ConstraintInclusiveItem(project, attribute, constraint)
                        },
                        createConstraint(
                            Constraint.create("DurationMax"),
                            attribute,
                            actualAnnotations,
                        ) {
                            +DaysDurationItem(project, attribute, constraint)
                            +HoursDurationItem(project, attribute, constraint)
                            +MinutesDurationItem(project, attribute, constraint)
                            +SecondsDurationItem(project, attribute, constraint)
                            +MillisDurationItem(project, attribute, constraint)
                            +NanosDurationItem(project, attribute, constraint)
                            +ConstraintInclusiveItem(project, attribute, constraint)
                        }
                    )
                } else if (datatype == Datatypes.BasicDatatype.getInstance("javax.money.MonetaryAmount")) {
                    // The MonetaryAmount type is looked up by its class name through getInstance
                    // and compared to the boxed datatype. Only the Currency constraint is offered
                    // for it.
                    constraints.addIfNotNull(createConstraint(
                        Constraint.create("Currency"),
                        attribute,
                        actualAnnotations,
                    ) {
                        +ConstraintCurrencyItem(project, attribute, constraint)
                    })
                }
            } else {
                // For a non-basic type, only a collection of entities gets a constraint, and that
                // is Size on the element count. It is added only when the Size annotation is
                // known.
                if (
                    attributeType is Entity
                    && attribute.collectionType != null
                    && actualAnnotations["Size"] != null
                ) {
                    // Only Size is offered for a collection of entities. Here min and max bound
                    // the number of elements.
                    constraints.addIfNotNull(createConstraint(
                        Constraint.create("Size"),
                        attribute,
                        actualAnnotations,
                    ) {
                        +ConstraintMinItem(project, attribute, constraint)
                        +ConstraintMaxItem(project, attribute, constraint)
                    })
                }
            }

            // May be empty, for example when the type matches none of the branches or every
            // createConstraint call returns null.
            return constraints
        }

        /**
         * Builds the constraint with the Constraint constructor, while the other helpers use
         * Constraint.create.
         */
        private fun getDateConstraints(
            actualAnnotations: Map<String, Annotation>,
            attribute: EntityAttributePsi
        ): List<ConstraintItem> {
            // Each of Past, Future, PastOrPresent and FutureOrPresent is offered with no extra
            // fields. A null from createConstraint drops it.
            return TIME_ANNOTATIONS.mapNotNull { time ->
                createConstraint(
                    Constraint(time),
                    attribute,
                    actualAnnotations
                )
            }
        }

        /**
         * Returns up to eight constraints in a fixed order. listOfNotNull removes any that
         * createConstraint did not produce.
         */
        private fun getNumericConstraints(
            actualAnnotations: Map<String, Annotation>,
            attribute: EntityAttributePsi,
        ): List<ConstraintItem> {
            // Taken from the entity class, the same source getConstraints uses, so every item in
            // one table shares one project.
            val project = attribute.psiClass.project
            // Min and Max each edit a single bound, while Range edits both bounds as longs. Digits
            // splits into integer and fraction parts.
            return listOfNotNull(
                createConstraint(
                    Constraint.create("Min"),
                    attribute,
                    actualAnnotations,
                ) {
                    +ConstraintMinMaxItem(project, attribute, constraint)
                },
                createConstraint(
                    Constraint.create("Max"),
                    attribute,
                    actualAnnotations,
                ) {
                    +ConstraintMinMaxItem(project, attribute, constraint)
                },
                createConstraint(
                    Constraint.create("Digits"),
                    attribute,
                    actualAnnotations,
                ) {
                    +ConstraintIntegerItem(project, attribute, constraint)
                    +ConstraintFractionItem(project, attribute, constraint)
                },
                createConstraint(
                    Constraint.create("Positive"),
                    attribute,
                    actualAnnotations
                ),
                createConstraint(
                    Constraint.create("PositiveOrZero"),
                    attribute,
                    actualAnnotations
                ),
                createConstraint(
                    Constraint.create("Negative"),
                    attribute,
                    actualAnnotations
                ),
                createConstraint(
                    Constraint.create("NegativeOrZero"),
                    attribute,
                    actualAnnotations
                ),
                createConstraint(
                    Constraint.create("Range"),
                    attribute,
                    actualAnnotations,
                ) {
                    +ConstraintMinLongItem(project, attribute, constraint)
                    +ConstraintMaxLongItem(project, attribute, constraint)
                }
            )
        }


        /**
         * Returns up to eleven constraints in a fixed order. Digits appears here as well as in the
         * numeric list, with the same integer and fraction items.
         */
        private fun getStringConstraints(
            actualAnnotations: Map<String, Annotation>,
            attribute: EntityAttributePsi
        ): List<ConstraintItem> {
            // Every sub-item block below receives this project together with the attribute and the
            // constraint being built.
            val project = attribute.psiClass.project
            // Size, Length and CodePointLength all share the same min and max item types. Email
            // and URL reuse the regexp item.
            return listOfNotNull(
                createConstraint(
                    Constraint.create("NotEmpty"),
                    attribute,
                    actualAnnotations,
                ),
                createConstraint(
                    Constraint.create("NotBlank"),
                    attribute,
                    actualAnnotations,
                ),
                createConstraint(
                    Constraint.create("Size"),
                    attribute,
                    actualAnnotations,
                ) {
                    +ConstraintMinItem(project, attribute, constraint)
                    +ConstraintMaxItem(project, attribute, constraint)
                },
                createConstraint(
                    Constraint.create("Pattern"),
                    attribute,
                    actualAnnotations,
                ) {
                    +ConstraintRegexpItem(project, attribute, constraint)
                },
                createConstraint(
                    Constraint.create("Email"),
                    attribute,
                    actualAnnotations,
                ) {
                    +ConstraintRegexpItem(project, attribute, constraint)
                },
                createConstraint(
                    Constraint.create("Digits"),
                    attribute,
                    actualAnnotations,
                ) {
                    +ConstraintIntegerItem(project, attribute, constraint)
                    +ConstraintFractionItem(project, attribute, constraint)
                },
                createConstraint(
                    Constraint.create("CreditCardNumber"),
                    attribute,
                    actualAnnotations,
                ) {
                    +ConstraintIgnoreNonDigitCharactersItem(project, attribute, constraint)
                },
                createConstraint(
                    Constraint.create("LuhnCheck"),
                    attribute,
                    actualAnnotations,
                ) {
                    +StartIndexItem(project, attribute, constraint)
                    +EndIndexItem(project, attribute, constraint)
                    +ConstraintCheckDigitIndexItem(project, attribute, constraint)
                    +LuhnConstraintIgnoreNonDigitCharactersItem(project, attribute, constraint)
                },
                createConstraint(
                    Constraint.create("URL"),
                    attribute,
                    actualAnnotations,
                ) {
                    +ConstraintProtocolItem(project, attribute, constraint)
                    +ConstraintHostItem(project, attribute, constraint)
                    +ConstraintRegexpItem(project, attribute, constraint)
                    +ConstraintPortItem(project, attribute, constraint)
                },
                createConstraint(
                    Constraint.create("Length"),
                    attribute,
                    actualAnnotations,
                ) {
                    +ConstraintMinItem(project, attribute, constraint)
                    +ConstraintMaxItem(project, attribute, constraint)
                },
                createConstraint(
                    Constraint.create("CodePointLength"),
                    attribute,
                    actualAnnotations,
                ) {
                    +ConstraintMinItem(project, attribute, constraint)
                    +ConstraintMaxItem(project, attribute, constraint)
                }
            )
        }
    }
}
