/*
 * Presents the lock mode of a named query as a choice among all LockModeType values. It reads the
 * mode from the model under a read action and writes it back to the annotation's lockMode
 * attribute inside a write command.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.nq

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEnum
import com.telsaria.ampjpb.model.LockModeType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.EntityNamedQueryModel
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import java.util.LinkedHashSet

class NamedQueryLockModeItem(project: Project, model: EntityNamedQueryModel)
    : NamedQueryItem<LockModeType>(project, model), OptionsTableItem<LockModeType> {

    /**
     * Returns null when the model holds no named query.
     */
    override fun doGetValue(): LockModeType? =
            ReadAction.compute<LockModeType, RuntimeException> {
                model.namedQuery?.lockMode
            }

    override fun setValue_(value: LockModeType?) {
        val namedQueryAnn = model.psiElement ?: return
        WriteCommandAction.runWriteCommandAction(project) {
            // NONE and null both yield a null attribute value. Any other mode X becomes the
            // resolved LockModeType qualified name, a dot, and X's name.
            val enumValStr = value?.let {
                if (it != LockModeType.NONE)
                    JpaEnum.LockModeType.getFqn(project, namedQueryAnn.module()) + "." + it.name
                else null
            }
            EntityWriter.getInstance(namedQueryAnn).setAnnotationValue(namedQueryAnn, "lockMode", enumValStr, true)
        }
    }

    override fun getName() = EntityResourceBundle.message("lock.mode")

    /**
     * Options keep the declaration order of LockModeType.
     */
    override fun getOptions(): LinkedHashSet<LockModeType> = LockModeType.values().toCollection(LinkedHashSet<LockModeType>())
}
