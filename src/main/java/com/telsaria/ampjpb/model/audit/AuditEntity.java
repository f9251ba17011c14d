/*
 * Presents an audited entity's Envers audit table as an Entity of its own by wrapping the
 * EntityPsi and forwarding most queries to it. Table, catalog and schema combine the wrapped
 * entity's values with its AuditTable annotation and the project's Envers settings. getParent
 * wraps an audited parent too, and that choice feeds getAttributes, which adds the revision-type
 * attribute only when no audited parent exists. Features an audit table does not carry, such as
 * Lombok flags, indexes, named queries, generators, listeners and methods, are reported as absent.
 */
package com.telsaria.ampjpb.model.audit;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel;
import com.telsaria.ampjpb.model.AttributeOverride;
import com.telsaria.ampjpb.model.AuditTable;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.model.EntityListener;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.model.GenericGenerator;
import com.telsaria.ampjpb.model.Index;
import com.telsaria.ampjpb.model.Method;
import com.telsaria.ampjpb.model.NamedQuery;
import com.telsaria.ampjpb.model.SequenceGenerator;
import com.telsaria.ampjpb.service.EnversService;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The Envers audit table of an audited entity, seen as an entity: the audited attributes (except
 * the not audited ones) plus the revision and revision type columns, in a table named from the
 * entity's table with the configured prefix and suffix (or as its AuditTable annotation says).
 */
public class AuditEntity extends Entity {
    /**
     * Never reassigned; every forwarding override reads through it.
     */
    private final EntityPsi auditedEntity;

    public AuditEntity(@NotNull EntityPsi auditedEntity) {
        this.auditedEntity = auditedEntity;
    }

    /** The audit entity of an audited entity, or null when the entity is not audited. */
    @Nullable
    public static AuditEntity getInstance(@NotNull EntityPsi entity) {
        return entity.isAudited() ? new AuditEntity(entity) : null;
    }

    @NotNull
    public EntityPsi getAuditedEntity() {
        return auditedEntity;
    }

    private EnversProperties enversProperties() {
        // Fetched from the project's EnversService on every call rather than kept in a field.
        return EnversService.Companion.getInstance(auditedEntity.getPsiClass().getProject()).getActualEnversProperties();
    }

    /** Whether the audited entity's parent is audited too: then the parent's audit table holds the revision type. */
    private boolean hasAuditedParent() {
        return getParent() instanceof AuditEntity;
    }

    @Override
    public Module getModule() {
        return auditedEntity.getModule();
    }

    @Override
    public boolean isPersistentEntity() {
        return true;
    }

    @Override
    public boolean isMappedSuperclass() {
        return auditedEntity.isMappedSuperclass();
    }

    @Override
    public boolean isImmutable() {
        // The audit table is reported mutable and not a view, whatever the audited entity
        // declares.
        return false;
    }

    @Override
    public boolean isDbView() {
        return false;
    }

    /**
     * Every Lombok flag is false, whatever annotations the audited class carries.
     */
    @Override
    public boolean isLombokGetter() {
        return false;
    }

    @Override
    public boolean isLombokSetter() {
        return false;
    }

    @Override
    public boolean isLombokAllArgsConstructor() {
        return false;
    }

    @Override
    public boolean isLombokNoArgsConstructor() {
        return false;
    }

    @Override
    public boolean isLombokBuilder() {
        return false;
    }

    @Override
    public boolean isLombokSuperBuilder() {
        return false;
    }

    @Override
    public boolean isLombokToString() {
        return false;
    }

    @Override
    public boolean isLombokOnlyExplicitlyIncluded() {
        return false;
    }

    @Override
    public boolean isLombokData() {
        return false;
    }

    @Override
    public boolean isLombokEqualsAndHashCode() {
        return false;
    }

    @Override
    public boolean isLombokRequiredArgsConstructor() {
        return false;
    }

    @Override
    public InheritanceType getInheritanceType() {
        return auditedEntity.getInheritanceType();
    }

    @Override
    public String getDiscriminatorColumnName() {
        return auditedEntity.getDiscriminatorColumnName();
    }

    @Override
    public DiscriminatorType getDiscriminatorType() {
        return auditedEntity.getDiscriminatorType();
    }

    @Override
    public LinkedHashSet<AttributeOverride> getAttributeOverrides() {
        return auditedEntity.getAttributeOverrides();
    }

    @Override
    public String getPrimaryKeyJoinColumnName() {
        return auditedEntity.getPrimaryKeyJoinColumnName();
    }

    @Override
    public List<String> getPrimaryKeyJoinColumnNames() {
        return auditedEntity.getPrimaryKeyJoinColumnNames();
    }

    @Override
    public String getPrimaryKeyReferencedColumnName() {
        return auditedEntity.getPrimaryKeyReferencedColumnName();
    }

    @Override
    public String getPrimaryKeyColumnDefinition() {
        return auditedEntity.getPrimaryKeyColumnDefinition();
    }

    /** Audit tables get no indexes or unique constraints of the audited table. */
    @Override
    public List<Index> getIndexes() {
        return Collections.emptyList();
    }

    @Override
    public List<NamedQuery> getNamedQueries() {
        return Collections.emptyList();
    }

    @Override
    public List<HibernateCustomTypeModel> getHibernateTypes() {
        return auditedEntity.getHibernateTypes();
    }

    @Override
    public List<Index> getUniqueConstraints() {
        return Collections.emptyList();
    }

    @Override
    public boolean isEmbeddable() {
        return auditedEntity.isEmbeddable();
    }

