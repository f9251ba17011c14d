/*
 * Supplies an inlay hints provider in the annotations group for Spring Data AOT method queries,
 * with no settings and an empty configuration panel. For each file, getCollectorFor decides
 * whether hints apply by checking the subscription state, Spring Data and Boot 3 detection, and
 * the module's AOT build setup. When all checks pass, it hands the file and editor to
 * AotMethodQueryInlayHintsCollector. Before the preview runs, preparePreview marks the preview
 * editor through PREVIEW_KEY, so code reading that key can tell preview rendering apart from real
 * files.
 */
package com.telsaria.ampsbb.spring.data.aot

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.spring.data.SpringDataMessageBundle
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.codeInsight.hints.ChangeListener
import com.intellij.codeInsight.hints.ImmediateConfigurable
import com.intellij.codeInsight.hints.InlayGroup
import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile
import com.intellij.ui.dsl.builder.panel

import javax.swing.JComponent

internal class AotMethodQueryInlayHintsProvider : InlayHintsProvider<NoSettings> {

    companion object {
        /**
         * User-data flag that preparePreview sets to true on the settings preview editor.
         */
        val PREVIEW_KEY: Key<Boolean> = Key.create<Boolean>("amplicode.spring.data.aot.preview")
        /**
         * Stable id under which the platform stores this provider's settings; the key property
         * returns it.
         */
        val KEY = SettingsKey<NoSettings>("amplicode.spring.data.aot.method.query")
    }

    override val group = InlayGroup.ANNOTATIONS_GROUP
    override val key: SettingsKey<NoSettings>
        get() = KEY

    override val name = SpringDataMessageBundle.message("spring.data.aot.method.query.inlay.provider.name")
    override val description = SpringDataMessageBundle.message("spring.data.aot.method.query.inlay.provider.description")

    /**
     * Sample repository shown in the settings preview; its two derived query methods serve as
     * sample targets for hints.
     */
    override val previewText = """
        public interface UserRepository extends JpaRepository<User, Long> {
            List<User> findByLastName(String lastName);
            List<User> findByAgeGreaterThan(int age);
        }
    """.trimIndent()

    override fun createSettings() = NoSettings()

    override fun createConfigurable(settings: NoSettings) = object : ImmediateConfigurable {
        override fun createComponent(listener: ChangeListener): JComponent {
            return panel { }
        }
    }

    override fun preparePreview(editor: Editor, file: PsiFile, settings: NoSettings) {
        editor.putUserData(PREVIEW_KEY, true)
    }

    override fun getCollectorFor(
        file: PsiFile,
        editor: Editor,
        settings: NoSettings,
        sink: InlayHintsSink
    ): InlayHintsCollector? {
        // Hints are suppressed entirely whenever an Ultimate subscription is reported, before any
        // project checks run.
        if (HProjectUtils.hasUltimateSubscription()) {
            return null
        }
        // Both conditions must hold: the project must be detected as Spring Data and as Spring
        // Boot 3. Failing either yields no collector.
        if (!HProjectUtils.isSpringDataProject(file.project)
            || !SpringUtil.isBoot3(file.project)
        ) {
            return null
        }
        // Skip modules whose build is known to lack AOT processing
        val buildModule = file.module?.let {
            BuildSystemModuleProvider.getBuildSystemModule(it)
        }
        // A file with no module, or a module with no known build system, leaves buildModule null
        // and still gets hints. Only a build module that reports AOT as not configured is skipped.
        if (buildModule != null && !buildModule.isAotConfigured()) {
            return null
        }
        // A new collector is created on each call, bound to this editor and file.
        return AotMethodQueryInlayHintsCollector(editor, file)
    }
}
