/*
 * Keeps a list of HelmNodeTab objects in the same order as the contents of its own content
 * manager, so indexes from content manager events can be looked up directly in the list. addTab
 * inserts into both at matching places; the listener refreshes a tab that becomes selected as it
 * is added and disposes a tab when its content is removed. Tabs and the content manager are
 * registered as Disposer children of this manager, and once disposed it ignores further addTab and
 * refreshTabs calls.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.tabs

import com.intellij.execution.services.ServiceViewUIUtils
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.TabbedPaneWrapper
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.ui.content.impl.ContentManagerImpl
import com.intellij.util.containers.ConcurrentList
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComponent
import kotlin.math.max
import kotlin.math.min

class HelmNodeTabManager(
    val project: Project,
    val toolbarActionGroup: ActionGroup? = null,
) : Disposable {

    private val myTabs: ConcurrentList<HelmNodeTab<*>> = ContainerUtil.createConcurrentList()
    private val myContentManager: ContentManager = MyContentManager(project).apply {
        addContentManagerListener(object : ContentManagerListener {
            override fun selectionChanged(event: ContentManagerEvent) {
                // Only a selection caused by adding content triggers a refresh, passing true
                // because that tab is now the selected one.
                if (event.operation == ContentManagerEvent.ContentOperation.add) {
                    val tab = myTabs[event.index]
                    tab?.refreshTab(true)
                }
            }

            override fun contentRemoved(event: ContentManagerEvent) {
                val tab = myTabs[event.index] ?: return
                Disposer.dispose(tab)
                // The tab is disposed in every case, but it is taken out of the list only when its
                // content is closeable.
                if (event.content.isCloseable) {
                    myTabs.remove(tab)
                }
            }
        })
    }

    private val myIsDisposed = AtomicBoolean(false)

    init {
        Disposer.register(this, myContentManager)
    }

    fun getTabs(): List<HelmNodeTab<*>> = myTabs

    val contentManager get() = myContentManager

    /**
     * Getting the component has a side effect: when nothing is selected, the first tab's content
     * is selected, and it is created if needed.
     */
    val component: JComponent
        get() {
            if (myContentManager.selectedContent == null) {
                val tab = myTabs.firstOrNull()
                if (tab != null) {
                    contentManager.setSelectedContent(tab.content)
                }
            }
            return myContentManager.component
        }

    fun addTab(tab: HelmNodeTab<*>) {
        if (myIsDisposed.get()) return
        val position = tab.preferredPosition
            ?: myTabs.size
        // preferredPosition is clamped to the list bounds: with two tabs, 7 becomes 2 and -3
        // becomes 0, and a missing preference appends the tab.
        val tabPosition = min(max(position, 0), myTabs.size)
        myTabs.add(tabPosition, tab)
        val prevTab = if (tabPosition > 0) myTabs[tabPosition - 1] else null
        // The content goes right after the previous tab's content, or at index 0 for the first
        // tab, which keeps the list and content order aligned.
        val indexOfContent = if (prevTab != null) {
            contentManager.getIndexOfContent(prevTab.content)
        } else {
            -1
        }
        contentManager.addContent(tab.content, indexOfContent + 1)
        val parent = tab.content.component.parent
        if (parent is TabbedPaneWrapper.TabWrapper) {
            if (!tab.isWithBorder) {
                parent.border = JBUI.Borders.empty()
            }
            // A zero minimum width lets the tab wrapper shrink horizontally.
            parent.minimumSize = Dimension(0, parent.minimumSize.height)
        }
        Disposer.register(this, tab)
    }

    fun findTab(condition: (HelmNodeTab<*>) -> Boolean): HelmNodeTab<*>? {
        return myTabs.find(condition)
    }

    fun refreshTabs() {
        if (myIsDisposed.get()) return
        myTabs.forEach { tab ->
            tab.refreshTab()
        }
    }

    fun selectTab(tabName: String) {
        val tab = findTab { it.title == tabName }
            ?: return
        selectContent(tab.content)
    }

    fun selectContent(content: Content) {
        contentManager.setSelectedContent(content, true)
    }

    /**
     * Clearing the list does not dispose the tabs themselves; they are registered as Disposer
     * children of this manager in addTab.
     */
    override fun dispose() {
        myIsDisposed.set(true)
        myTabs.clear()
    }

    private class MyContentManager(project: Project) :
        ContentManagerImpl(ServiceViewUIUtils.getServicesAlignedTabbedPaneContentUI(), true, project) {
        override fun canCloseAllContents(): Boolean = false
    }

}
