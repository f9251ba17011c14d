/*
 * Generates equals and hashCode for a JPA entity class from its key fields by rendering Velocity
 * templates and inserting the resulting methods into the class. The public write method
 * re-resolves the class through a smart pointer and finds its existing equals and hashCode. It
 * lets the user pick one key kind when a natural id is mixed with other keys, and offers to
 * generate the methods for IdClass or embedded-id classes through a nested generator. It then asks
 * whether to replace existing methods. Inside one write command it builds the methods with
 * generateMembers, reformats them, inserts them one after another and moves the caret after the
 * last one. idFieldsToInclude is filled at construction and must be recomputed whenever keyFields
 * changes.
 */
package com.telsaria.ampjpb.generator

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.telsaria.ampjpb.model.EmbeddedID
import com.telsaria.ampjpb.model.EntityKey
import com.telsaria.ampjpb.model.IdClass
import com.telsaria.ampjpb.model.NaturalId
import com.telsaria.ampjpb.model.SimpleId
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.model.getKeyFields
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.generation.GenerateEqualsHelper
import com.intellij.java.JavaBundle
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnonymousClass
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiType
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.codeStyle.VariableKind
import com.intellij.psi.impl.source.PsiClassImpl
import com.intellij.psi.util.MethodSignatureUtil
import com.intellij.psi.util.endOffset
import com.intellij.util.IncorrectOperationException
import java.util.Random
import kotlin.math.abs
import org.jetbrains.java.generate.GenerationUtil

/**
 * Open so that subclasses can change how nested generators are built, which fields hashCode uses,
 * whether hashCode reads through accessors, and how a Hibernate project is detected.
 */
