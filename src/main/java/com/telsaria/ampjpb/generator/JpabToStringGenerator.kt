/*
 * Generates a toString method for an entity class from the language-specific Velocity template,
 * lists key fields first, and inserts the result at a chosen editor position. write drives the
 * flow. It locates an existing physical toString and may offer to generate one for an embedded id
 * class by running a fresh generator on that class. It then asks whether to replace the existing
 * method, and inside one write command it deletes, renders via generateToSting, reformats,
 * inserts, shortens references and moves the caret. The class is reached through a smart pointer,
 * and every step returns early if that pointer no longer resolves.
 */
package com.telsaria.ampjpb.generator

import com.google.common.collect.ComparisonChain
import com.telsaria.ampjpb.model.EmbeddedID
import com.telsaria.ampjpb.model.EntityKey
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog.InsertPosition
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.java.JavaBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiSubstitutor
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypeParameter
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.impl.source.PsiClassImpl
import com.intellij.psi.util.MethodSignature
import com.intellij.psi.util.MethodSignatureUtil
import com.intellij.util.IncorrectOperationException
import org.jetbrains.java.generate.GenerationUtil
import org.jetbrains.java.generate.element.ElementUtils

class JpabToStringGenerator(
        val project: Project,
        psiClass: PsiClass,
        private val keyFields: List<EntityKey>,
        private val fields: List<PsiField>,
) {
    private val classPointer: SmartPsiElementPointer<PsiClass> = SmartPointerManager.createPointer(psiClass)
    /**
     * The !! throws at construction if the helper has nothing for this class.
     */
    private val templateHelper: TemplateHelper = TemplateHelper.getInstance(psiClass)!!
    private val factory: PsiElementFactory = JavaPsiFacade.getElementFactory(project)
    private val javaCodeStyleManager: JavaCodeStyleManager = JavaCodeStyleManager.getInstance(project)
    private val codeStyleManager: CodeStyleManager = CodeStyleManager.getInstance(project)
    private val embeddedID = initEmbeddedId()

    /**
     * Embedded handling is enabled only when the first EmbeddedID key's first id member is among
     * the fields chosen for output; otherwise this returns null and the id is treated like any
     * other field.
     */
    private fun initEmbeddedId(): EmbeddedID? {
        val key = keyFields.find { it is EmbeddedID } ?: return null
        return if (fields.contains(key.idMembers[0])) key as EmbeddedID else null
    }

    fun write(askToRemove: Boolean = true, editor: Editor, insertPosition: InsertPosition) {
        val psiClass = classPointer.element ?: return

        // Only a toString with no parameters that the helper reports as physical counts as
        // existing; checkBases is false, so superclass methods are ignored.
        val existingMethod = getToStringSignature().let {
            MethodSignatureUtil.findMethodBySignature(psiClass, it, false)
                    ?.takeIf { templateHelper.isMethodPhysical(it) }
        }
        // Always uses InsertPosition.Last for the embedded class, whatever position the caller
        // chose, and runs before the replace prompt for this class.
        checkForEmbeddedId(editor, InsertPosition.Last)
        // With askToRemove false (the recursive call) this is false and the early return below is
        // skipped; with askToRemove true, declining the prompt for an existing method aborts here.
        val deleteExisting = askToRemove && deleteExistingMethod(existingMethod)
        if (askToRemove && existingMethod != null && !deleteExisting) return

        WriteCommandAction.runWriteCommandAction(project) {
            if (deleteExisting && askToRemove) {
                existingMethod?.let {
                    templateHelper.getOriginElement(it).delete()
                }
            }
            try {
                // Generates when the user agreed to replace, or when no physical toString exists;
                // an existing method with askToRemove false is left untouched.
                if (deleteExisting || existingMethod?.isPhysical != true) {
                    val method = generateToSting() ?: return@runWriteCommandAction
                    var element: PsiElement = CodeStyleManager.getInstance(editor.project!!).reformat(method)
                    val caretOffset = EntityUtil.getCaretOffset(psiClass, editor, insertPosition)
                    // The caret moves and spaces are trimmed only when both insertion and
                    // reference shortening return an element.
                    templateHelper.addElementToClass(psiClass, element, caretOffset)?.let {
                        element = it
                        templateHelper.shortenReferences(element)?.let {
                            element = it
                            templateHelper.trimSpaces(element as PsiMethod)
                            editor.caretModel.moveToOffset((element as PsiMethod).textOffset)
                            editor.scrollingModel.scrollToCaret(ScrollType.RELATIVE)
                        }
                    }
                }
            } catch (e: IncorrectOperationException) {
                // The error is logged and the write command still completes, leaving any deletion
                // already done.
                LOG.error(e)
            }
        }
    }

    private fun checkForEmbeddedId(editor: Editor, insertPosition: InsertPosition) {
        // Prompts only when an embedded id exists and its key class declares no toString of its
        // own; a dialog result of 0 means Yes.
        val embClass = embeddedID?.keyClass ?: return
        val existingMethod = MethodSignatureUtil.findMethodBySignature(embClass, getToStringSignature(), false)
        if (existingMethod == null) {
            val name = embClass.name ?: ""
            val isGenerate = Messages.showYesNoDialog(
                    project,
                    EntityResourceBundle.message("generate.tostring.composite.warning", name),
                    JavaBundle.message("generate.tostring.title"),
                    Messages.getQuestionIcon()
            ) == 0
            if (isGenerate) {
                // No key fields are passed, so the nested generator does no id ordering or
                // embedded handling and never recurses again; allFields also includes inherited
                // fields.
                val keyFields = listOf<EntityKey>()
                val fields = embClass.allFields.toList()
                val generator = JpabToStringGenerator(project, embClass, keyFields, fields)
                generator.write(false, editor, insertPosition)
            }
        }
    }

    private fun generateToSting(): PsiElement? {
        val psiClass = classPointer.element ?: return null
        val contextMap: MutableMap<String, Any> = HashMap()
        val selectedFields: MutableList<PsiField> = ArrayList(fields)
        //put key fields first
        val idFields = keyFields.flatMap { it.idMembers }
        // sortWith is stable, so id fields move to the front in their original order, e.g. [name,
        // id, age] with id as key becomes [id, name, age].
        selectedFields.sortWith(Comparator { o1, o2 ->
            val o1IsId = idFields.contains(o1)
            val o2IsId = idFields.contains(o2)
            ComparisonChain.start()
                    .compareTrueFirst(o1IsId, o2IsId)
                    .result()
        })

        // check if we use accessors or not when working with the fields
        val useAccessors = selectedFields.any { psiClass is PsiClassImpl && it.hasModifierProperty(PsiModifier.PRIVATE) && it.containingClass != psiClass }

        // The embedded id field is taken out of the normal field list and exposed to the template
        // separately under the embedded key.
        if (embeddedID != null) {
            val field = embeddedID.idMembers[0]
            selectedFields.remove(field)
            contextMap[EMBEDDED] = ElementUtils.getOnlyAsFieldAndMethodElements(listOf(field), emptyList(), useAccessors)[0]
        }

        // Without a class name nothing is generated.
        contextMap[ENTITY_NAME] = psiClass.name ?: return null

        // The template variant follows the class's source language; the !! below throws if
        // Velocity returns no text.
        val methodText = GenerationUtil.velocityGenerateCode(
                psiClass,
                selectedFields,
                emptySet(), LinkedHashMap(),
                contextMap,
                JpabObjectMethodsTemplatesManager.getInstance().getToStringTemplate(SourceLanguage.from(psiClass)).template,
                0, false, useAccessors)
        return templateHelper.createMethodFromText(methodText!!, psiClass)
    }

    /**
     * Returns true only when a method exists and the user picks Yes in a dialog naming the class.
     */
    private fun deleteExistingMethod(existingMethod: PsiMethod?): Boolean {
        val psiClass = classPointer.element ?: return false
        val shouldDeleteExistingMethods = if (existingMethod != null) {
            val text = EntityResourceBundle.message("generate.tostring.already.defined.warning", psiClass.qualifiedName ?: "")
            Messages.showYesNoDialog(
                    project,
                    text,
                    JavaBundle.message("generate.equals.and.hashcode.already.defined.title"),
                    Messages.getQuestionIcon()
            ) == 0
        } else {
            false
        }
        return shouldDeleteExistingMethods
    }

    /**
     * Matches toString with no parameters and no type parameters, the only shape this generator
     * looks for or replaces.
     */
    private fun getToStringSignature(): MethodSignature {
        return MethodSignatureUtil.createMethodSignature(
                "toString",
                PsiType.EMPTY_ARRAY,
                PsiTypeParameter.EMPTY_ARRAY,
                PsiSubstitutor.EMPTY
        )
    }

    companion object {
        /**
         * ENTITY_NAME and EMBEDDED are the context-map keys the template reads, next to the field
         * list.
         */
        const val ENTITY_NAME = "entityName"
        const val EMBEDDED = "embedded"
        private val LOG = Logger.getInstance(JpabToStringGenerator::class.java)
    }
}
