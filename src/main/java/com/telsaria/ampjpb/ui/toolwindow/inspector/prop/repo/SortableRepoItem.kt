/*
 * A checkbox property for whether a repository method takes a Spring Data Sort parameter. Turning
 * it on for a method that is already pageable shows a warning and changes nothing. Every other
 * change goes through the base class.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem

class SortableRepoItem(method: RepositoryMethodPsi) : HasMethodParameterRepoItem(method), BooleanTableItem {

    override fun getName() = EntityResourceBundle.message("sortable")

    override fun doGetValue() = model.isSortable

    override fun setValue_(isParamValue: Boolean?) {
        // Only enabling is blocked. Clearing the box, or enabling it on a method that is not
        // pageable, always reaches super.
        if (isParamValue == true && model.isPageable) {
            showPageableAndSortableWarning()
        } else {
            super.setValue_(isParamValue)
        }
    }

    override fun getParameterTypeFqn() = "org.springframework.data.domain.Sort"

    override fun getParameterDefaultValue() = "org.springframework.data.domain.Sort.unsorted()"

}