    @Override
    public List<Method> getMethods() {
        // A new list on each call, so a caller adding to it changes nothing here.
        return new ArrayList<>();
    }

    @Override
    public String getParentFqn() {
        return auditedEntity.getParentFqn();
    }

    @Override
    public Entity getParent() {
        // The parent is wrapped when it is audited itself, else returned as is, and null when
        // there is none; hasAuditedParent relies on this choice.
        EntityPsi parent = auditedEntity.getParent();
        if (parent == null) {
            return null;
        }
        AuditEntity auditedParent = getInstance(parent);
        return auditedParent != null ? auditedParent : parent;
    }

    @Override
    public String getName() {
        // The fixed "_AUD" suffix is independent of the table prefix and suffix from the Envers
        // settings: Customer gives Customer_AUD.
        return auditedEntity.getName() + "_AUD";
    }

    @Override
    public String getPackageName() {
        return auditedEntity.getPackageName();
    }

    @Override
    public String getClassName() {
        return auditedEntity.getClassName();
    }

    @Override
    public String getFqn() {
        // Fqn, class name and PSI class all forward, so only the name and table tell the wrapper
        // from the audited entity.
        return auditedEntity.getFqn();
    }

    @Override
    public String getLabel() {
        return auditedEntity.getLabel();
    }

    @Override
    public PsiClass getPsiClass() {
        return auditedEntity.getPsiClass();
    }

    @Override
    public PsiElement getPsiElement() {
        return auditedEntity.getPsiElement();
    }

    @Override
    public boolean isExpired() {
        return auditedEntity.isExpired();
    }

    @Override
    public boolean isValid() {
        return auditedEntity.isValid();
    }

    /** The AuditTable annotation's name, else prefix + table + suffix of the Envers settings. */
    @Override
    public String getTable() {
        AuditTable auditTable = auditedEntity.getAuditTable();
        // An annotation with an empty value counts as absent; with prefix "A_" and suffix "_H",
        // table customer gives A_customer_H.
        if (auditTable != null && !auditTable.getValue().isEmpty()) {
            return auditTable.getValue();
        }
        EnversProperties properties = enversProperties();
        return properties.getAuditTablePrefix() + auditedEntity.getTable() + properties.getAuditTableSuffix();
    }

    @Override
    public String getDiscriminator() {
        return auditedEntity.getDiscriminator();
    }

    @Override
    public String getDiscriminatorLength() {
        return auditedEntity.getDiscriminatorLength();
    }

    @Override
    public boolean isAbstractClass() {
        return auditedEntity.isAbstractClass();
    }

    /** The audited attributes, then the revision column (part of the id) and, on a root, the revision type. */
    @Override
    public List<EntityAttribute> getAttributes() {
        List<EntityAttribute> result = new ArrayList<>();
        PsiClass auditedPsiClass = auditedEntity.getPsiClass();
        for (EntityAttribute attribute : auditedEntity.getAttributes()) {
            // Only EntityAttributePsi attributes are wrapped; any other attribute is left out.
            // Each wrapper gets the audited class as its owner.
            if (attribute instanceof EntityAttributePsi attributePsi && !attribute.isHibernateEnversNotAudited()) {
                AuditEntityAttribute audited = AuditEntityAttribute.Companion.getInstance(attributePsi);
                audited.setOwnerEntityClass(auditedPsiClass);
                result.add(audited);
            }
        }
        // Every audit entity gets the revision column; a root audited Animal also gets the
        // revision type, while an audited subclass Dog gets only the revision column.
        result.add(new RevAttribute(auditedEntity.getPsiClass().getProject()));
        if (!hasAuditedParent()) {
            result.add(new RevTypeAttribute(auditedEntity.getPsiClass().getProject(), false));
        }
        return result;
    }

    @Override
    public boolean isExtends(Entity parentEntity) {
        // An audit entity argument is unwrapped first, so Dog_AUD extends Animal_AUD exactly when
        // Dog extends Animal.
        Entity target = parentEntity instanceof AuditEntity audit ? audit.getAuditedEntity() : parentEntity;
        return auditedEntity.isExtends(target);
    }

    @Override
    public String getCatalog() {
        // The Envers default catalog beats the audited entity's; the AuditTable annotation is not
        // consulted here.
        String catalog = enversProperties().getDefaultCatalog();
        return catalog != null ? catalog : auditedEntity.getCatalog();
    }

    /** The AuditTable annotation's schema, else the Envers default schema, else the audited entity's. */
    @Override
    public String getSchema() {
        AuditTable auditTable = auditedEntity.getAuditTable();
        // A null or empty annotation schema falls through to the later choices.
        if (auditTable != null && auditTable.getSchema() != null && !auditTable.getSchema().isEmpty()) {
            return auditTable.getSchema();
        }
        String schema = enversProperties().getDefaultSchema();
        return schema != null ? schema : auditedEntity.getSchema();
    }

    @Override
    public String getComment() {
        return null;
    }

    @Override
    public SequenceGenerator getSequenceGenerator() {
        return null;
    }

    @Override
    public GenericGenerator getGenericGenerator() {
        return null;
    }

    @Override
    public boolean isAudited() {
        // Reports itself not audited and without an audit table, so callers treat it as a plain
        // table.
        return false;
    }

    @Override
    public AuditTable getAuditTable() {
        return null;
    }

    @Override
    public List<EntityListener> getEntityListeners() {
        return Collections.emptyList();
    }

    @Override
    public Integer getBatchSize() {
        return null;
    }
}
