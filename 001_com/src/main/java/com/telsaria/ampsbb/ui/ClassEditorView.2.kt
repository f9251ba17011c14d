package com.telsaria.ampsbb.ui

import com.telsaria.ampintellij.ui.component.ClassField
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.ui.SourceRootComboBox
import com.telsaria.ampjpb.util.SourceLanguageUtil
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.ui.dsl.bindItem
import com.intellij.execution.application.ClassEditorField
import com.intellij.ide.util.DirectoryChooser
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.lockOrSkip
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.modules
import com.intellij.openapi.roots.JavaProjectRootsUtil
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.SourceFolder
import com.intellij.openapi.ui.validation.WHEN_PROPERTY_CHANGED
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiNameHelper
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.refactoring.RefactorJBundle
import com.intellij.refactoring.ui.PackageNameReferenceEditorCombo
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bind
import org.jetbrains.jps.model.java.JavaSourceRootType
import org.jetbrains.jps.model.module.JpsModuleSourceRootType
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KMutableProperty0

/** Module name suffixes of AOT-processing modules, which are never offered as targets. */
private val aotSuffixes = setOf(".aot", ".aotTest")

fun Panel.languageRadioGroup(
    project: Project,
    languages: List<SourceLanguage>,
    prop: KMutableProperty0<SourceLanguage>,
) {
    // Nothing to choose from
    if (languages.size < 2) return

    buttonsGroup {
        row(SpringBundle.title("classEditor.language")) {
            for (language in languages) {
                radioButton(language.name, language).gap(RightGap.SMALL)
            }
        }
    }.bind(prop)
    // The chosen language is remembered only when the dialog is applied, not on every radio button
    // click.
    onApply {
        SourceLanguageUtil.memorizeLastSelectedLanguage(project, prop.get())
    }
}

fun Row.sourceRootCombo(
    project: Project,
    sourceRoots: List<PsiDirectory>,
    prop: KMutableProperty0<PsiDirectory>,
): Cell<SourceRootComboBox> {
    val sourceRootCombo = SourceRootComboBox(project).also {
        it.setModel(sourceRoots, prop.get())
    }
    return cell(sourceRootCombo).onApply {
        // Setting the model with the current value preselects it, so an empty selection on apply
        // is treated as an error.
        val value = sourceRootCombo.selectedDirectory ?: error("Source root directory is not selected")
        prop.set(value)
    }
}

fun Row.classField(project: Project): Cell<JBTextField> =
    textField().validationOnApply {
        // Only a dotted Java-style qualified name passes; an empty text is rejected here, unlike
        // the package field.
        if (!PsiNameHelper.getInstance(project).isQualifiedName(it.text)) error("Invalid class name") else null
    }

fun Row.sourceRootCombo(
    project: Project,
    sourceRoots: List<DirectoryChooser.ItemWrapper>,
): Cell<SourceRootComboBox> {
    val sourceRootCombo = SourceRootComboBox(project)
    sourceRootCombo.setModel(sourceRoots)
    return cell(sourceRootCombo)
}

fun Row.packageField(project: Project, recentsKey: String, text: String): Cell<PackageNameReferenceEditorCombo> {
    // The recents key groups previously entered packages in the combo's history, so it must be
    // non-blank.
    assert(recentsKey.isNotBlank())
    val packageField = PackageNameReferenceEditorCombo(
        text,
        project,
        recentsKey,
        RefactorJBundle.message("choose.destination.package.label")
    )
    return cell(packageField).validationOnApply {
        // An empty package is allowed
        if (it.text.isBlank()) null
        else if (!PsiNameHelper.getInstance(project).isQualifiedName(it.text)) error("Invalid package name")
        else null
    }
}

fun Cell<PackageNameReferenceEditorCombo>.bind(prop: ObservableMutableProperty<String>): Cell<PackageNameReferenceEditorCombo> {
    // Re-runs this cell's validation whenever the bound property changes, including changes made
    // elsewhere.
    validationRequestor(WHEN_PROPERTY_CHANGED(prop))
    with(component) {
        // Seeds the editor with the current value before either listener is attached, so this
        // first write is not echoed anywhere.
        component.text = prop.get()
        // Prevents the property and the editor from updating each other in a loop
        val mutex = AtomicBoolean()
        // Writing the editor text fires documentChanged; the shared mutex skips that nested call,
        // so the change is not written back into the property.
        prop.afterChange { mutex.lockOrSkip { component.text = it } }
        component.childComponent.document.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                // Uses the outer receiver's text, and a property change made here is not pushed
                // back into the editor while the mutex is held.
                mutex.lockOrSkip { prop.set(text) }
            }
        })
    }
    return this
}

fun Row.classField(
    project: Project,
    prop: KMutableProperty0<String>,
    scope: GlobalSearchScope = GlobalSearchScope.allScope(project),
): Cell<ClassEditorField> {
    val component = ClassField.classTextField(project, scope)
    return cell(component).bindItem(prop)
}

fun Project.suitableSourceRoots(includeTests: Boolean): List<SourceFolder> =
    suitableModules.map { module -> module.getSuitableSourceRootFolders(includeTests) }.flatten()

internal fun Project.sourceRootVirtualFiles(type: JavaSourceRootType): List<VirtualFile> =
    suitableSourceRoots(setOf(type)).mapNotNull { it.file }.toList()

private fun Project.suitableSourceRoots(sourceRootTypes: Set<JpsModuleSourceRootType<*>>): List<SourceFolder> =
    suitableModules.flatMap { module -> module.getSuitableSourceRootFolders(sourceRootTypes) }.toList()

val Project.suitableModules: List<Module>
    get() = modules.filterNot { it.isAot() }

fun Module.getSuitableSourceRootFolders(sourceRootTypes: Set<JpsModuleSourceRootType<*>>): List<SourceFolder> =
    ModuleRootManager.getInstance(this).contentEntries.asSequence()
        .map { entry -> entry.getSourceFolders(sourceRootTypes) }
        .flatten()
        .filterNot(JavaProjectRootsUtil::isForGeneratedSources)
        .toList()

fun Module.getSuitableSourceRootFolders(includeTests: Boolean): List<SourceFolder> {
    // For example, includeTests = false yields only SOURCE, so only production roots are returned.
    val sourceRootTypes = buildSet<JpsModuleSourceRootType<*>> {
        add(JavaSourceRootType.SOURCE)
        if (includeTests) add(JavaSourceRootType.TEST_SOURCE)
    }
    return getSuitableSourceRootFolders(sourceRootTypes)
}

fun Iterable<SourceFolder>.toPsiDirs(project: Project): List<PsiDirectory> =
    mapNotNull { sf -> sf.file?.toPsiDir(project) }

/**
 * For example, a module named "app.aotTest" is excluded, while "app.test" is kept.
 */
private fun Module.isAot(): Boolean = aotSuffixes.any { name.endsWith(it) }
