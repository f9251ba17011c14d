/*
 * Shows a test class's context arguments as one editable text cell. Reading fetches the list from
 * SpringTestContextManager and joins it with ", ". Editing splits the text back into a list and
 * stores it inside a named write command on the class's file.
 */
package com.telsaria.ampsbb.test.inspector.context.items

import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.test.inspector.context.SpringTestContextInspectorModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.openapi.command.WriteCommandAction

internal class ArgsItem(model: SpringTestContextInspectorModel) :

    SpringInspectorModelItem<SpringTestContextInspectorModel, String>(model) {

    override val inputPrompt: String = "--app.test=one"
    private val springBootTestContextManager = SpringTestContextManager.getInstance(project)

    override fun getName() = TestGenerationBundle.message("spring.test.context.model.context.args")

    /**
     * The result is null when the model has no class or the manager returns null, so the cell then
     * shows no value.
     */
    override fun doGetValue(): String? =model.psiClass?.let {
        springBootTestContextManager.getArgs(it)
    }?.joinToString(", ")

    override fun setValue_(value: String) {
        model.psiClass?.let { psiClass ->
            val args = value.split(",").map { it.trim() }.filter { it.isNotEmpty() }
            WriteCommandAction.runWriteCommandAction(project, "Set Arguments", null, Runnable {
                springBootTestContextManager.setArgs(psiClass, args)
            }, psiClass.containingFile)
        }
    }

    override fun getTooltipText(): String {
        return TestGenerationBundle.message("spring.test.context.model.context.args.description")
    }

}