open class JpabEqualsAndHashCodeGenerator(
    val project: Project,
    val psiClass: PsiClass,
    keyFields: List<EntityKey>
) {
    /**
     * Each read or write step resolves the class again through this pointer and stops quietly when
     * the class no longer exists, so the generator can outlive edits to the file.
     */
    private val classPointer: SmartPsiElementPointer<PsiClass> = KotlinAsJavaSmartPointerFactory.createPointer(psiClass)
    /**
     * Kept as a mutable copy because checkForSeveralKeyTypes may replace its contents with the
     * single key kind the user picks.
     */
    private val keyFields: MutableList<EntityKey> = keyFields.toMutableList()
    private val javaCodeStyleManager: JavaCodeStyleManager
    private val codeStyleManager: CodeStyleManager
    private val templateHelper: TemplateHelper
    /**
     * Non-static members of every key, passed to the equals template; reassigned when the user
     * narrows the key set.
     */
    private var idFieldsToInclude: List<PsiMember>

    companion object {
        private val LOG: Logger = Logger.getInstance(JpabEqualsAndHashCodeGenerator::class.java)
        // These names are keys of the Velocity context map and must match the variables read by
        // the equals and hashCode templates.
        const val INSTANCE_NAME = "instanceBaseName"
        const val BASE_PARAM_NAME = "baseParamName"
        const val SUPER_HAS_EQUALS = "superHasEquals"
        const val CHECK_PARAMETER_WITH_INSTANCEOF = "checkParameterWithInstanceof"
        const val CHECK_PARAMETER_WITH_HIBERNATE = "checkParameterWithHibernate"
        const val CHECK_PARAMETER_WITH_SPRING = "checkParameterWithSpring"
        const val SIMPLE_ID = "simpleId"
        const val CONSTANT_VALUE = "constantValue"
    }

    init {
        javaCodeStyleManager = JavaCodeStyleManager.getInstance(project)
        codeStyleManager = CodeStyleManager.getInstance(project)
        // The non-null assertion throws during construction when no helper is available for the
        // class.
        templateHelper = TemplateHelper.getInstance(psiClass)!!
        idFieldsToInclude = getIdFields()
    }

    /**
     * With askToRemove false, as used for nested key classes, nothing is asked and nothing is
     * deleted, and an existing physical method is kept while only the missing one is generated. A
     * null editor makes the first member go to offset 0.
     */
    fun write(askToRemove: Boolean = true, editor: Editor?, insertAtCaretPosition: Boolean = false) {
        val existingObjectMethods = getObjectMethodsForClass() ?: return
        if (!checkForSeveralKeyTypes()) {
            return
        }
        checkCompositeClassesForEqualsAndHashCode()
        var deleteExisting = false

        if (askToRemove) {
            deleteExisting = deleteExistingMethods(existingObjectMethods.existingEquals,
                    existingObjectMethods.existingHashCode)
            // The user declined to replace existing methods, so generation stops before any write.
            if ((existingObjectMethods.existingEquals != null || existingObjectMethods.existingHashCode != null) && !deleteExisting) {
                return
            }
        }

        WriteCommandAction.runWriteCommandAction(project) {
            if (deleteExisting && askToRemove) {
                // Deletion runs inside the same write command as insertion, so both form one
                // undoable step.
                existingObjectMethods.existingEquals?.let { templateHelper.getOriginElement(it).delete() }
                existingObjectMethods.existingHashCode?.let { templateHelper.getOriginElement(it).delete() }
            }

            try {
                // Zero means the insert position is not chosen yet. With an editor, the first
                // member gets the caret or last position; every later member goes to the end of
                // the element inserted before it, so hashCode follows equals.
                var offset = 0
                val deleted = deleteExisting && askToRemove
                val members = generateMembers(if (deleted) null else existingObjectMethods.existingEquals,
                        if (deleted) null else existingObjectMethods.existingHashCode)
                for (member in members) {
                    CodeStyleManager.getInstance(project).reformat(member)
                    val insertPosition = if (insertAtCaretPosition) EntityAttributeEditDialog.InsertPosition.Caret else EntityAttributeEditDialog.InsertPosition.Last
                    if (offset == 0 && editor != null) {
                        offset = EntityUtil.getCaretOffset(existingObjectMethods.psiClass, editor, insertPosition)
                    }
                    // When adding or shortening fails, that member is skipped and the offset stays
                    // where it was for the next one.
                    val created = templateHelper.addElementToClass(existingObjectMethods.psiClass, member, offset) ?: continue
                    val shortened = templateHelper.shortenReferences(created) ?: continue
                    templateHelper.trimSpaces(shortened as PsiMethod)

                    // Committing makes the document match the PSI, so the end offset read next and
                    // the following insertion use current positions.
                    PsiDocumentManager.getInstance(project).commitAllDocuments()

                    offset = created.endOffset
                }
                if (editor != null && !editor.isDisposed) {
                    editor.caretModel.moveToOffset(offset)
                    editor.scrollingModel.scrollToCaret(ScrollType.RELATIVE)
                }
            } catch (e: IncorrectOperationException) {
                LOG.error(e)
            }
        }
    }

    private data class ExistingObjectMethodsInfo(
            val psiClass: PsiClass,
            val existingEquals: PsiMethod?,
            val existingHashCode: PsiMethod?
    )

    /**
     * A found method that the helper reports as not physical is treated as absent, so it neither
     * triggers the replace prompt nor blocks generation.
     */
    private fun getObjectMethodsForClass(): ExistingObjectMethodsInfo? {
        return ReadAction.compute<ExistingObjectMethodsInfo?, Throwable> {
            val element = classPointer.element ?: return@compute null
            val psiClass = element
            var existingEquals: PsiMethod? = MethodSignatureUtil.findMethodBySignature(psiClass, GenerateEqualsHelper.getEqualsSignature(project, psiClass.resolveScope), false)
            if (existingEquals != null && !templateHelper.isMethodPhysical(existingEquals)) {
                existingEquals = null
            }
            var existingHashCode: PsiMethod? = MethodSignatureUtil.findMethodBySignature(psiClass, GenerateEqualsHelper.getHashCodeSignature(), false)
            if (existingHashCode != null && !templateHelper.isMethodPhysical(existingHashCode)) {
                existingHashCode = null
            }
            ExistingObjectMethodsInfo(psiClass, existingEquals, existingHashCode)
        }
    }

    /**
     * Returns true only when the user answers Yes; it returns false without a dialog when neither
     * method exists.
     */
    private fun deleteExistingMethods(existingEquals: PsiMethod?, existingHashCode: PsiMethod?): Boolean {
        if (existingEquals == null && existingHashCode == null) {
            return false
        }
        val text = ReadAction.compute<String, Throwable> {
            val element = classPointer.element ?: return@compute ""
            val psiClass = element
            if (psiClass is PsiAnonymousClass) {
                EntityResourceBundle.message("generate.equals.and.hashcode.already.defined.warning.anonymous")
            } else {
                EntityResourceBundle.message("generate.equals.and.hashcode.already.defined.warning", psiClass.qualifiedName ?: "")
            }
        }
        return Messages.showYesNoDialog(project, text, JavaBundle.message("generate.equals.and.hashcode.already.defined.title"),
                Messages.getQuestionIcon()) == Messages.YES
    }

    /**
     * With includeSimpleId false, SimpleId keys are dropped unless they are part of a composite
     * key; hashCode uses that narrower list.
     */
    private fun getIdFields(includeSimpleId: Boolean = true): List<PsiMember> {
        return keyFields
                .filter { if (!includeSimpleId) it !is SimpleId || it.isPartOfCompositeKey else true }
                .flatMap { it.idMembers }
                .filter { !it.hasModifierProperty(PsiModifier.STATIC) }
    }

    /**
     * Returns false only when the user cancels or closes the dialog; without a natural id mixed
     * with other keys it returns true and leaves keyFields as they are.
     */
    private fun checkForSeveralKeyTypes(): Boolean {
        val variants = ArrayList<EntityKey>()
        var haveNaturalId = false
        var haveEmbeddedId = false
        var haveIdClass = false
        var haveSimpleId = false

        for (key in keyFields) {
            when (key) {
                is NaturalId -> {
                    haveNaturalId = true
                    // A natural id is put at the front, so it is always the first variant.
                    variants.add(0, key)
                }
                is EmbeddedID -> {
                    haveEmbeddedId = true
                    variants.add(key)
                }
                is IdClass -> {
                    haveIdClass = true
                    variants.add(key)
                }
                is SimpleId -> {
                    haveSimpleId = true
                    variants.add(key)
                }
            }
        }

        if (haveNaturalId && (haveEmbeddedId || haveIdClass || haveSimpleId)) {
            val warning = EntityResourceBundle.message("generate.equals.and.hashcode.several.warning")
            val caption = EntityResourceBundle.message("generate.equals.and.hashcode.several.warning.title")
            // Buttons are shown reversed: Cancel, All, then the key variants from last to first
            val result = Messages.showDialog(project, warning, caption, variants.map { it::class.simpleName!! }.union(listOf("All", Messages.getCancelButton())).toTypedArray().reversedArray(), 0, Messages.getQuestionIcon())

            // Index 0 is Cancel, and a closed dialog gives a negative index; both abort
            // generation.
            if (result <= 0) {
                return false
            } else {
                // Worked case: with keys SimpleId and NaturalId, variants are [NaturalId,
                // SimpleId] and the buttons are [Cancel, All, SimpleId, NaturalId]. Result 1 (All)
                // gives field 2, which equals the size, so every key is kept. Result 2 gives field
                // 1, which is SimpleId, and result 3 gives field 0, which is NaturalId.
                val field = variants.size + 1 - result
                if (field < variants.size) {
                    keyFields.clear()
                    keyFields.add(variants[field])
                    // Recomputed so that equals uses only the members of the chosen key.
                    idFieldsToInclude = ReadAction.compute<List<PsiMember>, Throwable> { getIdFields() }
                }
            }
        }
        return true
    }

    /**
     * The IdClass check runs before the embedded-id check, and each can open its own Yes/No
     * dialog.
     */
    fun checkCompositeClassesForEqualsAndHashCode() {
        checkForClassId()
        checkForEmbeddedId()
    }

    /**
     * A Yes starts a nested generator for the embeddable class with askToRemove false and no
     * editor. Its methods are inserted without moving any caret, and only the missing ones are
     * created.
     */
    private fun checkForEmbeddedId() {
        val embeddedClassInfo = getEmbeddedId() ?: return

        if (embeddedClassInfo.needsGeneration) {
            val isGenerate = Messages.showYesNoDialog(project,
                    EntityResourceBundle.message("generate.equals.and.hashcode.composite.warning", "Embeddable class", embeddedClassInfo.idClass.name ?: ""),
                    JavaBundle.message("generate.equals.and.hashcode.already.defined.title"),
                    Messages.getQuestionIcon()) == Messages.YES
            if (isGenerate) {
                val generator = ReadAction.compute<JpabEqualsAndHashCodeGenerator, Throwable> {
                    getGeneratorForCompositeClass(embeddedClassInfo.idClass)
                }
                generator.write(false, null)
            }
        }
    }

    private fun checkForClassId() {
        val idClassInfo = getClassId() ?: return

        // Same flow as the embedded case, applied to the class named by the IdClass key.
        if (idClassInfo.needsGeneration) {
            val isGenerate = Messages.showYesNoDialog(project,
                    EntityResourceBundle.message("generate.equals.and.hashcode.composite.warning", "IdClass", idClassInfo.idClass.name ?: ""),
                    JavaBundle.message("generate.equals.and.hashcode.already.defined.title"),
                    Messages.getQuestionIcon()) == Messages.YES
            if (isGenerate) {
                val generator = ReadAction.compute<JpabEqualsAndHashCodeGenerator, Throwable> { getGeneratorForCompositeClass(idClassInfo.idClass) }
                generator.write(false, null)
            }
        }
    }

    /**
     * needsGeneration is true when either equals or hashCode is missing from the key class.
     */
    private data class IdInfo(
            val idClass: PsiClass,
            val needsGeneration: Boolean
    )

    /**
     * Only the first IdClass key is checked. Unlike getObjectMethodsForClass, no physical check is
     * made here, so any method found counts as present.
     */
    private fun getClassId(): IdInfo? {
        return ReadAction.compute<IdInfo?, Throwable> {
            val element = classPointer.element ?: return@compute null
            val psiClass = element
            val idClassKey = keyFields.firstOrNull { it is IdClass } as? IdClass ?: return@compute null
            val existingEquals = MethodSignatureUtil.findMethodBySignature(idClassKey.keyClass, GenerateEqualsHelper.getEqualsSignature(project, psiClass.resolveScope), false)
            val existingHashCode = MethodSignatureUtil.findMethodBySignature(idClassKey.keyClass, GenerateEqualsHelper.getHashCodeSignature(),
                    false)
            IdInfo(idClassKey.keyClass, (existingEquals == null || existingHashCode == null))
        }
    }

    private fun getEmbeddedId(): IdInfo? {
        return ReadAction.compute<IdInfo?, Throwable> {
            val element = classPointer.element ?: return@compute null
            val psiClass = element
            val embeddedIdClassKey = keyFields.firstOrNull { it is EmbeddedID } as? EmbeddedID ?: return@compute null
            val existingEquals = MethodSignatureUtil.findMethodBySignature(embeddedIdClassKey.keyClass, GenerateEqualsHelper.getEqualsSignature(project, psiClass.resolveScope), false)
            val existingHashCode = MethodSignatureUtil.findMethodBySignature(embeddedIdClassKey.keyClass, GenerateEqualsHelper.getHashCodeSignature(),
                    false)
            IdInfo(embeddedIdClassKey.keyClass, (existingEquals == null || existingHashCode == null))
        }
    }


    /**
     * The nested generator takes the key class's own fields from getKeyFields(true).
     */
    protected open fun getGeneratorForCompositeClass(compClass: PsiClass): JpabEqualsAndHashCodeGenerator {
        return JpabEqualsAndHashCodeGenerator(project, compClass, compClass.getKeyFields(true))
    }

    /**
     * An empty key list yields no members. A method that exists but is not physical is generated
     * again.
     */
    fun generateMembers(existingEquals: PsiMethod?, existingHashCode: PsiMethod?): List<PsiElement> {
        if (keyFields.isEmpty())
            return emptyList()

        val equals: PsiElement? = if (existingEquals == null || !existingEquals.isPhysical) generateEquals() else null
        val hashCode: PsiElement? = if (existingHashCode == null || !existingHashCode.isPhysical) generateHashCode() else null
        return listOfNotNull(equals, hashCode)
    }

    /**
     * Returns null when the class can no longer be resolved or has no module.
     */
    private fun generateEquals(): PsiElement? {
        val element = classPointer.element ?: return null
        val psiClass = element

        val javaModule = psiClass.module() ?: return null

        val contextMap = HashMap<String, Any>()
        val type = JavaPsiFacade.getElementFactory(project).createType(psiClass)
        val names = javaCodeStyleManager.suggestVariableName(VariableKind.LOCAL_VARIABLE, null, null, type).names
        // The first suggested local name is used only when it is shorter than 10 characters;
        // otherwise the fallback is used.
        val instanceBaseName = if (names.isNotEmpty() && names[0].length < 10) {
            names[0]
        } else {
            "that"
        }

        contextMap[INSTANCE_NAME] = instanceBaseName
        val objectType = PsiType.getJavaLangObject(psiClass.manager, psiClass.resolveScope)
        val objectNames = javaCodeStyleManager.suggestVariableName(VariableKind.PARAMETER, null, null, objectType).names
        val objectBaseName = if (objectNames.isNotEmpty()) objectNames[0] else "object"

        contextMap[BASE_PARAM_NAME] = objectBaseName
        // The superclass equals and instanceof flags are always false for this generator.
        contextMap[SUPER_HAS_EQUALS] = false
        contextMap[CHECK_PARAMETER_WITH_INSTANCEOF] = false
        contextMap[CHECK_PARAMETER_WITH_HIBERNATE] = isHibernateProject(javaModule)
        contextMap[CHECK_PARAMETER_WITH_SPRING] = HProjectUtils.isSpringBootProject(project, javaModule)

        // Accessors are used in equals only for classes written in Java.
        val useAccessors = psiClass.language == JavaLanguage.INSTANCE
        val clashingIdentifierFinder = LinkedHashMap<String, String>()
        val instance = JpabObjectMethodsTemplatesManager.getInstance()
        val language = SourceLanguage.from(psiClass)
        // The second list is the subset of key members the helper does not report as nullable.
        val methodText = GenerationUtil.velocityGenerateCode(psiClass, idFieldsToInclude, idFieldsToInclude.filter { !templateHelper.isNullable(it) },
                clashingIdentifierFinder, contextMap, instance.getEqualsTemplate(language).template, 0, false, useAccessors)

        return templateHelper.createMethodFromText(methodText, psiClass)
    }

    private fun generateHashCode(): PsiElement? {
        val element = classPointer.element ?: return null
        val psiClass = element

        val javaModule = psiClass.module() ?: return null

        val contextMap = HashMap<String, Any>()
        // Exactly one key, and it must be a SimpleId; with several keys of any kind this is false.
        val simpleID = keyFields.size == 1 && keyFields[0] is SimpleId
        contextMap[SIMPLE_ID] = simpleID
        contextMap[CHECK_PARAMETER_WITH_HIBERNATE] = isHibernateProject(javaModule)
        contextMap[CHECK_PARAMETER_WITH_SPRING] = HProjectUtils.isSpringBootProject(project, javaModule)

        if (simpleID) {
            // Seeding with the hash of the entity name makes the constant the same on every run
            // for the same name, so regenerating does not change the hashCode body. A class with
            // no name seeds with 0.
            val random = Random(keyFields[0].entity.name?.hashCode()?.toLong() ?: 0)
            contextMap[CONSTANT_VALUE] = abs(random.nextInt())
        }

        val clashingIdentifierFinder = LinkedHashMap<String, String>()

        val useAccessors = useAccessorsForHashCode(psiClass)
        val idFields = getIdFieldsForHashCode()
        val instance = JpabObjectMethodsTemplatesManager.getInstance()
        val language = SourceLanguage.from(psiClass)
        val methodText = GenerationUtil.velocityGenerateCode(psiClass, idFields, idFields.filter{ !templateHelper.isNullable(it) },
                clashingIdentifierFinder, contextMap, instance.getHashCodeTemplate(language).template, 0, false, useAccessors)
        // A template result that cannot be parsed yields null, and generateMembers then returns
        // only equals.
        try {
            return templateHelper.createMethodFromText(methodText, psiClass)
        } catch (e: IncorrectOperationException) {
            return null
        }
    }

    protected open fun useAccessorsForHashCode(psiClass: PsiClass): Boolean {
        // Accessors are used when any key member is private, is declared in a class other than
        // this one, such as a superclass, and this class is a PsiClassImpl.
        return idFieldsToInclude.any { it.hasModifierProperty(PsiModifier.PRIVATE) && it.containingClass != psiClass && psiClass is PsiClassImpl }
    }

    /**
     * By default simple ids not part of a composite key are left out.
     */
    protected open fun getIdFieldsForHashCode(): List<PsiMember> {
        return getIdFields(false)
    }

    protected open fun isHibernateProject(module: Module): Boolean {
        return HProjectUtils.isHibernateProject(project, module)
    }

    override fun toString(): String {
        return "JpabEqualsAndHashCodeGenerator(project=$project, classPointer=$classPointer, keyFields=$keyFields, javaCodeStyleManager=$javaCodeStyleManager, codeStyleManager=$codeStyleManager, templateHelper=$templateHelper, idFieldsToInclude=$idFieldsToInclude)"
    }

}
