/*
 * Drives module and property-file selection through chained popups for multi-module projects.
 * Candidate modules come from an explicit list or from the action's context, restricted to
 * production modules with source roots. After a module is picked, its property sources are grouped
 * by file for one popup. Choosing a file opens a second popup of its YAML documents, and a click
 * there hands module, source and event to the caller's callback.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.impl.YamlPropertiesFileSource
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.action.isFromNavigatorConfigurationPopup
import com.telsaria.ampsbb.action.isInNavigatorToolbar
import com.telsaria.ampsbb.service.ProfileService
import com.telsaria.ampsbb.structure.util.getNodeScope
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.PsiFile

/**
 * Drops the last ".main" and what follows it, so "app.main" becomes "app"; names without it come
 * back unchanged.
 */
fun Module.simpleName(): String = name.substringBeforeLast(".main")

fun Project.getAllModulesSorted(): List<Module> =
    ModuleProvider.getInstance(this).getProductionModules().sortedBy { it.name }

fun Project.getAllModulesSortedWithSources(): List<Module> =
    getAllModulesSorted().filter(::isNotEmptySourceRoots)

private fun isNotEmptySourceRoots(module: Module): Boolean {
    val moduleRootManager = ModuleRootManager.getInstance(module)
    val sourceRoots = moduleRootManager.sourceRoots
    return sourceRoots.isNotEmpty()
}

// util object to unify ui for composite projects
object CompositeProjectUtils {

    /**
     * Adapts a one-argument callback to the private overload by dropping the popup event, and a
     * null list lets the event context choose the candidates.
     */
    fun selectModule(e: AnActionEvent,
                     modules: List<Module>? = null,
                     onSelected: (module: Module) -> Unit) {
        selectModule(e, modules) { module, _ -> onSelected(module) }
    }

    fun selectPropertySource(e: AnActionEvent,
                             filterByProfiles: Boolean = false,
                             includeTests: Boolean = false,
                             onSelected: (module: Module, propertySource: PropertySource?) -> Unit) {
        selectPropertySource(e, includeTests) { module, propertySource, _ -> onSelected(module, propertySource) }
    }

    /**
     * With no project nothing is shown. Each popup item calls onSelected with its module and the
     * click's own event, and the property-file popup is later shown from that event.
     */
    private fun selectModule(e: AnActionEvent,
                             modules: List<Module>? = null,
                             onSelected: (module: Module, popupActionEvent: AnActionEvent) -> Unit) {
        val project = e.project ?: return
        val list = modules ?: getModules(e, project)
        object : SelectModulePopUp(list) {
            override fun createAction(item: Module): AnAction {
                return ChooseModuleAction(item, actionPerformedImpl = { onSelected(item, it) })
            }
        }.show(e)
    }

    /**
     * The navigator toolbar and the navigator configuration popup always list every module with
     * sources. Elsewhere the first source that is present wins: node-scope modules, then the PSI
     * element's module, then the MODULE data key, then all modules with sources. A node-scope list
     * is returned even if filtering leaves it empty.
     */
    private fun getModules(e: AnActionEvent, project: Project): List<Module> {
        return if (e.isInNavigatorToolbar() || e.isFromNavigatorConfigurationPopup()) {
            project.getAllModulesSortedWithSources()
        } else run {
            e.getNodeScope()?.modules?.filter {
                isNotEmptySourceRoots(it)
            }?.let {
                return@run it
            }
            // These single-module candidates count only when that module has source roots;
            // otherwise the lookup falls through to the next source.
            e.getData(CommonDataKeys.PSI_ELEMENT)?.module()?.takeIf {
                isNotEmptySourceRoots(it)
            }?.let {
                return@run listOf(it)
            }
            e.getData(PlatformCoreDataKeys.MODULE)?.takeIf {
                isNotEmptySourceRoots(it)
            }?.let {
                return@run listOf(it)
            }
            project.getAllModulesSortedWithSources()
        }
    }

