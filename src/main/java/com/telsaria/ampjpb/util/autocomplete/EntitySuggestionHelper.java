/*
 * Resolves dotted attribute paths against a PojoBean for autocompletion. getTraversedFields picks
 * the path segments to step through, and getTargetEntity follows them from entity-typed attribute
 * to entity. findAttributeByPath then looks up the last segment on the entity reached.
 */
package com.telsaria.ampjpb.util.autocomplete;

import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.pojo.EntityPojoBean;
import com.telsaria.ampjpb.pojo.PojoBean;
import com.telsaria.ampjpb.pojo.PsiClassPojoBean;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntitySuggestionHelper {

    /**
     * For "address.city" the parts are [address, city]: address is traversed and city is looked up
     * on its entity. The result is null if any step fails.
     */
    @Nullable
    public static EntityAttribute findAttributeByPath(@NotNull PojoBean entity, @NotNull String attributePath) {
        String[] parts = attributePath.split("\\.");
        if (StringUtil.contains(attributePath, ".")) {
            String[] traversedFields = getTraversedFields(attributePath, parts);
            PojoBean attrOwnerEntity = getTargetEntity(entity, traversedFields);
            return attrOwnerEntity == null ? null : attrOwnerEntity.getAttribute(parts[parts.length - 1]);
        } else {
            return entity.getAttribute(parts[parts.length - 1]);
        }
    }

    /**
     * A trailing dot means every part is traversed: "address." gives [address], "address.ci" also
     * gives [address], and "name" gives none.
     */
    public static String[] getTraversedFields(String attrPath, String[] parts) {

        if (parts.length == 1 && !attrPath.endsWith(".")) {
            return new String[0];
        }

        return attrPath.endsWith(".") ? parts : Arrays.copyOf(parts, parts.length - 1);
    }

    @Nullable
    public static PojoBean getTargetEntity(PojoBean owner, String[] traversedFields) {

        if (traversedFields.length == 0) {
            return owner;
        }

        PojoBean curEntity = owner;

        for (int i = 0; i < traversedFields.length; i++) {
            String traversedField = traversedFields[i];
            EntityAttribute attribute = curEntity == null ? null : curEntity.getAttribute(traversedField);
            if (attribute == null || !(attribute.getType() instanceof Entity)) {
                return null;
            }
            Entity attributeType = (Entity) attribute.getType();
            // Entity models backed by a PSI class reuse their own bean; any other Entity is
            // wrapped in a new EntityPojoBean. A null bean makes the next step return null.
            curEntity = attributeType instanceof PsiClassPojoBean.PojoEntityModel ? ((PsiClassPojoBean.PojoEntityModel) attributeType).getPojoBean() : new EntityPojoBean(attributeType);

            if (i == traversedFields.length - 1) {
                return curEntity;
            }
        }

        return null;
    }

}
