/*
 * Offers the full set of test palette items for classes that the project's
 * SpringTestContextManager treats as test classes. accepts applies two gates. First, the file must
 * be in a test root. Second, a focused class must exist and pass
 * SpringTestContextManager.isTestClass. Any failure returns false. findItems then concatenates the
 * items from seven sub-contributors.
 */
package com.telsaria.ampsbb.test.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.isInTestRoot
import com.telsaria.ampsbb.test.palette.impl.AutoConfigurationsPaletteContributor
import com.telsaria.ampsbb.test.palette.impl.AutoWireBeanPaletteContributor
import com.telsaria.ampsbb.test.palette.impl.TestConfigurationPaletteContributor
import com.telsaria.ampsbb.test.palette.impl.TestExecutionListenerPaletteContributor
import com.telsaria.ampsbb.test.palette.impl.TestPropertiesPaletteContributor
import com.telsaria.ampsbb.test.palette.impl.WebTestsPaletteContributor
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.openapi.editor.Editor

class TestPaletteContributor : PaletteContributor {

    override fun accepts(session: PaletteModelResolveSession): Boolean {
        if (!session.psiFile.isInTestRoot()) {
            return false
        }

        // The focused class is resolved from the file and editor. The session's editor is cast
        // unchecked, so a non-Editor value throws.
        val psiClass = EditorUtils.getFocusedPsiClass(session.psiFile, session.editor as Editor) ?: return false
        val project = psiClass.project
        // The manager is looked up per project through the class's own project.
        val testContextManager = SpringTestContextManager.getInstance(project)

        return testContextManager.isTestClass(psiClass)
    }

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // The items appear in list order, with mock items last. The sub-contributors' accepts
        // methods are not called; each one's findItems receives the same session directly.
        return listOf<PaletteContributor>(
                AutoWireBeanPaletteContributor(),
                TestConfigurationPaletteContributor(),
                AutoConfigurationsPaletteContributor(),
                TestPropertiesPaletteContributor(),
                TestExecutionListenerPaletteContributor(),
                WebTestsPaletteContributor(),
                MockTestsPaletteContributor()
        ).flatMap { it.findItems(session) }
    }

    override fun contributorType() = PaletteContributorModelType.TEST
}
