@file:JvmName("LiquibaseChangePanelKt")

package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampjpb.util.XmlHelper
import com.intellij.psi.xml.XmlTag

fun PreviewTextEditor.updateByTag(xmlTag: XmlTag, dialog: ChangeLogPreviewDialog) {
    val xmlSource = xmlTag.text
    // Null or blank text is passed through unchanged, so the reformatter never receives empty
    // input.
    val r = if (xmlSource.isNullOrBlank()) {
        xmlSource
    } else {
        XmlHelper.reformatXmlSource(dialog.getProject(), xmlSource)
    }
    this.setText(r)
}
