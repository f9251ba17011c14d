/*
 * Keeps the timeZoneColumn property in step with the time zone storage type and the column name
 * whenever fire is called. The Hibernate 6 check runs once at construction, so fire only reads and
 * writes the form.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class TimeZoneColumnChangeAction(
    project: Project, module: Module?, private val props: JpaAttributeForm
) : PropertyAction {
    private val isHibernate6 = HProjectUtils.isHibernate6Project(project, module)

    override fun fire(propertyId: String) {
        val timeZoneStorageType = props.getPropertyValue("timeZoneStorageType") as EntityAttribute.TimeZoneStorageType?
        if (isHibernate6 && timeZoneStorageType == EntityAttribute.TimeZoneStorageType.COLUMN) {
            val column = props.getPropertyValue("column") as String?
            if (column != null && column.isNotEmpty()) {
                props.setPropertyValue("timeZoneColumn", column + "_tz")
            } else {
                props.setPropertyValue("timeZoneColumn", null)
            }
            props.setVisibleField("timeZoneColumn", true)
        } else {
            props.setPropertyValue("timeZoneColumn", null)
            props.setVisibleField("timeZoneColumn", false)
        }
    }
}
