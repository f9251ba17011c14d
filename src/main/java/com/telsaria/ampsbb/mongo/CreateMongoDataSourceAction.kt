package com.telsaria.ampsbb.mongo

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampsbb.jpa.datasource.AbstractDataSourceAction
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.intellij.openapi.actionSystem.AnActionEvent

class CreateMongoDataSourceAction : AbstractDataSourceAction() {

    override fun doActionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // Nothing happens without a project; the dialog opens for the module chosen by the
        // callback.
        CompositeProjectUtils.selectModule(e) { module ->
            MongoConfigurationDialog(project, module, SpringBundle.message("spring.mongodb.datasource")).showAndConfigure()
        }
    }

    override fun update(e: AnActionEvent) {
        // Icon is set before the parent update so the parent can still adjust the presentation.
        e.presentation.icon = JpaIcons.MongoDb.MongoDb
        super.update(e)
    }
}
