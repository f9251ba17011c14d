/*
 * Adds the JPA Version annotation to exactly those attributes flagged as version, with no entity
 * or cardinality check.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;

import org.jetbrains.annotations.NotNull;

public class VersionAnnotation extends AbstractDynamicAttributeAnnotation {

    public VersionAnnotation() {
        super(JpaAttributeAnnotation.Version);
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        return attribute.isVersion();
    }
}
