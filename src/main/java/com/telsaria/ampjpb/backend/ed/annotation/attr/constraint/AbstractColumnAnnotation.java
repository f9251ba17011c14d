/*
 * Decides whether column-level annotations apply to an attribute: only for attributes that are
 * neither embedded nor transient, on an entity not flagged for metadata registration.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr.constraint;

import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;

public abstract class AbstractColumnAnnotation {
    public static boolean insertCondition(EntityAttribute attribute, Entity entity) {
        // All three checks must pass, so any one flag being set gives false.
        return !attribute.isEmbedded() &&
                !attribute.isTransient() &&
                !entity.isRegisterInMetaData();
    }
}
