/*
 * Turns an entity model into the grouped rows of the inspector property table, returned in a fixed
 * order: Basic, Table, batch size, Inheritance, Hibernate Envers, listeners and Lombok. Which
 * groups and rows appear depends on the model's flags (persistent entity, embeddable, mapped
 * superclass) and on project checks for Hibernate, Envers and Lombok. It also depends on where the
 * entity sits in its inheritance tree, as reported by EntityDesignHelper. Each row item gets the
 * project and the model and reads or edits its own attribute.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.ptable.PTableGroupImpl
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.backend.ed.indexing.LombokService
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.EntityListenersGroupItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.AuditedEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.BatchSizeEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.CatalogEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.ClassNameModelItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.ClassPackageModelItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.DiscriminatorColNameEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.DiscriminatorEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.DiscriminatorLengthEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.DiscriminatorTypeEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.InheritanceTypeEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.LombokAllArgsConstructorEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.LombokBuilderEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.LombokGetterEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.LombokNoArgsConstructorEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.LombokSetterEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.LombokSuperBuilderEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.LombokToStringEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.NameEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.ParentEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.PrimaryKeyJoinColDefinitionEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.PrimaryKeyJoinColNameEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.SchemaEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.TableEntityItem
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.psi.impl.source.PsiClassImpl
import kotlin.reflect.KClass

class EntityItemLoader : InspectorItemLoader<EntityPsi>() {

    override val modelClass: KClass<EntityPsi> = EntityPsi::class

    /**
     * The project is taken from the model's PSI class, so every row is bound to the project that
     * owns that class.
     */
    override fun getItems(model: EntityPsi): List<PTableItem<*>> {
        val entity = model.psiClass
        val project = entity.project

        val items = mutableListOf<PTableItem<*>>()

        // basic
        val basicGroup = PTableGroupImpl("Basic")
        basicGroup.addChild(ClassPackageModelItem(project, model))
        basicGroup.addChild(ClassNameModelItem(project, model))

        val isPersistentEntity = model.isPersistentEntity
        // The Table group is created before the persistent check so that the table name row can go
        // into it. It only reaches the result for non-embeddables, so an embeddable never shows
        // that row.
        val tableGroup = PTableGroupImpl("Table")

        if (isPersistentEntity) {
            basicGroup.addChild(NameEntityItem(project, model))
            tableGroup.addChild(TableEntityItem(project, model))
        }

        basicGroup.addChild(ParentEntityItem(project, model))

        items.add(basicGroup)

        // Embeddables stop after the Basic group and can only gain the Lombok group below.
        if (!model.isEmbeddable) {
            // Mapped superclasses keep the Table group but without schema and catalog rows. The
            // group is added on the next line without checking whether it has children.
            if (!model.isMappedSuperclass) {
                tableGroup.addChild(SchemaEntityItem(project, model))
                tableGroup.addChild(CatalogEntityItem(project, model))
            }
            items.add(tableGroup)

            //batchSize
            if (HProjectUtils.isHibernateProject(project, entity.module())) {
                // Batch size is added as a top-level row, not inside a group, and only when the
                // entity's module is a Hibernate project.
                items.add(BatchSizeEntityItem(project, model))
            }

            // inheritance
            val inheritanceTypeEntityItem = InheritanceTypeEntityItem(project, model)
            val inheritanceGroup = PTableGroupImpl("Inheritance")
            inheritanceGroup.addChild(inheritanceTypeEntityItem)

            val closestPersistentParent: Entity? = EntityDesignHelper.getPersistentParent(model)
            val hierarchyRoot: Entity? = EntityDesignHelper.getHierarchyRoot(model)
            // The hierarchy root's inheritance type is used for the whole tree. The model's own
            // type is used only when no root is found.
            val inheritanceType: Entity.InheritanceType? =
                    if (hierarchyRoot != null) hierarchyRoot.inheritanceType else model.inheritanceType

            // Only the root itself may edit the inheritance type, compared by reference. With no
            // root, the model is compared against null, so the row is read-only.
            inheritanceTypeEntityItem.isEditable = model === hierarchyRoot
            // Discriminator column rows go on the top of a hierarchy: an entity with no persistent
            // parent whose type is SINGLE_TABLE or JOINED. They also go on one with no type that
            // has a persistent child and is not a mapped superclass. For example, a JOINED root
            // with no parent gets all four rows.
            if (closestPersistentParent == null
                    && (inheritanceType === Entity.InheritanceType.SINGLE_TABLE
                            || inheritanceType === Entity.InheritanceType.JOINED
                            || (inheritanceType == null
                            && EntityDesignHelper.existPersistentChild(model, project)
                            && !model.isMappedSuperclass))) {
                inheritanceGroup.addChild(DiscriminatorColNameEntityItem(project, model))
                inheritanceGroup.addChild(DiscriminatorTypeEntityItem(project, model))
                inheritanceGroup.addChild(DiscriminatorEntityItem(project, model))
                inheritanceGroup.addChild(DiscriminatorLengthEntityItem(project, model))
            }

            // A subclass with a persistent parent gets only the discriminator value row. Under
            // JOINED it also gets the primary key join column name and definition rows, because
            // its table joins the parent's table by key.
            if (closestPersistentParent != null) {
                inheritanceGroup.addChild(DiscriminatorEntityItem(project, model))

                if (inheritanceType === Entity.InheritanceType.JOINED) {
                    inheritanceGroup.addChild(PrimaryKeyJoinColNameEntityItem(project, model))
                    inheritanceGroup.addChild(PrimaryKeyJoinColDefinitionEntityItem(project, model))
                }
            }
            if (inheritanceGroup.children.isNotEmpty()) {
                items.add(inheritanceGroup)
            }

            //envers
            if (HProjectUtils.isHibernateEnversProject(project)) {
                // The Envers group holds only the audited row and appears only when the project
                // uses Hibernate Envers.
                val enversAuditGroup = PTableGroupImpl("Hibernate Envers")
                enversAuditGroup.addChild(AuditedEntityItem(project, model))
                items.add(enversAuditGroup)
            }

            //listeners
            val listenersGroup = EntityListenersGroupItem(project, model)
            // The listeners entry is a group item in its own right and is added for every
            // non-embeddable.
            items.add(listenersGroup)
        }

        // lombok
        if (LombokService.getInstance(project).isLombokProject && entity is PsiClassImpl) {
            val lombokGroup = PTableGroupImpl("Lombok")
            lombokGroup.addChild(LombokGetterEntityItem(project, model))
            lombokGroup.addChild(LombokSetterEntityItem(project, model))
            lombokGroup.addChild(LombokBuilderEntityItem(project, model))

            // The SuperBuilder row is offered only when that annotation is available for this
            // entity's PSI element.
            if (HProjectUtils.isLombokSuperBuilderAvailable(model.psiElement)) {
                lombokGroup.addChild(LombokSuperBuilderEntityItem(project, model))
            }

            lombokGroup.addChild(LombokAllArgsConstructorEntityItem(project, model))
            lombokGroup.addChild(LombokNoArgsConstructorEntityItem(project, model))
            lombokGroup.addChild(LombokToStringEntityItem(project, model))
            items.add(lombokGroup)
        }

        val jpabGroup = PTableGroupImpl(MainResourceBundle.message("plugin.name"))

        if (jpabGroup.children.isNotEmpty()) {
            items.add(jpabGroup)
        }
        return items
    }
}
