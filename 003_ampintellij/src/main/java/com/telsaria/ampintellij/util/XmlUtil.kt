package com.telsaria.ampintellij.util

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.xml.XmlTag

fun XmlTag.setAttributeUnderWriteAction(attrName: String, value: String?) {
    // The containing file is read under a read action and passed so the write command is tied to
    // that file.
    WriteCommandAction.writeCommandAction(this.project, runReadAction { this.containingFile }).run<RuntimeException> {
        setAttribute(attrName, value)
    }
}

fun XmlTag.setAttributeEscape(attrName: String, value: String?) {
    // The value is escaped before being set; a null value is passed through unescaped.
    setAttribute(attrName, value?.let { StringUtil.escapeXmlEntities(it) })
}
