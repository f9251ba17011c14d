/*
 * A read-only return-type property: setValue_ ignores its input, and the value is the short class
 * name of the method's return type, such as "java.util.List" becoming "List", or null when no
 * return type is known.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.psi.util.ClassUtil

class ReturnRepoMethodTypeItem(
    method: RepositoryMethodPsi
) : RepositoryMethodItem<String>(method) {

    override fun getName() = EntityResourceBundle.message("return.type")

    override fun setValue_(value: String?) {}

    override fun doGetValue() = model.returnTypeFqn?.let { ClassUtil.extractClassName(it) }

}