    private fun selectPropertySource(e: AnActionEvent,
                                     includeTests: Boolean,
                                     onSelected: (Module, PropertySource, AnActionEvent) -> Unit) {
        selectModule(e) { module, popupActionEvent ->
            val propertySourceMap = getPropertySources(module, includeTests)
            val propertySources = propertySourceMap.keys.let {
                it.toList()
            }
            // A module without property sources gets a warning, and the flow stops before any file
            // popup opens.
            if (propertySources.isEmpty()) {
                HNotificationManager.getInstance(module.project)
                        .showNotification("There are no property files available in this module",
                                NotificationType.WARNING)
                return@selectModule
            }
            // Sources without a file are dropped, which keeps the !! below safe, and documents
            // that share a file land in one list.
            val file2propertySource = propertySources.groupBy { it.file }.filterKeys {
                it != null
            }.mapKeys { it.key!! }
            // Files sort by the part of the name before the first dot, so "application-dev.yml"
            // sorts as "application-dev".
            object : SelectItemPopUp<PsiFile>("Select Property Source", file2propertySource.keys.asSequence()
                    .sortedBy { it.name.split(".").firstOrNull() }.toList()) {

                override fun createAction(item: PsiFile): AnAction {
                    return object : AnAction() {
                        override fun actionPerformed(e: AnActionEvent) {
                            // Items are keys of file2propertySource, so this lookup finds them.
                            val list = file2propertySource[item]!!
                            object : SelectItemPopUp<PropertySource>("Select YAML Document", list) {
                                override fun createAction(item: PropertySource): AnAction {
                                    // Labels are one-based, so documentIndex 0 shows as "1".
                                    return object : AnAction("${(item as? YamlPropertiesFileSource)?.let {
                                        it.documentIndex + 1
                                    }}") {
                                        override fun actionPerformed(e: AnActionEvent) {
                                            onSelected(module, item, e)
                                        }
                                    }
                                }
                            }.show(e)
                        }

                        /**
                         * update runs on the event dispatch thread, where it reads icons and VCS
                         * roots.
                         */
                        override fun getActionUpdateThread(): ActionUpdateThread {
                            return ActionUpdateThread.EDT
                        }

                        override fun update(e: AnActionEvent) {
                            super.update(e)
                            // A file is enabled when any of its sources maps to true in
                            // propertySourceMap.
                            e.presentation.isEnabled = file2propertySource[item]?.any {
                                propertySourceMap[it] == true
                            } ?: false
                            e.presentation.icon = item.getIcon(Iconable.ICON_FLAG_VISIBILITY)
                            // The label adds the folder relative to the VCS root, so
                            // application.yml under src/main/resources shows as "application.yml
                            // (src/main/resources)"; with no VCS root only the name is shown.
                            val vcsRoot = ProjectLevelVcsManager.getInstance(item.project).getVcsRootObjectFor(item.virtualFile)
                            val path = vcsRoot?.let {
                                VfsUtilCore.getRelativePath(item.virtualFile, it.path)?.substringBeforeLast('/')
                            }
                            e.presentation.text = buildString {
                                append(item.name)
                                if (!path.isNullOrEmpty()) {
                                    append(" ($path)")
                                }
                            }
                        }
                    }
                }

            }.show(popupActionEvent)
        }
    }

    /**
     * Marks every loaded source true, which the file popup reads as enabled.
     */
    private fun getPropertySources(module: Module, includeTests: Boolean): Map<PropertySource, Boolean> {
        val propertiesManager = PropertiesManager.getInstance(module.project)
        return propertiesManager.loadPropertySources(module, includeTests).associateWith {
            true
        }
    }

    /**
     * A source with no file passes. Otherwise its profile must be enabled, or it has no profile
     * and none are enabled: with {"dev"}, a dev file passes and a file with no profile fails.
     */
    private fun isEnablePropertySource(module: Module, enabledProfiles: Set<String>, source: PropertySource): Boolean {
        val profileService = ProfileService.getInstance(module.project)
        val file = source.file ?: return true
        val profileName = profileService.getProfile(file)
        return enabledProfiles.contains(profileName) || profileName == null && enabledProfiles.isEmpty()
    }
}
