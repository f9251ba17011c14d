/*
 * Builds the annotation model for relationship attributes, meaning those that have a cardinality.
 * The fetch type is emitted only when it differs from the default for that cardinality. mappedBy
 * is emitted only when it is non-empty, and cascade is emitted as an array. Subclasses supply
 * getCardinality, and AbstractToOneAnnotation extends generateModel with further parameters. The
 * static helpers let other code test eligibility and list the fully qualified names of every
 * cardinality without an instance.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr;

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel;
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder;
import com.telsaria.ampintellij.backend.ed.annotation.ArrayParameter;
import com.telsaria.ampintellij.backend.ed.annotation.ReferenceParameter;
import com.telsaria.ampintellij.backend.ed.annotation.StringParameter;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractCardinalityAnnotation extends AbstractDynamicAttributeAnnotation {
    public AbstractCardinalityAnnotation(@NotNull JpaAttributeAnnotation descriptor) {
        super(descriptor);
    }

    /**
     * An attribute qualifies only when it has a cardinality and is not transient.
     */
    public static boolean insertCondition(EntityAttribute attribute) {
        return attribute.getCardinality() != null && !attribute.isTransient();
    }

    @Override
    public AnnotationModel generateModel(EntityAttribute attr, Entity entity, Project project) {
        Module module = entity.getModule();
        // The annotation's qualified name is resolved for this project and module. Every parameter
        // below is added to this one builder.
        AnnotationModelBuilder builder = new AnnotationModelBuilder(getFqn(project,module));
        EntityAttribute.Cardinality cardinality = attr.getCardinality();

        EntityAttribute.FetchType fetchType = attr.getFetchType();
        // When the fetch type is null, or equals FetchType.getDefault for the attribute's
        // cardinality, no fetch parameter is written, so the output keeps the default implicit.
        if(fetchType != null &&
                fetchType != EntityAttribute.FetchType.getDefault(cardinality)) {
            builder.add("fetch", new ReferenceParameter(JpaEnum.FetchType.getEnumEntryFqn(project,module,fetchType.name())));
        }

        if(StringUtil.isNotEmpty(attr.getMappedBy())){
            builder.add("mappedBy", new StringParameter(attr.getMappedBy()));
        }

        // Duplicates are removed first, so a list like PERSIST, PERSIST, MERGE counts as two
        // distinct entries in the size check below.
        List<EntityAttribute.CascadeType> attrCascadeTypes = attr.getCascadeTypes().stream().distinct().collect(Collectors.toList());
        if(!attrCascadeTypes.isEmpty()){
            // Collapses to the single-element array {ALL} when ALL is explicitly present or there
            // are more than four distinct types. For example, five distinct types yield cascade =
            // {ALL}.
            if(attrCascadeTypes.size() > 4 || attrCascadeTypes.contains(EntityAttribute.CascadeType.ALL)){
                ReferenceParameter parameter = new ReferenceParameter(JpaEnum.CascadeType.getEnumEntryFqn(project, module, EntityAttribute.CascadeType.ALL.name()));
                builder.add("cascade", new ArrayParameter(Collections.singletonList(parameter)));
            } else {
                // Otherwise each distinct type becomes an enum reference, kept in the attribute's
                // original order.
                List<ReferenceParameter> cascadeTypes = StreamEx.of(attrCascadeTypes)
                        .map(type -> new ReferenceParameter(JpaEnum.CascadeType.getEnumEntryFqn(project, module, type.name()))).toList();

                builder.add("cascade", new ArrayParameter(cascadeTypes));
            }
        }

        return builder.build();
    }

    @Override
    public List<String> knownAttributes(EntityAttribute attribute) {
        // Includes optional and targetEntity, which only AbstractToOneAnnotation writes. They are
        // listed here so that every cardinality annotation claims the same set.
        return Arrays.asList("fetch", "mappedBy", "optional", "orphanRemoval", "cascade", "targetEntity");
    }

    protected abstract EntityAttribute.Cardinality getCardinality();

    /**
     * Maps every Cardinality value to its qualified name, in enum declaration order.
     */
    public static List<String> getCardinalityFqns(Project project, Module module) {
        return StreamEx.of(EntityAttribute.Cardinality.values())
                .map(it -> it.getFqn(project, module))
                .toList();
    }
}
