/*
 * Inspector table for classes annotated with DataJpaTest. It holds the shared context group, then
 * SQL, bootstrap and filter items, the class transactional group, auto-configurations and
 * properties.
 */
package com.telsaria.ampsbb.test.inspector.context

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.bean.classTransactionalGroup
import com.telsaria.ampsbb.test.inspector.context.items.BootstrapModeItem
import com.telsaria.ampsbb.test.inspector.context.items.ShowSqlItem
import com.telsaria.ampsbb.test.inspector.context.items.UseDefaultFiltersItem
import com.intellij.psi.PsiClass

class DataJpaTestContextInspectorModel(psiClass: PsiClass) : BaseTestContextInspectorModel(psiClass) {

    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        return buildPTableItems {
            commonContextGroup()
            item(ShowSqlItem(this@DataJpaTestContextInspectorModel))

            // BootstrapMode is offered only when that class is found in the project's libraries; a
            // null project also skips it.
            if (project?.findLibraryClass("org.springframework.data.repository.config.BootstrapMode") != null) {
                item(BootstrapModeItem(this@DataJpaTestContextInspectorModel))
            }
            // The filter item is given the DataJpaTest qualified name as the annotation it works
            // with.
            item(UseDefaultFiltersItem(this@DataJpaTestContextInspectorModel, "org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest"))
            classTransactionalGroup(this@DataJpaTestContextInspectorModel)
            autoConfigurations()
            propertiesGroup()
        }
    }
}
