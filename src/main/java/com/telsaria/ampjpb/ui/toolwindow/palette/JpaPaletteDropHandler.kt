/*
 * Lets an editor accept palette drops as well as ordinary file drops. File lists go to the base
 * FileDropHandler, while a palette Item wrapped in an AtomicReference under
 * JpaPalette.WRAP_DATA_FLAVOR is passed to the palette to add to the source.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.intellij.ide.dnd.FileCopyPasteUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.impl.EditorWindow
import com.intellij.openapi.fileEditor.impl.text.FileDropHandler
import com.intellij.openapi.project.Project

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.util.concurrent.atomic.AtomicReference

class JpaPaletteDropHandler(editor: Editor, private val jpaPalette: JpaPalette): FileDropHandler(editor) {

    /**
     * Accepts when the base handler does, or when any offered flavor equals the palette flavor.
     */
    override fun canHandleDrop(transferFlavors: Array<DataFlavor>): Boolean {
        if (super.canHandleDrop(transferFlavors)) return true
        for (dataFlavor in transferFlavors) {
            if (dataFlavor == JpaPalette.WRAP_DATA_FLAVOR) return true
        }
        return false
    }

    override fun handleDrop(t: Transferable, project: Project?, editorWindow: EditorWindow?) {
        if (project == null) return
        val fileList = FileCopyPasteUtil.getFileList(t)
        // File drops take priority, so a palette item is read only when no file list is present.
        if (fileList != null) {
            super.handleDrop(t, project, editorWindow)
        } else {
            val atomicReference = t.getTransferData(JpaPalette.WRAP_DATA_FLAVOR)
            // A payload that is not an AtomicReference holding an Item is dropped silently.
            val item: Item = (atomicReference as? AtomicReference<*>)?.get() as? Item ?: return
            jpaPalette.addItemToSource(item, true)
        }
    }
}
