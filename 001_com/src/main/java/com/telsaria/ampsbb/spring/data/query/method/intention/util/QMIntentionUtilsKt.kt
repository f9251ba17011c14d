@file:JvmName("QMIntentionUtilsKt")

package com.telsaria.ampsbb.spring.data.query.method.intention.util

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.util.concurrency.annotations.RequiresWriteLock

/**
 * Must run under the write lock because it changes the writable flag of the virtual file.
 */
@RequiresWriteLock
fun Editor.makeFileWritableIfUnitTestMode() {
    if (ApplicationManager.getApplication().isUnitTestMode) {
        // A document with no backing file is left as is.
        FileDocumentManager.getInstance().getFile(document)?.isWritable = true
    }
}
