/*
 * Reacts to a change of the chosen type property by showing or hiding the time zone storage type
 * field on the attribute form. The Hibernate 6 check runs once, when the action is constructed, so
 * every later call reuses that result.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel

import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class TimeZoneStorageChangeAction(
    project: Project,
    module: Module?,
    private val props: JpaAttributeForm
) : PropertyAction {
    private val isHibernate6 = HProjectUtils.isHibernate6Project(project, module)

    /**
     * Shows the storage type field only for zoned time types in Hibernate 6 projects.
     */
    override fun fire(propertyId: String) {
        val selectedType = props.getPropertyValue(propertyId) as Datatype?
        if (isHibernate6 && selectedType is Datatypes.BasicDatatype && selectedType.isZonedTime) {
            props.setVisibleField("timeZoneStorageType", true)
        } else {
            // The value is cleared before the field is hidden, so a non-zoned or null type keeps
            // no leftover storage type.
            props.setPropertyValue("timeZoneStorageType", null)
            props.setVisibleField("timeZoneStorageType", false)
        }
    }
}
