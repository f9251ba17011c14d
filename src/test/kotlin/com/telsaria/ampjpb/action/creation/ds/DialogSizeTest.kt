/*
 * Opens real dialogs, wizards and settings pages on a display and checks their sizes: content
 * shows whole above the buttons, windows stay on the screen, a wizard grows with a larger step yet
 * keeps a size the user set, and a tall page scrolls instead of clipping. Each test opens a
 * project in a temp folder through the host. It then inspects the Swing tree on the event thread.
 * Dialogs the test shows itself are non-modal and closed with cancel. Settings dialogs are checked
 * in an onNextDialog callback that writes any failure into a string, which must end empty.
 */
package com.telsaria.ampjpb.action.creation.ds

import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Splitter
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.ui.treeStructure.Tree
import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampjpb.find
import com.telsaria.ampjpb.onNextDialog
import com.telsaria.ampjpb.ui.settings.EntityDeclarationConfigurable
import com.telsaria.ampjpb.write
import com.telsaria.ampsbb.facet.jpa.wizard.JpaPropertiesWizard
import com.telsaria.ampsbb.facet.security.wizard.SecurityConfigurationWizard
import com.telsaria.ampsbb.structure.configuration.security.NewSecurityConfigurationAction
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationWizard
import com.telsaria.mcp.server.settings.McpToolsCheckboxTree
import com.telsaria.mcp.server.settings.McpToolsConfigurable
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assumptions.assumeFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.CardLayout
import java.awt.Dimension
import java.awt.GraphicsEnvironment
import java.awt.Rectangle
import java.awt.event.MouseEvent
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTree
import javax.swing.SwingUtilities
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class DialogSizeTest {
    /**
     * A new host for each test instance. tearDown disposes it after every test, so each test opens
     * its project afresh.
     */
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the Database Connection dialog opens with its fields showing above the buttons`(@TempDir folder: Path) {
        // Without a display the test is skipped, not failed, since no window can be shown.
        assumeFalse(GraphicsEnvironment.isHeadless(), "dialogs show only with a display")
        val project = host.openProject(folder)
        SwingUtilities.invokeAndWait {
            // Non-modal, so show() returns at once and the checks below run in the same
            // event-thread block; a modal show would wait here until the dialog closed.
            val dialog = DbConnectionEditorDialog(project).apply { isModal = false; show() }
            val pane = (dialog.window as JDialog).contentPane
            // the center panel asks for a width of 600 and leaves its height (-1) to its layout
            val center = pane.find(StudioMigPanel::class.java).first()
            val ok = pane.find(JButton::class.java).first { it.text == "OK" }
            assertEquals(600, center.width)
            // The center must be more than four buttons high, so a center squeezed to a strip
            // above the buttons fails; with buttons 30 high, the center needs more than 120.
            assertTrue(center.height > 4 * ok.height, "center ${center.height} high, buttons ${ok.height}")
            // Closed with the cancel exit code, so the test leaves no window open when the host is
            // disposed.
            dialog.close(DialogWrapper.CANCEL_EXIT_CODE)
        }
    }

    /**
     * Writes a minimal pom, the SpringBootApplication annotation declared in the project's own
     * sources, an application class carrying it and an application.properties, then opens the
     * folder. apply returns the folder itself, so openProject gets the path after the files are
     * written.
     */
    private fun springBootProject(folder: Path) = host.openProject(folder.apply {
        write("pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>demo</artifactId><version>1</version></project>")
        write("src/main/java/org/springframework/boot/autoconfigure/SpringBootApplication.java",
            "package org.springframework.boot.autoconfigure;\npublic @interface SpringBootApplication {}")
        write("src/main/java/com/example/demo/DemoApplication.java",
            "package com.example.demo;\n@org.springframework.boot.autoconfigure.SpringBootApplication\npublic class DemoApplication {}")
        write("src/main/resources/application.properties", "spring.application.name=demo")
    })

    @Test
    fun `a wizard grows to show its larger next step whole`(@TempDir folder: Path) {
        assumeFalse(GraphicsEnvironment.isHeadless(), "dialogs show only with a display")
        // The test class is written before the project opens, so the test package directory below
        // exists when it is looked up.
        val project = springBootProject(folder.apply { write("src/test/java/com/example/demo/DemoTests.java", "package com.example.demo;\nclass DemoTests {}") })
        val module = ModuleManager.getInstance(project).modules.first()
        // Both lookups must succeed. The !! stop the test at once if the folder is missing from
        // the file system or has no PSI directory.
        val directory = PsiManager.getInstance(project).findDirectory(
            LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("src/test/java/com/example/demo"))!!)!!
        // These are set inside the first event-thread block and read in the later ones, which run
        // after it on the same thread.
        lateinit var wizard: TestGenerationWizard
        lateinit var cards: JPanel
        lateinit var first: Dimension
        SwingUtilities.invokeAndWait {
            // the Spring Test wizard as CreateTestClassAction opens it on a test package: its environment step is the larger
            wizard = TestGenerationWizard(TestGenerationContext(module, directory)).apply { isModal = false; show() }
            // The wizard's steps are the cards of the one panel laid out with CardLayout. Its size
            // before Next is kept to compare with step 2.
            cards = (wizard.window as JDialog).contentPane.find(JPanel::class.java).first { it.layout is CardLayout }
            first = cards.size
            // Moves to step 2; the window is fitted again by events queued after this block, which
            // the rounds below let run.
            wizard.nextButton.doClick()
        }
        // the window is fitted again after the step's layout at its new width
        repeat(3) { SwingUtilities.invokeAndWait { } }
        SwingUtilities.invokeAndWait {
            // Only the current card is visible in a CardLayout, so the first visible component is
            // step 2, and its preferred size is the room that step asks for.
            val step = cards.components.first { it.isVisible }.preferredSize
            // Step 2 must want more than step 1 had in both width and height, or the next check
            // would prove no growth.
            assertTrue(step.width > first.width && step.height > first.height, "step 2 wants $step, step 1 had $first")
            // The cards panel may end up larger than the step wants, but never smaller in either
            // direction.
            assertTrue(cards.width >= step.width && cards.height >= step.height, "step 2 shown in ${cards.size}, wants $step")
            // its configurations list takes its share of the step, and keeps its width when the user widens the window
            val splitter = (wizard.window as JDialog).contentPane.find(Splitter::class.java).first { it.isShowing }
            val list = splitter.firstComponent.width
            // The list starts at 30 percent of the splitter, to within 0.01.
            assertEquals(0.3f, splitter.proportion, 0.01f)
            // The window is widened by 150 pixels. validate lays it out at once, so the width read
            // next comes from the new layout, and any extra width must have gone to the splitter's
            // other side.
            wizard.window.setSize(wizard.window.width + 150, wizard.window.height)
            wizard.window.validate()
            assertEquals(list, splitter.firstComponent.width)
            wizard.close(DialogWrapper.CANCEL_EXIT_CODE)
        }
    }

    @Test
    fun `a wizard grows with its shown step, and keeps a larger size the user gave it`(@TempDir folder: Path) {
        assumeFalse(GraphicsEnvironment.isHeadless(), "dialogs show only with a display")
        val project = springBootProject(folder.apply { write("src/test/java/com/example/demo/DemoTests.java", "package com.example.demo;\nclass DemoTests {}") })
        val directory = PsiManager.getInstance(project).findDirectory(
            LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("src/test/java/com/example/demo"))!!)!!
        lateinit var wizard: TestGenerationWizard
        lateinit var cards: JPanel
        // Three empty round trips on the event thread. Each returns only after the events queued
        // before it have run, so layout and refit events posted by an earlier round also run.
        val settle = { repeat(3) { SwingUtilities.invokeAndWait { } } }
        // the shown step asks for more room, as a step whose lists fill after the window opened does
        val grow = { width: Int -> SwingUtilities.invokeAndWait {
            (cards.components.first { it.isVisible } as JComponent).apply { preferredSize = Dimension(preferredSize.width + width, preferredSize.height); revalidate() }
        }; settle() }
        SwingUtilities.invokeAndWait {
            wizard = TestGenerationWizard(TestGenerationContext(ModuleManager.getInstance(project).modules.first(), directory))
                .apply { isModal = false; show() }
            cards = (wizard.window as JDialog).contentPane.find(JPanel::class.java).first { it.layout is CardLayout }
        }
        settle()
        grow(150)
        val step = cards.components.first { it.isVisible }.preferredSize
        // After grow(150) the cards panel must have widened to hold the step's new preferred size.
        assertTrue(cards.width >= step.width && cards.height >= step.height, "step 1 shown in ${cards.size}, wants $step")
        // This is the user's resize: 200 wider and 50 higher than the size the wizard chose.
        SwingUtilities.invokeAndWait { wizard.window.setSize(wizard.window.width + 200, wizard.window.height + 50) }
        val user = wizard.window.size
        // The further 20 pixels fit in the 200 the user added, so the window must keep exactly the
        // user's size and not be fitted again.
        grow(20)
        assertEquals(user, wizard.window.size)
        SwingUtilities.invokeAndWait { wizard.close(DialogWrapper.CANCEL_EXIT_CODE) }
    }

    @Test
    fun `a settings page wider than the screen opens within it, its buttons on screen`(@TempDir folder: Path) {
        assumeFalse(GraphicsEnvironment.isHeadless(), "dialogs show only with a display")
        val project = host.openProject(folder)
        var seen = ""
        // The checks run in the callback given to onNextDialog, on the dialog once it shows. seen
        // stays empty unless a check fails.
        val done = onNextDialog { dialog ->
            // MCP Tools: its tree's rows carry whole tool descriptions
            val screen = dialog.graphicsConfiguration.bounds
            val wanted = dialog.contentPane.find(McpToolsCheckboxTree::class.java).first().preferredSize.width
            val ok = dialog.contentPane.find(JButton::class.java).first { it.text == "OK" }.let { Rectangle(it.locationOnScreen, it.size) }
            // Fails in three cases: the tree wants no more than the screen width (so the wide case
            // is not tested), the window's bounds leave the screen, or OK lies off screen. For
            // example, a tree wanting 2500 on a screen 1920 wide must still get a window inside
            // those 1920 pixels.
            if (wanted <= screen.width || !screen.contains(Rectangle(dialog.locationOnScreen, dialog.size)) || !screen.contains(ok))
                seen = "tree wants $wanted, window ${dialog.bounds}, OK $ok, screen $screen"
        }
        SwingUtilities.invokeAndWait { ShowSettingsUtil.getInstance().showSettingsDialog(project, McpToolsConfigurable::class.java) }
        // await returns false, and the test fails, if the callback has not finished within 10
        // seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals("", seen)
    }

    @Test
    fun `the Entity Declaration settings page opens with its settings, none of it scrolling sideways`(@TempDir folder: Path) {
        assumeFalse(GraphicsEnvironment.isHeadless(), "dialogs show only with a display")
        val project = host.openProject(folder)
        var seen = "no dialog"
        val done = onNextDialog { dialog ->
            val box = dialog.contentPane.find(JLabel::class.java).firstOrNull { it.text.orEmpty().startsWith("Lazy fetching for to-one associations") }
            val sideways = dialog.contentPane.find(JScrollPane::class.java).filter { it.isShowing && it.horizontalScrollBar.isVisible }
            seen = if (box == null) "no settings shown" else if (sideways.isNotEmpty()) "${sideways.map { it.size }} scroll sideways in ${dialog.size}" else ""
        }
        SwingUtilities.invokeAndWait { ShowSettingsUtil.getInstance().showSettingsDialog(project, EntityDeclarationConfigurable::class.java) }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals("", seen)
    }

    @Test
    fun `a JPA Tools page taller than its place in the settings window scrolls to its end`(@TempDir folder: Path) {
        assumeFalse(GraphicsEnvironment.isHeadless(), "dialogs show only with a display")
        val project = host.openProject(folder)
        var seen = "no dialog"
        val done = onNextDialog { dialog ->
            // Entity Declaration picked once the window is open on the group's first page; the user then makes the window low
            val tree = dialog.contentPane.find(JTree::class.java).first()
            // Selects the settings tree row whose node prints as Entity Declaration; first throws
            // if no row matches.
            tree.setSelectionRow((0 until tree.rowCount).first { tree.getPathForRow(it).lastPathComponent.toString() == "Entity Declaration" })
            // A height of 400 makes the page taller than the room it is given, so it has to
            // scroll.
            dialog.setSize(dialog.width, 400)
            dialog.validate()
            val last = dialog.contentPane.find(JLabel::class.java).first { it.isShowing && it.text.orEmpty().startsWith("Where to generate") }
            val scroll = SwingUtilities.getAncestorOfClass(JScrollPane::class.java, last) as JScrollPane?
            val view = scroll?.viewport?.view ?: return@onNextDialog run { seen = "page not in a scroll pane, shown in ${last.parent.parent.size}" }
            // Setting the vertical bar to its maximum scrolls the viewport to the page's end.
            scroll.verticalScrollBar.value = scroll.verticalScrollBar.maximum
            // The label's bounds in the viewport's coordinates, to be compared with the viewport's
            // own rectangle at origin zero.
            val shown = SwingUtilities.convertRectangle(last.parent, last.bounds, scroll.viewport)
            // The page must first be laid out at its preferred height and be taller than the
            // viewport, or scrolling proves nothing. For example, a page wanting 900 in a viewport
            // 300 high passes this check, and its last field must then lie wholly inside the
            // viewport.
            seen = if (view.height != view.preferredSize.height || view.height <= scroll.viewport.height) "page ${view.size}, wants ${view.preferredSize}, in ${scroll.viewport.size}"
                else if (!Rectangle(scroll.viewport.size).contains(shown)) "last field at $shown, scrolled to the end of ${scroll.viewport.size}" else ""
        }
        // Opened by the group's name, so the window starts on the group's first page and the
        // callback picks Entity Declaration itself.
        SwingUtilities.invokeAndWait { ShowSettingsUtil.getInstance().showSettingsDialog(project, "JPA Tools") }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals("", seen)
    }

    @Test
    fun `the JPA properties wizard stays on the screen with its buttons at its libraries step`(@TempDir folder: Path) {
        assumeFalse(GraphicsEnvironment.isHeadless(), "dialogs show only with a display")
        val module = ModuleManager.getInstance(springBootProject(folder)).modules.first()
        lateinit var wizard: JpaPropertiesWizard
        SwingUtilities.invokeAndWait {
            // ConfigureJpaAction's wizard: its libraries step is laid out at the window's full width (MigLayout's 100%)
            wizard = JpaPropertiesWizard(module).apply { isModal = false; show() }
            // Goes to the libraries step; five settle rounds follow for its layout and the
            // window's refit.
            wizard.nextButton.doClick()
        }
        repeat(5) { SwingUtilities.invokeAndWait { } }
        SwingUtilities.invokeAndWait {
            val screen = wizard.window.graphicsConfiguration.bounds
            val finish = wizard.nextButton.let { Rectangle(it.locationOnScreen, it.size) }
            // The next button reads Finish only on the last step, which confirms the libraries
            // step is the one shown.
            assertEquals("Finish", wizard.nextButton.text)
            // Both the whole window and the Finish button must lie inside the screen's bounds.
            assertTrue(screen.contains(wizard.window.bounds) && screen.contains(finish), "window ${wizard.window.bounds}, Finish $finish, screen $screen")
            wizard.close(DialogWrapper.CANCEL_EXIT_CODE)
        }
    }

    @Test
    fun `the security wizard's matchers step shows its rules list rows high, a rule added there too`(@TempDir folder: Path) {
        assumeFalse(GraphicsEnvironment.isHeadless(), "dialogs show only with a display")
        val module = ModuleManager.getInstance(springBootProject(folder)).modules.first()
        SwingUtilities.invokeAndWait {
            // NewSecurityConfigurationAction's wizard, as its licence check would start it (the check stays in force)
            val wizard = SecurityConfigurationWizard(NewSecurityConfigurationAction.getDefaultSecurityConfigurationContext(module))
                .apply { isModal = false; show() }
            // Two clicks on Next reach the matchers step.
            repeat(2) { wizard.nextButton.doClick() }
            val dialog = wizard.window as JDialog
            val tree = dialog.contentPane.find(Tree::class.java).first { it.isShowing }
            // the list's + shows its name (its icon is a blank placeholder here) and adds a rule; the step is laid out again with it
            val add = dialog.contentPane.find(ActionButton::class.java).first { it.presentation.text == "Add configuration" }
            // The + button must be wider than its text measured in its own font, so its name shows
            // whole.
            assertTrue(add.preferredSize.width > add.getFontMetrics(add.font).stringWidth(add.presentation.text), "+ is ${add.preferredSize}")
            // A press and a release of button 1 at (2, 2) with a click count of 1, dispatched
            // straight to the button, make one click that adds a rule.
            for (id in listOf(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED)) add.dispatchEvent(MouseEvent(add, id, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1))
            (dialog.contentPane as JComponent).revalidate()
            // The content pane is marked for layout first, so that validate lays the step out now
            // with the added rule.
            dialog.validate()
            val list = SwingUtilities.getAncestorOfClass(JScrollPane::class.java, tree)
            // The tree must hold two rows after the click.
            assertEquals(2, tree.rowCount)
            // The scroll pane around the tree must be at least five rows high; with rows 22 high
            // that is at least 110.
            assertTrue(list.height >= 5 * tree.getRowBounds(0).height, "rules list ${list.size}, a row ${tree.getRowBounds(0).height} high")
            // the chosen rule's fields below the list show whole
            val details = dialog.contentPane.find(Splitter::class.java).first { it.isShowing }.secondComponent
            // The splitter's lower side must get at least its minimum height.
            assertTrue(details.height >= details.minimumSize.height, "rule details ${details.size}, need ${details.minimumSize}")
            wizard.close(DialogWrapper.CANCEL_EXIT_CODE)
        }
    }
}
