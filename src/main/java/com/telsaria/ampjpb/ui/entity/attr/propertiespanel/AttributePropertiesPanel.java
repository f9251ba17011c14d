/*
 * Abstract base for attribute property panels that keeps the project and builds column-name
 * overrides for an attribute whose type is an entity. The public overload starts the recursion
 * with empty prefixes. The private one walks the type's attributes and descends into embedded
 * ones, extending a dotted attribute path and an underscore-joined column prefix. For each
 * persistent leaf it asks the project's EntityDesignHelper for the final column name. Join-column
 * generation is delegated to EntityUtil.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel;

import com.google.common.base.Strings;
import com.telsaria.ampintellij.ui.StudioMigPanel;
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AttributePropertiesPanel extends StudioMigPanel implements Disposable {
    protected static final Logger log = Logger.getInstance(JpaAttributePropertiesPanel.class);

    public final Project project;

    public AttributePropertiesPanel(@NotNull LC layoutConstraints, Project project) {
        super(layoutConstraints);
        this.project = project;
    }

    public Map<String, String> generateAttributeOverrides(EntityAttribute attribute) {
        return generateAttributeOverrides(attribute, "", "");
    }

    private Map<String, String> generateAttributeOverrides(EntityAttribute attribute,
                                                           @Nullable String attrNamePrefix,
                                                           @Nullable String columnPrefix) {
        // Attributes without a name, or whose type is not an Entity, produce an empty map, which
        // also ends the recursion.
        if (attribute.getType() == null || Strings.isNullOrEmpty(attribute.getName())
                || !(attribute.getType() instanceof Entity)) {
            return Collections.emptyMap();
        }
        Map<String, String> overrides = new LinkedHashMap<>();
        Entity attrType = ((Entity) attribute.getType());
        // Column prefixes chain with underscores. At the top level the prefix is just the
        // underscore form of the attribute name. A nested attribute named N under prefix P gives
        // P, an underscore, then the underscore form of N.
        columnPrefix = StringUtil.isEmptyOrSpaces(columnPrefix) ?
                HProjectUtils.toUnderscore(attribute.getName())
                : columnPrefix + "_" + HProjectUtils.toUnderscore(attribute.getName());
        for (EntityAttribute attr : attrType.getAttributes()) {
            // Map keys are dotted paths: an attribute lat inside the embedded attribute geo is
            // keyed geo.lat. The LinkedHashMap keeps the attributes' order, and a repeated key
            // keeps the last value put.
            String attrName = StringUtil.isEmptyOrSpaces(attrNamePrefix) ? attr.getName()
                    : attrNamePrefix + "." + attr.getName();
            if (attr.isEmbedded()) {
                // Skips an embedded attribute equal to the one being expanded, so a type that
                // directly embeds that same attribute does not recurse into it again.
                if (!attr.equals(attribute)) {
                    overrides.putAll(generateAttributeOverrides(attr, attrName, columnPrefix));
                }
            } else if (attr.isPersistent()) {
                // The model copies the outer attribute but is renamed to the prefixed column
                // before the helper derives the column name; for example, prefix addr and column
                // city give addr_city.
                EntityAttributeModel model = new EntityAttributeModel(attribute);
                model.setName(columnPrefix + "_" + attr.getColumn());
                overrides.put(attrName,
                        EntityDesignHelper.getInstance(project).generateAttributeColumnName(model));
            }
        }
        return overrides;
    }

    public abstract boolean isInitCompleted();

    public LinkedHashMap<String, String> generateJoinColumns(EntityAttribute attr, Entity attrType) {
        return EntityUtil.generateJoinColumns(attr, attrType);
    }

}
