/*
 * Builds Swing components for Kafka dialogs. classTextField passes straight through to ClassField
 * and only supplies a default title and an everything-visible checker.
 * kafkaConfigurationClassCombo fills a ClassComboBoxWithAddButton with the given classes and with
 * defaults for its new-class dialog. It applies the caller's customize block last, so callers can
 * override any of those defaults.
 */
package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampintellij.ui.component.ClassField
import com.telsaria.ampsbb.ui.create.clazz.ClassComboBoxBuilder
import com.telsaria.ampsbb.ui.create.clazz.ClassComboBoxWithAddButton
import com.intellij.execution.application.ClassEditorField
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope

object KafkaUiComponents {
        fun classTextField(
            project: Project,
            scope: GlobalSearchScope,
            @NlsContexts.DialogTitle classChooserTitle: String = "Choose Class",
            visibilityChecker: JavaCodeFragment.VisibilityChecker = JavaCodeFragment.VisibilityChecker.EVERYTHING_VISIBLE
        ): ClassEditorField =
            ClassField.classTextField(project, scope, classChooserTitle, visibilityChecker)

        fun kafkaConfigurationClassCombo(
            project: Project,
            classes: List<PsiClass>,
            newClassLocationScope: GlobalSearchScope = GlobalSearchScope.allScope(project),
            recentKey: String? = null,
            customize: ClassComboBoxBuilder.() -> Unit = {}
        ): ClassComboBoxWithAddButton =
            ClassComboBoxWithAddButton.build(project) {
                items = classes
                dialogTitle = "New Kafka Configuration"
                defaultClassName = "KafkaConfiguration"
                // Directories for newly created classes come from newClassLocationScope, which
                // defaults to the whole project including libraries.
                defaultPackageDirProvider = createDefaultPackageDirProvider(newClassLocationScope)
                // The explicit receiver tells the builder property apart from the parameter of the
                // same name.
                this.recentKey = recentKey
                // This runs after every default above, so assignments made in customize replace
                // them.
                customize()
            }
    }
