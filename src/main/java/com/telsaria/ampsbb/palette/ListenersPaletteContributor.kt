/*
 * Builds the listener palette group from seven event categories and keeps only those whose
 * libraries the current file's module depends on. The work runs through nonBlocking and waits for
 * the result, so the caller gets the list directly. Categories with no library condition are
 * always shown, and the result is sorted by name.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.palette.bean.event.EventGroupItem
import com.intellij.openapi.module.Module

class ListenersPaletteContributor : BaseSpringPaletteContributor() {

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // A file that belongs to no module gets an empty list.
        return nonBlocking {
            val currentModule = session.psiFile.module ?: return@nonBlocking emptyList()

            // Project, Web and Other events name no library, so they are always kept. For example,
            // a module without Kafka loses only "Kafka Events".
            arrayOf(
                addItem("Project Events"),
                addItem("Application Context Events", currentModule, CandidateDependencies.Spring.boot),
                addItem("Data Events", currentModule, CandidateDependencies.Spring.dataCommons),
                addItem("Security Events", currentModule, CandidateDependencies.Spring.security),
                addItem("Kafka Events", currentModule, CandidateDependencies.Spring.kafka.byOrDefault(currentModule.project)),
                addItem("Web Events", currentModule),
                addItem("Other Events")
            )
                .filterNotNull()
                .sortedBy { it.name }
        }.executeSynchronously()
    }

    // Returns null when the module has none of the given libraries.
    private fun addItem(
        name: String,
        module: Module? = null,
        vararg libraries: CandidateDependency
    ): EventGroupItem? {
        // Without a module, or with no library to check, the item is always included.
        if (module == null || libraries.isEmpty()) {
            return EventGroupItem(name)
        }

        // One matching library among those given is enough to include the item.
        return if (libraries.any { module.hasDependency(it) }) {
            EventGroupItem(name)
        } else {
            null
        }
    }

    companion object {
        /**
         * This is resolved once, when the companion object is first loaded.
         */
        val CATEGORY = SpringBundle.message("add.spring.palette.listeners")
    }
}
