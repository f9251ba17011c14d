/*
 * Builds a Spring Data repository method in the editor as a live template and runs it inside one
 * write command. `generate` positions the caret and lets the subclass fill the template. It then
 * starts the template, finds the inserted PsiMethod and, for query methods other than update or
 * delete, turns it into an explicit JPQL query. Derived names come from `generateMethodName`.
 * Parameters come from `processArguments`, which threads one name set through
 * `processUpdateArguments` and the subclass's `addMethodParam` so that names stay unique.
 * Positioning, visibility, parameter syntax and type conversion are left to subclasses, found for
 * a PSI element through LanguageServiceManager.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampintellij.util.CommonClassFqn
import com.telsaria.ampjpb.intention.JpqlSplitManager
import com.telsaria.ampjpb.intention.MultilineStringValueAttribute
import com.telsaria.ampjpb.intention.RepositoryMethodConverter
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Part
import com.telsaria.ampjpb.model.RepositoryMethod
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.model.isAggregateReference
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanSearch
import com.telsaria.ampjpb.intention.ExtractJpqlQueryIntention
import com.telsaria.ampjpb.intention.JpqlQuerySettings
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.wrapGenericTypes
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.TextExpression
import com.intellij.codeInsight.template.impl.VariableNode
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.endOffset
import java.util.ArrayList
import java.util.LinkedHashSet
import kotlin.jvm.JvmStatic

abstract class GenerateRepositoryMethodHandler : HLanguageService {

    companion object {
        /**
         * Suffix appended once after all condition parts when the whole method ignores case.
         */
        const val AllIgnoreCase = "AllIgnoreCase"

        @JvmStatic
        fun getInstance(
            psiElement: PsiElement
        ): GenerateRepositoryMethodHandler? = LanguageServiceManager.getService(psiElement, GenerateRepositoryMethodHandler::class.java)
    }

    /**
     * The base class acts only on END_OF_CLASS, in `moveCaretToCorrectPosition`; the other values
     * are interpreted by subclasses.
     */
    enum class Position {
        CARET, CARET_ADJUSTED, END_OF_CLASS
    }

    /**
     * The order matters: the subclass positions first, then fills the template, and the caret is
     * placed last, because the template is inserted at the caret. Returns null when
     * `getSelectedMethod` cannot locate the inserted method.
     */
    fun generate(editor: Editor, targetClass: PsiClass, method: RepositoryMethodModel, position: Position): PsiMethod? {
        moveToOptimalPosition(editor, targetClass, position)

        val project = targetClass.project

        val template = TemplateManager.getInstance(project).createTemplate("", "")

        contributeToTemplate(method, template, project, targetClass, position)

        // Shortening long names lets segments carry fully qualified types such as
        // org.springframework.data.domain.Sort and still end up with imports and short names.
        template.isToIndent = true
        template.isToShortenLongNames = true
        template.isToReformat = true

        // This runs after `contributeToTemplate`, so any caret movement done while building the
        // template is overridden for END_OF_CLASS.
        moveCaretToCorrectPosition(editor, targetClass, position);

        val templateManger = TemplateManager.getInstance(project)
        // Assigned inside the command lambda and read after `run` returns, because the write
        // action gives back no value.
        var repoPsiMethod: PsiMethod? = null
        // Insertion, query extraction and commit form a single undoable command, and global undo
        // lets it be undone from any editor.
        WriteCommandAction.writeCommandAction(project)
            .withName("Generate repository method")
            .withGlobalUndo()
            .run<RuntimeException> {
                val document = editor.document
                val psiDocumentManger = PsiDocumentManager.getInstance(project)
                // Pending PSI-driven changes must be flushed before the template writes to the
                // document, or the document stays blocked.
                psiDocumentManger.doPostponedOperationsAndUnblockDocument(document)
                templateManger.startTemplate(editor, template)
                trimSpaces(editor, targetClass, position)
                val methodType: RepositoryMethod.MethodType = method.type
                val repositoryMethodPsi = getSelectedMethod(editor, project, targetClass, position)
                repoPsiMethod = repositoryMethodPsi
                // Update and delete query methods are skipped here because
                // `processModifyingAnnotations` already wrote their @Query into the template.
                if (repositoryMethodPsi != null && method.isQuery &&
                    methodType != RepositoryMethod.MethodType.Update &&
                    methodType != RepositoryMethod.MethodType.Delete
                ) {
                    makeQueryMethod(repositoryMethodPsi, method)
                }
                // Commits so that PSI matches the text the template and the query extraction
                // produced.
                psiDocumentManger.commitDocument(document)
            }
        return repoPsiMethod
    }

    /**
     * For END_OF_CLASS the caret goes one past the end of the last method, or one before the class
     * end when there are no methods. For example, a method-less class ending at offset 120 puts
     * the caret at 119, inside the closing brace.
     */
    protected open fun moveCaretToCorrectPosition(editor: Editor, targetClass: PsiClass, position: Position) {
        if (position == Position.END_OF_CLASS) {
            val methods = targetClass.methods
            val classLatestMethodOffset = if (methods.isNotEmpty()) {
                methods.last().endOffset + 1
            } else {
                targetClass.endOffset - 1
            }
            editor.caretModel.moveToOffset(classLatestMethodOffset)
        }
    }

    abstract fun moveToOptimalPosition(editor: Editor, targetClass: PsiClass, position: Position)

    open fun trimSpaces(editor: Editor, targetClass: PsiClass, position: Position) {}

    /**
     * Builds a derived query name from prefix, subject, condition parts, case flags and ordering.
     * For example, prefix "find" with attributes name and address.city, the second with operator
     * NotSet, gives "findByNameAndAddress_City".
     */
    fun generateMethodName(method: RepositoryMethodModel): String {
        if (method.disableMethodNameTuning) {
            // With tuning disabled the stored name is used verbatim, and a missing name is an
            // error rather than a fallback.
            return method.methodName ?: throw java.lang.IllegalStateException("Method name must be specified");
        }
        val builder = StringBuilder(method.methodPrefix.caption)
        val methodAttributes = method.attributes
        // These branches are exclusive. Update methods take the update attribute names. "First" is
        // added when explicitly requested, or when there are no conditions and the wrap type is
        // not a collection. Only otherwise can "Distinct" apply.
        if (method.type == RepositoryMethod.MethodType.Update) {
            builder.append(generateUpdateNames(method))
        } else if (method.isFindFirst ||
            !methodAttributes.isNotEmpty() && !RepositoryMethodModel.WrapType.collectionValues().contains(method.wrapType)
        ) {
            builder.append("First")
        } else if (method.isDistinct) {
            builder.append("Distinct")
        }
        // "By" is always appended, so a method without conditions or ordering ends as "findBy" and
        // is mapped below.
        builder.append(method.additionalNamePart.capitalize())
        builder.append("By")

        methodAttributes.forEachIndexed { index, attribute ->
            if (index != 0)
            {
                // The first condition never gets a connector; NotSet on later ones defaults to
                // And.
                val operatorType = if (attribute.operator == RepositoryAttribute.OperatorType.NotSet) RepositoryAttribute.OperatorType.And else attribute.operator
                builder.append(operatorType?.name)
            }
            builder.append(convertAttrPathToMethodName(attribute.attributeName))

            // The condition is raw text appended straight after the attribute, for example
            // "GreaterThan".
            attribute.condition?.let { builder.append(it) }

            if (attribute.isIgnoreCase == true) {
                builder.append("IgnoreCase")
            }
        }
        if (method.isAllIgnoreCase) {
            builder.append(AllIgnoreCase)
        }

        val orderByAttributes = method.orderByAttributes

        if (orderByAttributes.isNotEmpty()) {
            builder.append("OrderBy")
            // Each ordering attribute is followed directly by its order enum's name, with no
            // separator between entries.
            orderByAttributes.forEach {
                builder.append(convertAttrPathToMethodName(it.attributeName))
                builder.append(it.order?.name)
            }
        }

        return when (val builtName = builder.toString()) { // a bare findBy means find all
            "findBy" -> "findAll"
            else -> builtName
        }
    }

    /**
     * Unlike condition paths, nested update paths are concatenated without underscores: values
     * name and address.city give "NameAndAddressCity".
     */
    private fun generateUpdateNames(method: RepositoryMethodModel): String = method.updateValues.joinToString(
        "And"
    ) { updateValue ->
        updateValue.attributeName.split(".").joinToString("") {
            StringUtil.capitalize(it)
        }
    }

    /**
     * Returns an empty string when the entity class cannot be found. Otherwise the JPQL from the
     * converter is split into parts and rendered as a multiline string attribute suited to
     * targetClass.
     */
    fun generateQueryMethod(project: Project, method: RepositoryMethodModel, targetClass: PsiClass): String {
        val entityClass = PojoBeanSearch.getInstance(project).findByQualifiedName(method.entityFqn) ?: return ""
        val jpqlValue = RepositoryMethodConverter
            .getInstance(project)
            .extractJPQL(method, entityClass, method.useNamedParameters)
        val splitManager = JpqlSplitManager.getInstance(project)
        return MultilineStringValueAttribute(splitManager.splitJpqlValue(jpqlValue), targetClass).toString()
    }

    /**
     * Runs the JPQL extraction intention on the inserted method, with settings taken from its
     * current name and the model's named-parameter flag. Afterwards the method is renamed to the
     * model's name if one is set.
     */
    private fun makeQueryMethod(repoPsiMethod: PsiMethod, method: RepositoryMethodModel) {
        object : ExtractJpqlQueryIntention() {
            override fun getQuerySettings(psiMethod: PsiMethod): JpqlQuerySettings {
                return JpqlQuerySettings(psiMethod.name, method.useNamedParameters)
            }
        }.invoke(RepositoryMethodPsi.getInstance(repoPsiMethod))

        method.methodName?.let { if (it.isNotBlank()) repoPsiMethod.setName(it) }
    }

    /**
     * Appends parameters in a fixed order: update values, condition values, Sort, Pageable, then
     * additional parameters. The `!!` throws when the entity cannot be resolved.
     */
    fun processArguments(project: Project, template: Template, method: RepositoryMethodModel, context: PsiClass) {
        val repositoryEntity: PojoBean = PojoBeanSearch.getInstance(project).findPojoByQualifiedName(method.entityFqn)!!
        val repositoryMethodHelper = RepositoryMethodHelper.getInstance(project)

        // Shared with `processUpdateArguments` and `addMethodParam` so that each parameter name is
        // used only once.
        val attrNameExists: MutableSet<String> = LinkedHashSet()

        if (method.isQuery && method.type == RepositoryMethod.MethodType.Update) {
            attrNameExists.addAll(processUpdateArguments(project, template, method, repositoryEntity, context))
        }

        var hasParams = false
        var paramsIdx = 0

        method.attributes.forEach { conditionAttr ->
            val operation = conditionAttr.operationType

            // Operations that take no argument contribute no parameter and no separator.
            if (operation.numberOfArguments == 0) {
                return@forEach
            }
            hasParams = true
            // A separator is needed after an earlier condition parameter or after any update
            // parameter.
            if (paramsIdx != 0 || attrNameExists.isNotEmpty()) {
                template.addTextSegment(", ")
            }
            paramsIdx++

            val targetAttr = repositoryMethodHelper.findEntityAttribute(repositoryEntity, conditionAttr.attributeName)

            // An unresolved attribute gets a placeholder type and name, checked against a fresh
            // set rather than `attrNameExists`.
            if (targetAttr == null) {
                val paramName = "unknownAttr"
                val unknownTypeFqn: String = getUnknownTypeFqn()
                addMethodParam(method, template, unknownTypeFqn, paramName, mutableSetOf(paramName), conditionAttr.nullability, project)
                return@forEach
            }

            // Type priority: AggregateReference of the attribute type and DTO type, then the
            // overriding type for override methods, then String for text searches, else the
            // attribute's own type.
            val paramTypeFqn: String = if (targetAttr.isAggregateReference) {
                "org.springframework.data.jdbc.core.mapping.AggregateReference<" + targetAttr.type.fqn + ", " + targetAttr.dtoType.fqn + ">"
            } else if (method.isOverride && conditionAttr.attributeOverridingType != null) {
                conditionAttr.attributeOverridingType!!
            } else {
                val isStringSearchOperation = listOf(
                    Part.Type.LIKE,
                    Part.Type.NOT_LIKE,
                    Part.Type.STARTING_WITH,
                    Part.Type.ENDING_WITH,
                    Part.Type.CONTAINING,
                    Part.Type.NOT_CONTAINING
                ).contains(operation)
                if (isStringSearchOperation) Datatypes.BasicDatatype.String.fqn else targetAttr.type.fqn
            }
            val targetAttrFqn = convertType(paramTypeFqn, project, context)
            val targetAttrName = targetAttr.name
            // Two-argument operations get a pair of parameters; attribute age yields ageStart and
            // ageEnd.
            if (operation.numberOfArguments == 2) {
                addMethodParam(
                    method,
                    template,
                    targetAttrFqn,
                    "${targetAttrName}Start",
                    attrNameExists,
                    conditionAttr.nullability,
                    project
                )
                template.addTextSegment(", ")
                addMethodParam(
                    method,
                    template,
                    targetAttrFqn,
                    "${targetAttrName}End",
                    attrNameExists,
                    conditionAttr.nullability,
                    project
                )
            } else if (operation == Part.Type.IN || operation == Part.Type.NOT_IN) {
                // IN and NOT_IN take a collection of the attribute type under a pluralized name,
                // for example id becoming ids.
                val collectionTypeFqn = CommonClassFqn.COLLECTION.by(context) + "<${targetAttrFqn}>"
                val pluralName = StringUtil.pluralize(targetAttrName)
                addMethodParam(
                    method,
                    template,
                    collectionTypeFqn,
                    pluralName,
                    attrNameExists,
                    conditionAttr.nullability,
                    project
                )
            } else {
                addMethodParam(method, template, targetAttrFqn, targetAttrName!!, attrNameExists, conditionAttr.nullability, project)
            }
        }

        if (method.isSortable) {
            if (hasParams) {
                template.addTextSegment(", ")
            }
            hasParams = true
            addMethodParam(method, template, "org.springframework.data.domain.Sort", "sort", attrNameExists, BasicRepositoryAttribute.Nullability.NotSet, project)
        }
        // A Pageable is also added whenever the result is wrapped in Page or Slice, even if the
        // model is not marked pageable.
        if (method.isPageable || method.wrapType === RepositoryMethodModel.WrapType.Page || method.wrapType === RepositoryMethodModel.WrapType.Slice) {
            if (hasParams) {
                template.addTextSegment(", ")
            }
            hasParams = true
            addMethodParam(method, template, "org.springframework.data.domain.Pageable", "pageable", attrNameExists, BasicRepositoryAttribute.Nullability.NotSet, project)
        }
        // Additional parameters are passed by the name of their type and still go through the
        // shared name set.
        for (param in method.additionalParameters) {
            if (hasParams) {
                template.addTextSegment(", ")
            }
            hasParams = true
            addMethodParam(
                method,
                template,
                param.typeFqn.getName(true),
                param.name,
                attrNameExists,
                BasicRepositoryAttribute.Nullability.NotSet,
                project
            )
        }
    }

    /**
     * Adds one parameter for each non-literal update value, since literal values need no argument.
     * Returns the names used, so that condition parameters can avoid them.
     */
    private fun processUpdateArguments(project: Project, template: Template, method: RepositoryMethodModel, repositoryEntity: PojoBean, context: PsiClass):Set<String> {
        val repositoryMethodHelper = RepositoryMethodHelper.getInstance(project)

        val attrNameExists: MutableSet<String> = LinkedHashSet()

        var paramsIdx = 0
        method.updateValues.forEach { updateValue ->
            if (RepositoryMethodModel.ValueType.Literal == updateValue.valueType) {
                return@forEach
            }
            if (paramsIdx != 0) {
                template.addTextSegment(", ")
            }
            paramsIdx++

            val targetAttr = repositoryMethodHelper.findEntityAttribute(repositoryEntity, updateValue.attributeName)

            val targetAttrFqn: String = if (targetAttr == null) {
                getUnknownTypeFqn()
            } else {
                val fqn = targetAttr.type.fqn
                convertType(
                    fqn,
                    project,
                    context
                )
            }
            // An unresolved attribute falls back to the placeholder type and the name
            // "unknownAttr".
            val targetAttrName = targetAttr?.name ?: "unknownAttr"
            addMethodParam(method, template, targetAttrFqn, targetAttrName, attrNameExists, updateValue.nullability, project)
        }
        return attrNameExists
    }

    abstract fun processVisibility(template: Template, method: RepositoryMethodModel)

    /**
     * A blank return type yields void. Otherwise the type is wrapped in the async and wrap types
     * when present, then converted for the target class.
     */
    protected open fun processReturnType(template: Template, method: RepositoryMethodModel, project: Project, targetClass: PsiClass) {
        val wrapType = method.wrapType
        val asyncType = method.asyncType
        val methodReturnTypeFqn = method.returnTypeFqn
        val returnTypeFqn: String = if (methodReturnTypeFqn.isBlank())
            "void"
        else wrapGenericTypes(
            asyncType?.fqn,
            wrapType?.fqn,
            methodReturnTypeFqn
        )

        template.addTextSegment(convertType(returnTypeFqn, project, targetClass))
    }

    /**
     * Helper for subclasses' `addMethodParam`: adds the name if it is free, otherwise derives the
     * next numeric suffix. With {name, name1} taken, "name" becomes name2. Only a single trailing
     * digit is read, so name12 counts as suffix 2 of "name1".
     */
    protected fun addMethodParamToTemplate(method: RepositoryMethodModel, template: Template, paramName: String, attrNameExists: MutableSet<String>) {
        if (attrNameExists.add(paramName)) {
            template.addTextSegment(paramName)
        } else {
            // name already taken: append the next free numeric suffix
            val destination: MutableList<Int> = ArrayList()
            for (existName in attrNameExists) {
                val idx = existName.lastOrNull()?.toString()?.toIntOrNull()?.let {
                    if (existName.substring(0, existName.length - 1) == paramName) it else null
                }
                if (idx != null) {
                    destination.add(idx)
                }
            }
            val maxIdx: Int = destination.maxOrNull() ?: 0
            val newParamName = paramName + (maxIdx + 1)
            attrNameExists.add(newParamName)

            // For query methods with named parameters the name is written as plain text. Otherwise
            // it becomes a template variable with that default, where the template always stops
            // for editing.
            if (method.isQuery && method.useNamedParameters) {
                template.addTextSegment(newParamName)
            }
            else {
                template.addVariable(VariableNode(newParamName, TextExpression(newParamName)), true)
            }
        }
    }

    /**
     * Identity by default; subclasses may map Java type names to their own syntax.
     */
    protected open fun convertType(fqn: String, project: Project, context: PsiClass): String = fqn

    protected abstract fun contributeToTemplate(method: RepositoryMethodModel, template: Template, project: Project, targetClass: PsiClass, position: Position);
    protected abstract fun getSelectedMethod(editor: Editor, project: Project, targetClass: PsiClass, position: Position): PsiMethod?
    protected abstract fun addMethodParam(
        method: RepositoryMethodModel,
        template: Template,
        paramType: String,
        paramName: String,
        attrNameExists: MutableSet<String>,
        nullability: BasicRepositoryAttribute.Nullability,
        project: Project
    )
    protected abstract fun getUnknownTypeFqn(): String

    protected fun processModifyingAnnotations(method: RepositoryMethodModel, targetClass: PsiClass, template: Template): Boolean {
        val project = targetClass.project
        val methodType = method.type
        val isModifyingMethod = method.isQuery && (
                methodType == RepositoryMethod.MethodType.Update ||
                methodType == RepositoryMethod.MethodType.Delete)
        if (isModifyingMethod) {
            val repositoryMethodConverter = RepositoryMethodConverter.getInstance(project)
            if (repositoryMethodConverter.isNeedInsertTransactionalReadOnlyFalse(method.isTransactionalReadOnly, targetClass)) {
                template.addTextSegment("@org.springframework.transaction.annotation.Transactional")
            }
            template.addTextSegment("@org.springframework.data.jpa.repository.Modifying")

            template.addTextSegment(
                "@org.springframework.data.jpa.repository.Query(" +
                    generateQueryMethod(project, method, targetClass) +
                    ")\n"
            )
        }
        return isModifyingMethod
    }

    /**
     * Maps a dotted path to derived-name form: "address.city" becomes "Address_City".
     */
    private fun convertAttrPathToMethodName(attrPath: String): String {
        return attrPath.split('.').joinToString("_") {
            StringUtil.capitalize(it)
        }
    }
}
