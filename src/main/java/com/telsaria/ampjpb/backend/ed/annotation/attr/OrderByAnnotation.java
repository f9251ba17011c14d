/*
 * Adds a JPA OrderBy annotation when an attribute passing the cardinality condition has non-empty
 * order-by text, and supplies its value parameter. The value is the trimmed text wrapped by
 * AnnotationHelper. Ordering by id ascending is left out of the parameters, so the annotation
 * appears bare.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.google.common.base.Strings;
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderByAnnotation extends AbstractDynamicAttributeAnnotation {

    public OrderByAnnotation() {
        super(JpaAttributeAnnotation.OrderBy);
    }

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        return AbstractCardinalityAnnotation.insertCondition(attribute) && !Strings.isNullOrEmpty(attribute.getOrderBy());
    }

    @Override
    public LinkedHashMap<String, String> getParams(@NotNull EntityAttribute attribute,
            com.intellij.openapi.module.Module module) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // An empty map is returned when the helper yields null, so the annotation is written
        // without a value.
        String orderByAnnotationValue = orderByAnnotationValue(attribute);
        if (orderByAnnotationValue != null) {
            params.put("value", orderByAnnotationValue);
        }

        return params;
    }

    // we really don't need to show something like @OrderBy(value="id ASC")
    @Nullable
    private String orderByAnnotationValue(EntityAttribute attribute) {
        // Trimming first makes "  id  " and "id" behave alike. The blank check then catches
        // whitespace-only text that isInsert let through.
        String orderByValue = StringUtils.trimToEmpty(attribute.getOrderBy());
        if (StringUtils.isBlank(orderByValue)) {
            return null;
        }
        // Splitting on runs of whitespace turns "id   ASC" into ["id", "ASC"], which is
        // suppressed. The comparison is case-sensitive, so "id asc" or "ID" is kept and wrapped.
        String[] params = orderByValue.split("\\s+");
        if (params.length == 2 && params[0].equals("id") && params[1].equals("ASC")
                || params.length == 1 && params[0].equals("id")) {
            return null;
        }

        return AnnotationHelper.wrap(orderByValue);
    }

    @Override
    public List<String> knownAttributes(EntityAttribute attribute) {
        return Arrays.asList(
                "value",
                "value"
        );
    }
}
