/*
 * Project-level service that finds the attribute on the other side of an entity relationship, asks
 * the user whether to delete it, and if so removes it and writes the changed entity back to its
 * PSI class. getRelatedAttribute resolves the attribute's type to an entity and scans that entity
 * for an attribute pointing back. Both the existence check and the dialog build on that lookup.
 * After a deletion, an optional callback runs at once, and a notification is queued to show later
 * on the application thread.
 */
package com.telsaria.ampjpb.ui;

import com.telsaria.ampintellij.notifydialog.HNotificationManager;
import com.telsaria.ampjpb.backend.ed.EntityWriter;
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiClass;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class RelatedAttributeRemover {

    private final Project project;
    private final EntitySearch entitySearch;

    public RelatedAttributeRemover(Project project) {
        this.project = project;
        this.entitySearch = EntitySearch.getInstance(project);
    }

    public static RelatedAttributeRemover getInstance(Project project) {
        return project.getService(RelatedAttributeRemover.class);
    }

    public boolean isRelatedAttributeExists(Entity entity, EntityAttribute attribute) {
        return getRelatedAttribute(entity, attribute) != null;
    }

    /**
     * Nothing is shown when no counterpart exists. Zero is the index of the Yes button, so any
     * other answer or closing the dialog deletes nothing.
     */
    public void showDeleteRelatedAttributeDialog(Entity entity, EntityAttribute attribute, @Nullable Command onDeleteCommand) {
        Pair<Entity, EntityAttribute> relatedAttributePair = getRelatedAttribute(entity, attribute);
        if (relatedAttributePair == null) {
            return;
        }
        Entity relatedEntity = relatedAttributePair.first;
        EntityAttribute relatedAttribute = relatedAttributePair.second;

        String relatedAttrName = relatedAttribute.getName();
        if (0 == Messages.showYesNoDialog(
                project,
                EntityResourceBundle.message("RelatedAttributeRemover.dialogMessage", relatedEntity.getClassName(), relatedAttrName),
                EntityResourceBundle.message("RelatedAttributeRemover.dialogTitle"),
                Messages.getQuestionIcon()
        )) {
            // The deletion is done before the callback, so the callback sees the related entity
            // already rewritten.
            deleteRelatedAttribute(relatedEntity, relatedAttribute);
            if (onDeleteCommand != null) {
                onDeleteCommand.execute();
            }
            // invokeLater defers the notification until the current event and write have finished.
            ApplicationManager.getApplication().invokeLater(() -> HNotificationManager.getInstance(project).showNotification(
                    EntityResourceBundle.message("RelatedAttributeRemover.attributeDeleted", relatedEntity.getClassName(), relatedAttrName)
            ));
        }
    }

    public void showDeleteRelatedAttributeDialog(Entity entity, EntityAttribute attribute) {
        showDeleteRelatedAttributeDialog(entity, attribute, null);
    }

    @Nullable
    public Pair<Entity, EntityAttribute> getRelatedAttribute(Entity entity, EntityAttribute attribute) {
        EntityAttribute.Cardinality cardinality = attribute.getCardinality();
        Datatype type = attribute.getType();
        if (type != null) {
            Entity relatedEntity = EntitySearch.getInstance(project).findEntityByQualifiedName(type.getFqn());
            if (relatedEntity == null)
                return null;
            for (EntityAttribute relatedAttribute : relatedEntity.getAttributes()) {
                Datatype relatedAttributeType = relatedAttribute.getType();
                if (relatedAttributeType != null && relatedAttributeType.getFqn().equals(entity.getFqn())) {
                    if ((cardinality == EntityAttribute.Cardinality.ONE_TO_ONE || cardinality == EntityAttribute.Cardinality.MANY_TO_MANY) && relatedAttribute.getCardinality() == cardinality) {
                        return new Pair<>(relatedEntity, relatedAttribute);
                    } else if (cardinality == EntityAttribute.Cardinality.ONE_TO_MANY && relatedAttribute.getName().equals(attribute.getMappedBy())) {
                        return new Pair<>(relatedEntity, relatedAttribute);
                    } else if (cardinality == EntityAttribute.Cardinality.MANY_TO_ONE && attribute.getName().equals(relatedAttribute.getMappedBy())) {
                        return new Pair<>(relatedEntity, relatedAttribute);
                    }
                }
            }
        }
        return null;
    }

    private void deleteRelatedAttribute(Entity entity, EntityAttribute attribute) {
        // A model entity is edited in place; removal relies on the attribute instance or its
        // equals.
        if (entity instanceof EntityModel) {
            entity.getAttributes().remove(attribute);
            PsiClass entityPsiClass = entitySearch.findEntityPsiClass(entity);
            EntityWriter.getInstance(entityPsiClass).commitEntityToPsi(entity, entityPsiClass);
        } else if (entity instanceof EntityPsi) {
            // A PSI-backed entity is edited through its model, matching by name because the given
            // attribute may be a different object; every attribute with that name is removed, and
            // nothing is written if none matched.
            EntityModel model = entity.getModel();
            PsiClass entityPsiClass = ((EntityPsi) entity).getPsiClass();
            boolean toRemove = model.getAttributes().removeIf(it -> Objects.equals(it.getName(), attribute.getName()));
            if (toRemove) {
                EntityWriter.getInstance(entityPsiClass).commitEntityToPsi(model, entityPsiClass);
            }
        }
    }

    /**
     * Callback run after a confirmed deletion, on the same thread as the dialog.
     */
    public interface Command {
        void execute();
    }
}
