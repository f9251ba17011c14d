package com.telsaria.ampjpb.ui.settings

import com.intellij.openapi.util.Disposer
import com.telsaria.ampjpb.config.ViewModeStateComponent
import com.telsaria.ampjpb.find
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.JCheckBox
import javax.swing.JRadioButton
import javax.swing.SwingUtilities
import javax.swing.text.JTextComponent
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class DesignerSettingsTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    @Test
    fun `the Minimalistic view mode's help names the Generate and intention actions shortcuts`(@TempDir folder: Path) {
        host.openProject(folder)
        var comments = listOf<String>()
        SwingUtilities.invokeAndWait {
            val page = JpaDesignersConfigurable()
            val component = page.createComponent()
            page.reset()
            component.find(JRadioButton::class.java).first { it.text == "Minimalistic" }.doClick()
            comments = component.find(JTextComponent::class.java).map { it.text }
            page.disposeUIResources()
        }
        assertTrue(comments.any { "Generate code with Alt+Insert and intention actions with Alt+Enter" in it }, "$comments")
    }

    @Test
    fun `a designer's Palette checkbox ticked in the Custom view mode is saved`(@TempDir folder: Path) {
        host.openProject(folder)
        var palette = listOf<Boolean?>()
        SwingUtilities.invokeAndWait {
            val page = JpaDesignersConfigurable()
            val component = page.createComponent()
            page.reset()
            component.find(JRadioButton::class.java).first { it.text == "Custom" }.doClick()
            val table = component.find(DesignerTable::class.java).first()
            val before = table.getValueAt(0, 2) as Boolean
            table.editCellAt(0, 2)
            (table.editorComponent as JCheckBox).doClick()
            page.apply()
            palette = listOf(before, ViewModeStateComponent.getInstance().state.entityDesigner?.isPalette)
            page.disposeUIResources()
        }
        assertEquals(listOf(true, false), palette)
    }
}
