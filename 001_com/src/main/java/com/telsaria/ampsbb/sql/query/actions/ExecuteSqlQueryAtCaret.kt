package com.telsaria.ampsbb.sql.query.actions

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.sql.editor.SqlEditorWithPreview
import com.intellij.openapi.actionSystem.DataContext

/**
 * The action is offered only when an SQL editor with preview is selected and the project has no
 * Ultimate subscription.
 */
internal fun isAvailable(context: DataContext): Boolean {
    return SqlEditorWithPreview.getSelectedEditor(context) != null && !HProjectUtils.hasUltimateSubscription()
}
