/*
 * Presents the active profiles of the model's test class as one comma-separated text row with
 * completion. Reading asks SpringTestContextManager for the class's profile list and joins it into
 * text. Writing splits the edited text back into names and hands them to the same manager inside a
 * write command on the class's file. Completion candidates come from ProfileService for the module
 * that contains the class. While the model has no class, every path returns early with null, no
 * change, or an empty list.
 */
package com.telsaria.ampsbb.test.inspector.context.items

import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.inspector.items.DefaultCompletionPTableItem
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.service.ProfileService
import com.telsaria.ampsbb.test.inspector.context.BaseTestContextInspectorModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.intellij.openapi.command.WriteCommandAction

class ProfilesItem(model: BaseTestContextInspectorModel) :
    SpringInspectorModelItem<BaseTestContextInspectorModel, String>(model), DefaultCompletionPTableItem<String> {

    private val springBootTestContextManager = SpringTestContextManager.getInstance(project)

    override fun getName(): String {
        return TestGenerationBundle.message("spring.test.context.model.context.profiles")
    }

    override fun doGetValue(): String? {
        val psiClass = model.psiClass ?: return null
        // The names are joined with ", ", so a list of dev and test shows as "dev, test", which is
        // the form setValue_ splits back apart.
        val activeProfiles = springBootTestContextManager.getActiveProfiles(psiClass)
        return activeProfiles.joinToString(", ")
    }

    override fun setValue_(value: String) {
        val psiClass = model.psiClass ?: return
        // Pieces are trimmed after splitting on ",", so the joined form "dev, test" comes back as
        // "dev" and "test"; empty pieces from ",," or a trailing comma are dropped, and an empty
        // value passes an empty list.
        val args = value.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val runnable = Runnable {
            springBootTestContextManager.setActiveProfiles(psiClass, args)
        }
        // The change runs as a write command named "Set Profiles", and the class's containing file
        // is passed as the file the command works on.
        WriteCommandAction.runWriteCommandAction(project, "Set Profiles", null, runnable, psiClass.containingFile)
    }

    override fun getTooltipText(): String {
        return TestGenerationBundle.message("spring.test.context.model.context.profiles.description")
    }

    override val candidates: List<String> get() {
        // If there is no class, or the class has no module, the chain falls through to the empty
        // list.
        model.psiClass
            ?.let { it.module() }
            ?.let {
                return ProfileService.getInstance(project).collectProfiles(it)
            }
        return emptyList()
    }
}
