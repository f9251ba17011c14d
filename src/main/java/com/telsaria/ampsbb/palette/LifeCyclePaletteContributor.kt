/*
 * Supplies the fixed lifecycle palette group: three group items for application lifecycle, bean
 * lifecycle and post-processors, whatever the session.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.palette.bean.lifecycle.LifecycleGroupItem
import com.telsaria.ampsbb.util.SpringIcons

class LifeCyclePaletteContributor : BaseSpringPaletteContributor() {

    /**
     * The same shared list is returned for every session, and the session is ignored.
     */
    override fun findItems(session: PaletteModelResolveSession): List<Item> = ITEMS

    companion object {
        /**
         * This is resolved once, when the companion object is first loaded.
         */
        val CATEGORY = SpringBundle.message("add.spring.palette.lifecycle")

        val ITEMS = listOf(
            LifecycleGroupItem("Application Lifecycle", SpringIcons.Lifecycle.applicationLifecycle),
            LifecycleGroupItem("Bean Lifecycle", SpringIcons.Lifecycle.beanLifecycle),
            LifecycleGroupItem("Post-processors", SpringIcons.Lifecycle.postProcessors)
        )
    }
}
