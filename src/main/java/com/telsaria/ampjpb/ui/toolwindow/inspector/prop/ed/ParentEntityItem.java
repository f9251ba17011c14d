/*
 * Inspector row for choosing an entity's parent class. getOptions builds the list of candidate
 * superclasses as fully qualified names. The cell renderer shows each as a simple name followed by
 * its package in gray. A chosen name is resolved to a class and written to the EntityModel through
 * EntityItem's commit path. Setting a parent also adjusts the table name and inheritance type to
 * fit the parent's hierarchy root.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed;

import com.telsaria.ampintellij.notifydialog.HNotificationManager;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem;
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.util.EntityUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.util.ClassUtil;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;

import java.util.Collection;
import java.util.LinkedHashSet;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ParentEntityItem extends EntityItem<String> implements OptionsTableItem<String> {

    /**
     * Project search service used to resolve a typed or picked name back to a PsiClass.
     */
    private final EntitySearch entitySearch;

    public ParentEntityItem(Project project, EntityPsi model) {
        super(project, model);

        this.entitySearch = EntitySearch.getInstance(project);
    }

    @Override
    public @NotNull String getName() {
        return EntityResourceBundle.message("EntityPropertiesPanel.parent");
    }

    @Override
    public @Nullable String getValue_() {
        return model.getParentFqn();
    }

    /**
     * The table name starts as the class's existing table, or is generated from the class name
     * when it has none. An empty value clears the parent and keeps that table name.
     */
    @Override
    protected void setValueAndCommitToPsi(@NotNull EntityModel entityModel, @Nullable String value) {
        String table = EntityUtil.getTable(model.getPsiClass(), false);
        if (table == null) {
            table = EntityDesignHelper.getInstance(project).generateTableName(model.getClassName());
        }
        if (StringUtil.isEmpty(value)) {
            entityModel.setParent(null);
        } else {
            PsiClass foundClass = entitySearch.findByQualifiedName(value);
            // An unresolved name shows a notification and returns before setParent and setTable,
            // so neither is changed by this call.
            if (foundClass == null) {
                HNotificationManager.getInstance(project).showNotification(
                        "Class '" + value + "' not found or it not entity");
                return;
            }
            EntityPsi entityPsi = EntityPsi.getInstance(foundClass);
            Entity hierarchyRoot = EntityDesignHelper.getHierarchyRoot(entityPsi);
            // Applies only when the root is a real entity rather than a mapped superclass. The
            // child then drops its own inheritance type. Under SINGLE_TABLE, or with no strategy
            // declared, it also drops its table name, because it shares the root's single table.
            if (hierarchyRoot != null && !hierarchyRoot.isMappedSuperclass()) {
                if (hierarchyRoot.getInheritanceType() == Entity.InheritanceType.SINGLE_TABLE
                        || hierarchyRoot.getInheritanceType() == null)
                    table = null;
                entityModel.setInheritanceType(null);
            }
            entityModel.setParent(entityPsi);
        }
        entityModel.setTable(table);
    }

    /**
     * The leading null offers a "no parent" choice at the top. Project entities are added before
     * base entities, and the LinkedHashSet keeps that order while skipping names found in both
     * lists.
     */
    @Override
    public LinkedHashSet<String> getOptions() {
        EntitySearch entitySearch = EntitySearch.getInstance(project);
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(null);
        fillEntityMap(entitySearch.getProjectEntities(), result);
        fillEntityMap(entitySearch.getBaseEntities(), result);
        return result;
    }

    /**
     * Excludes the class itself and its subclasses, which would make an inheritance cycle. A
     * non-embeddable class may pick any non-embeddable entity. An embeddable class may pick only
     * classes that are both mapped superclass and embeddable. Each batch is sorted by simple name,
     * and null names are dropped.
     */
    private void fillEntityMap(Collection<PsiClass> entities, LinkedHashSet<String> result) {
        StreamEx.of(entities)
                .filter(psiClass -> !psiClass.isInheritor(model.getPsiClass(), true) && !psiClass.equals(model.getPsiClass()))
                .map(EntityPsi::getInstance)
                .filter(it -> (!model.isEmbeddable() && !it.isEmbeddable()) ||
                        (model.isEmbeddable() && it.isMappedSuperclass() && it.isEmbeddable())
                )
                .map(EntityPsi::getFqn)
                .nonNull()
                .sortedBy(ClassUtil::extractClassName)
                .forEach(result::add);
    }

    @Override
    public boolean isCustomizeProcessTableRender() {
        return true;
    }

    /**
     * For example, "a.b.Order" renders as "Order" followed by " a.b" in gray.
     */
    @Override
    public void customizeCellRenderer(@NotNull SimpleColoredComponent coloredComponent, @NotNull String value) {
        coloredComponent.append(ClassUtil.extractClassName(value), SimpleTextAttributes.REGULAR_ATTRIBUTES);
        coloredComponent.append(" " + ClassUtil.extractPackageName(value), SimpleTextAttributes.GRAY_ATTRIBUTES);
    }
}
