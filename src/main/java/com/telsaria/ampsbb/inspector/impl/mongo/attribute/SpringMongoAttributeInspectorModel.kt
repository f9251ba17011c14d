/*
 * Builds the rows of the property table that an inspector shows for one Mongo-mapped attribute,
 * wrapping a single MongoAttributePsi. The wrapped attribute's flags decide which groups appear:
 * transient, id, reference model, index type, numeric type, Lombok and validator support.
 * createPTableItems is the only entry point; it runs the group builders in a fixed order, and that
 * order is the order the groups are displayed. Index rows depend on the attribute's index type, so
 * they are added by PTableGroupConfigurer extensions called from inside the Index group. Every
 * item is built from the same model, so all rows edit the same attribute.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper
import com.telsaria.ampjpb.backend.ed.indexing.LombokService
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader.EntityAttributeItemLoader
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.CollectionTypeAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.LombokGetterAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.LombokSetterAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.LombokToStingIncludeAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.MutableAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.NameAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.NumberFormatAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.NumberFormatStyleAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.TypeAttributeItem
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.dsl.PTableGroupConfigurer
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.MongoTransientAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.field.FieldNameAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.field.FieldOrderAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.field.FieldTargetTypeAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.field.FieldWriteTypeAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.id.IdNameAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.id.IdTargetTypeAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.IndexTypeAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.geo.GeoAdditionalFieldAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.geo.GeoBitsAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.geo.GeoMaxAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.geo.GeoMinAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.geo.GeoNameAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.geo.GeoTypeAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.geo.GeoUseGeneratedNameAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.indexed.IndexedBackgroundAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.indexed.IndexedCollationAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.indexed.IndexedDirectionAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.indexed.IndexedExpireAfterAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.indexed.IndexedExpireAfterSecondsAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.indexed.IndexedNameAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.indexed.IndexedPartialFilterAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.indexed.IndexedSparseAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.indexed.IndexedUniqueAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.indexed.IndexedUseGeneratedNameAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.text.TextWeightAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.wildcard.WildcardCollationAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.wildcard.WildcardNameAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.wildcard.WildcardPartialFilterAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.wildcard.WildcardProjectionAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.wildcard.WildcardUseGeneratedNameAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.reference.ReferenceCollectionAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.reference.ReferenceDatabaseAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.reference.ReferenceLazyAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.reference.ReferenceLookupAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.reference.ReferenceSortAttributeItem
import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.reference.ReferenceTypeAttributeItem
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.MongoIdType
import com.telsaria.ampsbb.model.mongo.MongoIndexType
import com.telsaria.ampsbb.model.mongo.MongoReferenceType
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.PsiClassImpl

/**
 * Inspector model for one Mongo attribute; the wrapped attribute is read each time the rows are
 * built, so rebuilding reflects its current flags.
 */
class SpringMongoAttributeInspectorModel(private val model: MongoAttributePsi) : SpringInspectorModel {

    /**
     * May be null when the attribute has no backing PSI element; validationGroup then finds no
     * module.
     */
    override fun getPsiElement(): PsiElement? = model.psiElement

    /**
     * Title row shows the attribute name and the simple class name of its type, with the Mongo
     * icon.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation = InspectorModel.InfoPresentation(model.name, model.type.className, JpaIcons.MongoDb.MongoDb)

    /**
     * Group order here is display order; for example, a numeric id attribute gets General, Id,
     * then possibly Lombok and Validation, since formatGroup excludes ids.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> = buildPTableItems {
        generalGroup()
        // Transient attributes skip every Mongo-mapping group; only General and the trailing
        // groups can appear for them.
        if (!model.isTransient) {
            // Id attributes get only the Id group; Field, Association and Index are for ordinary
            // stored fields.
            if (model.isId) {
                idGroup()
            } else {
                fieldGroup()
                // Adds nothing when the attribute has no reference type.
                associationGroup()
                indexedGroup()
            }
        }
        formatGroup()
        lombokGroup()
        validationGroup()
    }

    /**
     * General is added for every attribute and holds the transient toggle, so a transient
     * attribute can still be switched back.
     */
    private fun PTableItemsContainer.generalGroup() {
        group("General") {
            item(NameAttributeItem(project, model))
            item(TypeAttributeItem(project, model))
            item(MongoTransientAttributeItem(project, model))
            item(MutableAttributeItem(project, model))
        }
    }

    private fun PTableItemsContainer.fieldGroup() {
        group("Field") {
            item(FieldNameAttributeItem(project, model))
            item(FieldOrderAttributeItem(project, model))
            item(FieldTargetTypeAttributeItem(project, model))
            item(FieldWriteTypeAttributeItem(project, model))
        }
    }

    /**
     * Id group: the name row always, and the target-type row only for one id kind.
     */
    private fun PTableItemsContainer.idGroup() {
        group("Id") {
            item(IdNameAttributeItem(project, model))
            // Only MONGO_ID ids offer a target type; other id types show just the name.
            if (model.idType == MongoIdType.MONGO_ID) {
                item(IdTargetTypeAttributeItem(project, model))
            }
        }
    }

