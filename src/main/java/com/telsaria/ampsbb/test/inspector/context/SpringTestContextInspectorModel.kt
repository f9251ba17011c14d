/*
 * Inspector table for SpringBootTest classes. It holds the shared context group, web environment,
 * optional main-method and args items, then the transactional, auto-configuration and properties
 * groups.
 */
package com.telsaria.ampsbb.test.inspector.context

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.bean.classTransactionalGroup
import com.telsaria.ampsbb.test.inspector.context.items.ArgsItem
import com.telsaria.ampsbb.test.inspector.context.items.UseMainMethodItem
import com.telsaria.ampsbb.test.inspector.context.items.WebEnvironmentItem
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.psi.PsiClass

class SpringTestContextInspectorModel(psiClass: PsiClass) : BaseTestContextInspectorModel(psiClass) {

    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        return buildPTableItems {
            commonContextGroup()
            item(WebEnvironmentItem(this@SpringTestContextInspectorModel))

            // The main-method item appears only in Boot 3 projects; a null project makes the
            // comparison false and leaves it out.
            if (project?.let { SpringUtil.isBoot3(it) } == true) {
                item(UseMainMethodItem(this@SpringTestContextInspectorModel))
            }
            item(ArgsItem(this@SpringTestContextInspectorModel))

            classTransactionalGroup(this@SpringTestContextInspectorModel)
            autoConfigurations()
            propertiesGroup()
        }
    }
}
