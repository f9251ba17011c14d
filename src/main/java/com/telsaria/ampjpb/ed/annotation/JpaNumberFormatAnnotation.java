/*
 * Decides when and how Spring's @NumberFormat is put on a generated entity attribute. isInsert
 * decides whether the annotation applies, getParams builds its arguments in pattern-then-style
 * order, and knownAttributes lists the two argument names getParams can produce.
 */
package com.telsaria.ampjpb.ed.annotation;

import com.google.common.collect.Sets;
import com.telsaria.ampjpb.backend.ed.annotation.Annotation;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class JpaNumberFormatAnnotation extends Annotation {

    public static final String NAME = "NumberFormat";

    /**
     * Only these five types qualify; an attribute of any other type never gets the annotation,
     * whatever format it carries.
     */
    public static final Set<Datatype> NUMERIC_DATATYPES = Sets.newHashSet(
        Datatypes.BasicDatatype.BigDecimal,
        Datatypes.BasicDatatype.Double,
        Datatypes.BasicDatatype.Integer,
        Datatypes.BasicDatatype.Long,
        Datatypes.BasicDatatype.PDouble
    );

    @Override
    public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity) {
        // Needs a numeric type plus either a non-blank pattern or any non-null style; a DEFAULT
        // style with a blank pattern still passes, and getParams then returns an empty map, giving
        // an annotation with no arguments.
        return NUMERIC_DATATYPES.contains(attribute.getType()) &&
            (StringUtils.isNotBlank(attribute.getNumberFormat()) ||
                attribute.getNumberFormatStyle() != null);
    }

    @Override
    @NotNull
    public LinkedHashMap<String, String> getParams(@NotNull EntityAttribute attribute, com.intellij.openapi.module.Module module) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The pattern is wrapped in double quotes so it is written as a Java string literal, e.g.
        // #,##0.00 becomes "#,##0.00".
        if (StringUtils.isNotBlank(attribute.getNumberFormat()))
            params.put("pattern", '"' + attribute.getNumberFormat() + '"');
        EntityAttribute.NumberFormatStyle numberFormatStyle = attribute.getNumberFormatStyle();
        // DEFAULT is left out; any other style is written as a fully qualified enum constant built
        // from the style's toString.
        if (numberFormatStyle != null && numberFormatStyle != EntityAttribute.NumberFormatStyle.DEFAULT)
            params.put("style", "org.springframework.format.annotation.NumberFormat.Style." + numberFormatStyle);

        return params;
    }

    @Override
    public List<String> knownAttributes(EntityAttribute attribute) {
        return Arrays.asList("pattern", "style");
    }

    @Override
    public String getFqn(Project project, com.intellij.openapi.module.Module module) {
        return "org.springframework.format.annotation.NumberFormat";
    }

    @Override
    public String getName() {
        return NAME;
    }
}
