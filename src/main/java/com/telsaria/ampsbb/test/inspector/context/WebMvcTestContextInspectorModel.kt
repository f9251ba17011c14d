/*
 * Builds the inspector property table for a WebMvcTest test class. It picks the annotation's fully
 * qualified name by Spring Boot version, then adds, in this order, the shared context group, a
 * default-filters item bound to that name, the transactional group, auto-configurations and
 * properties.
 */
package com.telsaria.ampsbb.test.inspector.context

import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.bean.classTransactionalGroup
import com.telsaria.ampsbb.test.inspector.context.items.UseDefaultFiltersItem
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.psi.PsiClass

class WebMvcTestContextInspectorModel(psiClass: PsiClass) : BaseTestContextInspectorModel(psiClass) {

    /**
     * When project is null, the safe call yields null, which is not equal to true, so the
     * pre-Boot-4 package name is chosen.
     */
    override fun createPTableItems(refreshHandler: () -> Unit) = buildPTableItems {
        // Spring Boot 4 uses a different package for the WebMvcTest annotation
        val annotationFqn = if (this@WebMvcTestContextInspectorModel.project?.let { SpringUtil.isBoot4(it) } == true)
            "org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest"
        else
            "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest"

        commonContextGroup()
        item(UseDefaultFiltersItem(this@WebMvcTestContextInspectorModel,annotationFqn))
        classTransactionalGroup(this@WebMvcTestContextInspectorModel)

        autoConfigurations()
        propertiesGroup()
    }

}