    private fun PTableItemsContainer.associationGroup() {
        // A missing reference model or a null type means the attribute is not an association, and
        // the whole group is omitted.
        val referenceType = model.referenceModel?.type
        if (referenceType != null) {
            group("Association") {
                item(ReferenceTypeAttributeItem(project, model))
                item(CollectionTypeAttributeItem(project, model))
                item(ReferenceLazyAttributeItem(project, model))
                item(ReferenceDatabaseAttributeItem(project, model))
                // Collection, lookup and sort rows apply only to DocumentReference; other
                // reference types keep just the four common rows.
                if (referenceType == MongoReferenceType.DocumentReference) {
                    item(ReferenceCollectionAttributeItem(project, model))
                    item(ReferenceLookupAttributeItem(project, model))
                    item(ReferenceSortAttributeItem(project, model))
                }
            }
        }
    }

    /**
     * The Index group is added for every non-id, non-transient attribute, so the index type can be
     * chosen even when none is set yet.
     */
    private fun PTableItemsContainer.indexedGroup() {
        group("Index") {
            item(IndexTypeAttributeItem(project, model))
            // Branches on the current index type; any other value, including none, leaves only the
            // type selector row.
            when (model.indexType) {
                MongoIndexType.Indexed -> createIndexedItems()
                MongoIndexType.GeoSpatialIndexed -> createGeoSpatialIndexedItems()
                MongoIndexType.TextIndexed -> createTextIndexedItems()
                MongoIndexType.WildcardIndexed -> createWildcardIndexedItems()
                else -> {}
            }
        }
    }

    /**
     * Declared on PTableGroupConfigurer because these rows are added inside the already open Index
     * group rather than as a new group.
     */
    private fun PTableGroupConfigurer.createIndexedItems() {
        item(IndexedUniqueAttributeItem(project, model))
        item(IndexedDirectionAttributeItem(project, model))
        item(IndexedSparseAttributeItem(project, model))
        item(IndexedNameAttributeItem(project, model))
        item(IndexedUseGeneratedNameAttributeItem(project, model))
        item(IndexedBackgroundAttributeItem(project, model))
        item(IndexedExpireAfterSecondsAttributeItem(project, model))
        item(IndexedExpireAfterAttributeItem(project, model))
        item(IndexedPartialFilterAttributeItem(project, model))
        item(IndexedCollationAttributeItem(project, model))
    }

    private fun PTableGroupConfigurer.createGeoSpatialIndexedItems() {
        item(GeoNameAttributeItem(project, model))
        item(GeoUseGeneratedNameAttributeItem(project, model))
        item(GeoMinAttributeItem(project, model))
        item(GeoMaxAttributeItem(project, model))
        item(GeoBitsAttributeItem(project, model))
        item(GeoTypeAttributeItem(project, model))
        item(GeoAdditionalFieldAttributeItem(project, model))
    }

    /**
     * Text indexes expose a single weight row.
     */
    private fun PTableGroupConfigurer.createTextIndexedItems() {
        item(TextWeightAttributeItem(project, model))
    }

    private fun PTableGroupConfigurer.createWildcardIndexedItems() {
        item(WildcardNameAttributeItem(project, model))
        item(WildcardUseGeneratedNameAttributeItem(project, model))
        item(WildcardPartialFilterAttributeItem(project, model))
        item(WildcardProjectionAttributeItem(project, model))
        item(WildcardCollationAttributeItem(project, model))
    }

    private fun PTableItemsContainer.formatGroup() {
        // Only numeric attributes that are not ids get format rows; transient numeric attributes
        // still qualify because this runs outside the transient check.
        if (Datatypes.NUMERIC_DATATYPES.contains(model.type) && !model.isId) {
            group("Format") {
                item(NumberFormatAttributeItem(project, model))
                item(NumberFormatStyleAttributeItem(project, model))
            }
        }
    }

    private fun PTableItemsContainer.lombokGroup() {
        // A null project skips the Lombok group entirely; the local value is non-null for the
        // service lookup and the items below.
        val project = project ?: return
        // Both conditions are required: the project must use Lombok and the attribute's class must
        // be a PsiClassImpl.
        if (LombokService.getInstance(project).isLombokProject && model.psiClass is PsiClassImpl) {
            group("Lombok") {
                item(LombokGetterAttributeItem(project, model))
                item(LombokSetterAttributeItem(project, model))
                // The toString-include row appears only when the owning entity uses Lombok
                // toString.
                if (model.entity.isLombokToString) {
                    item(LombokToStingIncludeAttributeItem(project, model))
                }
            }
        }
    }

    private fun PTableItemsContainer.validationGroup() {
        // Module is null when the attribute has no PSI element; the support check receives that
        // null as is.
        val module = psiElement?.module()
        // Validation rows appear only when Hibernate or Jakarta validator support is detected for
        // the project and module.
        if (HProjectUtils.isHibernateOrJakartaValidatorSupport(project, module)) {
            val attrAnnotations = AnnotationHelper.getAttrAnnotations(project)
            // Constraint rows are built from the project's attribute annotations matched against
            // this attribute, then added together as the group's items.
            val constraints = EntityAttributeItemLoader.getConstraints(attrAnnotations, model)
            group("Validation") {
                items(constraints)
            }
        }
    }
}
