package com.telsaria.ampjpb.ui

import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.SourceLanguageUtil
import com.intellij.openapi.project.Project

abstract class SourceLanguageRadioButtonPanel(val project: Project) : RadioButtonPanel<SourceLanguage>(
    listOf(SourceLanguage.KOTLIN, SourceLanguage.JAVA)
) {
    init {
        // Starts on the project's language: hidden without Kotlin, the panel must not keep its first item.
        selectedItem = SourceLanguageUtil.getLanguageNN(project)
    }

    open fun shouldBeAdded(): Boolean {
        // By default the panel is shown only when the project supports Kotlin.
        return HProjectUtils.isKotlinSupport(project)
    }

    open fun sourceLanguage(): SourceLanguage {
        // Throws when nothing is selected, so call it only after a choice exists in the panel.
        return selectedItem!!
    }

    open fun postProcess() {}
}
