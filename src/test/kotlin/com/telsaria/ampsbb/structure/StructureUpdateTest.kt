/*
 * Checks that SbbProjectViewPane.updateTree, called from a plain thread, changes the tool window's
 * tree model only on the Swing event thread. A listener on the model records, for each event,
 * whether it ran on that thread. The test expects at least one event and expects all of them to be
 * on that thread.
 */
package com.telsaria.ampsbb.structure

import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.concurrent.ConcurrentLinkedQueue
import javax.swing.SwingUtilities
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import kotlin.test.assertEquals

class StructureUpdateTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `a structure update published from a worker rebuilds the tree on the event thread`(@TempDir folder: Path) {
        val project = host.openProject(folder)
        // A concurrent queue is used because the listener and the test thread may use it from
        // different threads.
        val onEdt = ConcurrentLinkedQueue<Boolean>()
        SwingUtilities.invokeAndWait {
            host.createToolWindows(project)
            // The listener is added on the event thread after createToolWindows, which is what
            // creates the pane and its tree.
            PluginToolWindowManager.getInstance(project).projectViewPane!!.tree.model.addTreeModelListener(object : TreeModelListener {
                override fun treeNodesChanged(e: TreeModelEvent) { onEdt += SwingUtilities.isEventDispatchThread() }
                override fun treeNodesInserted(e: TreeModelEvent) { onEdt += SwingUtilities.isEventDispatchThread() }
                override fun treeNodesRemoved(e: TreeModelEvent) { onEdt += SwingUtilities.isEventDispatchThread() }
                override fun treeStructureChanged(e: TreeModelEvent) { onEdt += SwingUtilities.isEventDispatchThread() }
            })
        }
        // join waits only until updateTree returns, and tree events can still come after that,
        // hence the polling below.
        Thread { SbbProjectViewPane.updateTree(project) }.apply { start(); join() }
        // The check polls up to 50 times at 100 ms, about 5 seconds in all, and stops sleeping
        // once any event has been recorded.
        repeat(50) { if (onEdt.isEmpty()) Thread.sleep(100) }
        // Comparing with setOf(true) fails both when no event came, giving an empty set, and when
        // any event came from another thread.
        assertEquals(setOf(true), onEdt.toSet())
    }
}
