/*
 * Extension predicates that classify where an action event came from, so update methods can decide
 * visibility. Place checks compare the event's place with fixed popup or toolbar places, while
 * node checks first require the navigator context menu and then inspect the selected structure
 * node from node(). Navigator and global checks delegate to the project's BuddyActionUpdater, so
 * they return false when the event has no project. The top-level wrappers at the end expose the
 * same checks to callers who pass the event in.
 */
package com.telsaria.ampsbb.action

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.action.BuddyActionUpdater
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.isUnderJavaPackage
import com.telsaria.ampsbb.structure.ModuleNode
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.psi.PsiDirectory
import kotlin.reflect.KClass

fun AnActionEvent.isGlobalActionPlace(): Boolean {
    val project = this.project ?: return false
    return BuddyActionUpdater.getInstance(project).isGlobalActionPlace(this)
}

/**
 * Sets the presentation only when it returns true; on false the presentation is left alone so the
 * caller can apply its own rules.
 */
fun AnActionEvent.enableIfGlobalActionPlace(): Boolean {
    if (isGlobalActionPlace()) {
        presentation.setEnabledAndVisible(true)
        return true
    }
    return false
}

fun AnActionEvent.isNavigatorContextMenu(): Boolean {
    val project = this.project ?: return false
    return BuddyActionUpdater.getInstance(project).isNavigatorContextMenu(this)
}

/**
 * True when the selected node is an instance of any listed class; an empty list yields false.
 */
fun AnActionEvent.isNodeContextMenu(vararg nodeClasses: KClass<*>): Boolean {
    if (!isNavigatorContextMenu())
        return false

    val descriptor = node()
            ?: return false

    // The first match returns at once, so the order of the classes only affects speed.
    for (clazz in nodeClasses) {
            if (clazz.isInstance(descriptor)) {
                return true
            }
    }
    return false
}

/**
 * Same gate as isNodeContextMenu, but the predicate is never called with null because a missing
 * node already returns false.
 */
fun AnActionEvent.isNavigatorPopupWithSelectedNode(nodePredicate: (NodeDescriptor<*>?) -> Boolean): Boolean {
    if (!isNavigatorContextMenu())
        return false

    val descriptor = node()
            ?: return false

    return nodePredicate(descriptor)
}

fun AnActionEvent.isInNavigatorToolbar(): Boolean {
    return ActionUtils.isActionInPlace(this, "JpaStructureToolBar")
}

/**
 * Requires the navigator context menu and a selected ModuleNode; any other node type gives false.
 */
fun AnActionEvent.isModuleContextMenu(): Boolean {
    if (isNavigatorContextMenu()) {
        node()?.let { descriptor ->
            if (descriptor is ModuleNode)
                return true
        }
    }
    return false
}

/**
 * Takes the first directory of the IDE view; null when the view is absent or lists no directory.
 */
fun AnActionEvent.getSelectedDir(): PsiDirectory? {
    val view = getData(LangDataKeys.IDE_VIEW)
    return view?.directories?.firstOrNull()
}

fun AnActionEvent.isUnderJavaPackage(): Boolean {
    val project = this.project ?: return false
    return getSelectedDir()?.isUnderJavaPackage(project) ?: false
}

/**
 * Either the general configure popup or the navigator's own configure popup counts.
 */
fun AnActionEvent.isFromConfigurationPopup(): Boolean {
    return ActionUtils.isActionInPlace(this, "popup@ConfigurePopup")
            || this.isFromNavigatorConfigurationPopup()
}

fun AnActionEvent.isFromNavigatorConfigurationPopup(): Boolean {
    return ActionUtils.isActionInPlace(this, "popup@NavigatorConfigurePopup")
}

/* The checks above with the event passed in, e.g. isNodeContextMenu(e, ModuleNode::class). */

@JvmName("isNavigatorContextMenuOf")
fun isNavigatorContextMenu(e: AnActionEvent): Boolean = e.isNavigatorContextMenu()

/**
 * These wrappers need their JvmName because each extension of the same name compiles to a static
 * method with the identical parameter list in this file's class.
 */
@JvmName("isNodeContextMenuOf")
fun isNodeContextMenu(e: AnActionEvent, vararg nodeClasses: KClass<*>): Boolean = e.isNodeContextMenu(*nodeClasses)

@JvmName("isFromConfigurationPopupOf")
fun isFromConfigurationPopup(e: AnActionEvent): Boolean = e.isFromConfigurationPopup()
