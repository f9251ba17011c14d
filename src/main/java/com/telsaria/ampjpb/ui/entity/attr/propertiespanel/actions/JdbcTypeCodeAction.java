/*
 * Shows the jdbcTypeCode field only when the mapping type is ENUM or DATATYPE and HProjectUtils
 * reports a Hibernate 6 project for this project and module; in every other case it hides the
 * field. The propertyId is ignored, so any property change can trigger a refresh.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.model.EntityAttribute.MappingType;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public class JdbcTypeCodeAction implements PropertyAction {
    private final Project project;
    private final Module module;
    private final JpaAttributeForm props;

    public JdbcTypeCodeAction(Project project, Module module, JpaAttributeForm props) {
        this.project = project;
        this.module = module;
        this.props = props;
    }

    @Override
    public void fire(String propertyId) {
        // Enum constants are compared by reference. A null mapping hides the field, and the
        // Hibernate check runs only when the mapping qualifies.
        Object mappingValue = props.getPropertyValue("mappingType");
        // The field is visible only for enum or datatype mappings in a Hibernate 6 project
        props.setVisibleField("jdbcTypeCode",
                (mappingValue == MappingType.ENUM || mappingValue == MappingType.DATATYPE) &&
                        HProjectUtils.isHibernate6Project(project, module));
    }
}
