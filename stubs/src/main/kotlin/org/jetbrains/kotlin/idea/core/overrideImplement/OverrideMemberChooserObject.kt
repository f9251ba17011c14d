// Stand-in for the K1 Kotlin plug-in's OverrideMemberChooserObject: a member to override, made from its descriptor, and the writing of such members.
package org.jetbrains.kotlin.idea.core.overrideImplement

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import org.jetbrains.kotlin.descriptors.CallableMemberDescriptor
import org.jetbrains.kotlin.psi.KtClassOrObject

interface OverrideMemberChooserObject {
    val project: Project
    val descriptor: CallableMemberDescriptor
    val immediateSuper: CallableMemberDescriptor
    val bodyType: BodyType
    val preferConstructorParameter: Boolean

    enum class BodyType { NO_BODY, EMPTY, SUPER, QUALIFIED_SUPER, FROM_TEMPLATE }

    companion object {
        fun create(
            project: Project,
            descriptor: CallableMemberDescriptor,
            immediateSuper: CallableMemberDescriptor,
            bodyType: BodyType,
            preferConstructorParameter: Boolean = false,
        ): OverrideMemberChooserObject = OverrideMemberChooserObjectImpl(project, descriptor, immediateSuper, bodyType, preferConstructorParameter)

        /**
         * Writes the members into the class. The stand-in runs no K1 analysis, so no descriptor carries a
         * signature to write (OverrideResolver reports none): the class is left as it is.
         */
        fun generateMembers(editor: Editor?, classOrObject: KtClassOrObject, selectedElements: Collection<OverrideMemberChooserObject>, copyDoc: Boolean) {
        }
    }
}

private class OverrideMemberChooserObjectImpl(
    override val project: Project,
    override val descriptor: CallableMemberDescriptor,
    override val immediateSuper: CallableMemberDescriptor,
    override val bodyType: OverrideMemberChooserObject.BodyType,
    override val preferConstructorParameter: Boolean,
) : OverrideMemberChooserObject
