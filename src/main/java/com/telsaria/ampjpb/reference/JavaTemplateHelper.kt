/*
 * Edits Java source trees for template-driven code generation: members, parameters, comments,
 * imports and supertypes are built from text with the element factory and inserted at chosen
 * anchors. Several operations chain together. Adding a constructor-initialized field goes through
 * getOrCreateClassField (createField, then addFieldToClass or addElementToClass), then
 * addParameterToMethodSignature, createExpression and addExpressionToMethodBody. Inserted elements
 * are mostly passed to shortenReferences, which turns fully qualified type names into imports.
 * Only markAsOverride opens its own write action, so callers of the other mutating methods must
 * already be inside one.
 */
package com.telsaria.ampjpb.reference

import com.telsaria.ampintellij.backend.PsiClassModificationHelper
import com.telsaria.ampintellij.util.NullabilityCommonUtils
import com.telsaria.ampintellij.util.PsiNullability
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.config.FieldAccessModifier
import com.telsaria.ampjpb.util.createRecordComponent
import com.telsaria.ampjpb.util.findExistingEditor
import com.telsaria.ampjpb.util.getType
import com.intellij.codeInsight.completion.scope.CompletionElement
import com.intellij.codeInsight.completion.scope.JavaCompletionProcessor
import com.intellij.codeInsight.generation.GenerateMembersUtil
import com.intellij.codeInsight.generation.OverrideImplementExploreUtil
import com.intellij.codeInsight.generation.OverrideImplementUtil
import com.intellij.codeInsight.generation.PsiGenerationInfo
import com.intellij.codeInsight.generation.PsiMethodMember
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Conditions
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiCompiledFile
import com.intellij.psi.PsiDocCommentBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiModifierList
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiParserFacade
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiType
import com.intellij.psi.PsiVariable
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.filters.ElementExtractorFilter
import com.intellij.psi.scope.ElementClassFilter
import com.intellij.psi.scope.util.PsiScopesUtil
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.PropertyUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.psi.util.PsiUtil
import com.intellij.util.PsiNavigateUtil
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElementOfType

/**
 * The class holds no state; each method takes its project from the elements it is given, so one
 * instance serves any project.
 */
@Suppress("UnstableApiUsage")
class JavaTemplateHelper : TemplateHelper {

    /**
     * Replaces qualified class references inside the element with short names plus imports, then
     * casts the result back to T; a result of another type becomes null, which callers treat as
     * failure.
     */
    override fun <T : PsiElement> shortenReferences(element: T) =
        JavaCodeStyleManager.getInstance(element.project).shortenClassReferences(element) as? T

    /**
     * Non-owners such as plain expressions count as not nullable. Any annotation whose qualified
     * name ends in ".Nullable" returns true at once, whatever its package. Otherwise the computed
     * nullability decides, and UNSPECIFIED counts as nullable, so only a proven NOT_NULL gives
     * false.
     */
    override fun isNullable(element: PsiElement): Boolean {
        if (element !is PsiModifierListOwner) {
            return false
        }

        if (element.annotations.any { annotation -> annotation.qualifiedName?.endsWith(".Nullable") == true }) {
            return true
        }

        return when (with(NullabilityCommonUtils) { element.computeJavaNullability() }) {
            PsiNullability.NOT_NULL -> false
            PsiNullability.NULLABLE, PsiNullability.UNSPECIFIED -> true
        }
    }

    /**
     * Takes the first class the file declares; a file that is not a class owner, or declares no
     * classes, gives null.
     */
    override fun getClass(psiFile: PsiFile): PsiClass? = (psiFile as? PsiClassOwner)?.classes?.firstOrNull()

    /**
     * Java needs no type mapping here, so both overloads return the fully qualified name
     * unchanged.
     */
    override fun convertType(fqn: String, project: Project, context: PsiClass, preferNotNull: Boolean) = fqn

    override fun convertType(fqn: String, project: Project) = fqn

    /**
     * Only members can be inserted; other elements give null. insertMembersAtOffset picks the
     * place from the offset and returns infos for the inserted copies, so the result is the member
     * now in the tree, not the argument.
     */
    override fun addElementToClass(psiClass: PsiClass, psiElement: PsiElement, offset: Int): PsiElement? {
        if (psiElement !is PsiMember) {
            return null
        }

        return GenerateMembersUtil.insertMembersAtOffset(psiClass, offset, mutableListOf(PsiGenerationInfo(psiElement))).getOrNull(0)?.psiMember
    }

    /**
     * Records get a new header component instead of a body field. Otherwise the field goes right
     * after the last existing field. With no fields, a blank-line whitespace is added after the
     * opening brace and the field goes after it, so it starts on its own line. The returned member
     * is the copy placed in the tree.
     */
    override fun addFieldToClass(clazz: PsiElement, field: PsiElement): PsiMember? {
        if (clazz !is PsiClass || field !is PsiMember) {
            return null
        }

        if (clazz.isRecord) {
            return recordField(field, clazz)
        }

        if (clazz.fields.lastOrNull() != null)
            return clazz.addAfter(field, clazz.fields.lastOrNull()) as PsiMember

        clazz.addAfter(
            PsiParserFacade.getInstance(clazz.project).createWhiteSpaceFromText("\n\n"),
            getLBrace(clazz)
        )
        // Finds the whitespace just added after the brace again, to use as the field's anchor.
        val whiteSpace = PsiTreeUtil.getNextSiblingOfType(getLBrace(clazz), PsiWhiteSpace::class.java)
        return clazz.addAfter(field, whiteSpace) as PsiMember
    }

    /**
     * Rebuilds the member as a record component from its name and canonical type text and appends
     * it to the header. It then returns the field the record exposes for that component, matched
     * by name. A missing name or type gives null.
     */
    private fun recordField(field: PsiMember, clazz: PsiClass): PsiMember? {
        val fieldName = field.name ?: return null
        val fieldType = field.getType()?.canonicalText ?: return null
        val newRecordComponent = createRecordComponent(clazz.project, fieldName, fieldType, clazz)
        clazz.recordHeader?.add(newRecordComponent)
        return clazz.fields.first { it.name == fieldName }
    }

    override fun createFieldFromText(fieldText: String, context: PsiElement): PsiMember =
        PsiElementFactory.getInstance(context.project).createFieldFromText(fieldText, context)

    /**
     * Builds the declaration as text. For example ("id", "java.lang.Long", "private", final, value
     * "0L") gives "private final java.lang.Long id = 0L;". The type stays fully qualified until
     * shortenReferences runs on the inserted field.
     */
    override fun createField(
        fieldName: String,
        typeFqn: String,
        accessModifier: String,
        context: PsiElement,
        isFinal: Boolean,
        value: String?,
        isNullable: Boolean
    ): PsiField {
        val final = if (isFinal) "final " else ""
        val init = if (value == null) "" else " = $value"
        return PsiElementFactory.getInstance(context.project)
            .createFieldFromText("$accessModifier $final$typeFqn $fieldName$init;", context)
    }

    override fun createMethodFromText(methodText: String, context: PsiElement): PsiElement {
        return JavaPsiFacade.getElementFactory(context.project).createMethodFromText(methodText, context)
    }

    /**
     * A method with no type parameter list gets an empty one right after its modifier list, which
     * is where Java places type parameters, ahead of the return type. The new parameter is named
     * by the text, created with no bounds, and the added element is returned.
     */
    override fun addTypeParameter(owner: PsiMethod, text: String): PsiElement? {
        var typeParameterList = owner.typeParameterList
        val elementFactory = PsiElementFactory.getInstance(owner.project)
        if (typeParameterList == null) {
            val modifierList = owner.modifierList
            typeParameterList = elementFactory.createTypeParameterList()
            owner.addAfter(typeParameterList, modifierList)
        }
        return typeParameterList.add(elementFactory.createTypeParameter(text, PsiClassType.EMPTY_ARRAY))
    }

    /**
     * Deletes each type parameter but leaves the list element itself in place.
     */
    override fun deleteTypeParameters(owner: PsiMethod) {
        owner.typeParameterList?.typeParameters?.forEach { it.delete() }
    }

    override fun getRBrace(psiClass: PsiClass): PsiElement? = psiClass.rBrace

    override fun getLBrace(psiClass: PsiClass): PsiElement? = psiClass.lBrace

    override fun isMethodPhysical(psiMethod: PsiMethod): Boolean = psiMethod.isPhysical

    override fun isPhysical(psiMember: PsiMember) = psiMember.isPhysical

    override fun trimSpaces(psiMethod: PsiMethod) = Unit

    /**
     * Walks up from the reference's element to the enclosing field declaration. The search is
     * strict, so the element itself is not tested. A reference outside any field gives null.
     */
    override fun getFieldFromReference(psiReference: PsiReference): PsiField? {
        return PsiTreeUtil.getParentOfType(psiReference.element, PsiField::class.java, true)
    }

    /**
     * The type is built from the fully qualified class name. With an anchor, the parameter goes
     * before it and, if the list now has more than one parameter, a newline goes between them.
     * Without one, it is appended with a newline before it. For example, appending to (a, b) makes
     * the count 3 and puts the new parameter on its own line. Returns the added parameter.
     */
    override fun addParameterToMethodSignature(
        psiMethod: PsiMethod,
        name: String,
        typeFqn: String,
        anchor: PsiParameter?
    ): PsiElement? {
        val project = psiMethod.project
        val parserFacade = PsiParserFacade.getInstance(project)
        val elementFactory = PsiElementFactory.getInstance(project)
        val ps = elementFactory.createTypeByFQClassName(typeFqn)
        val parameter = elementFactory.createParameter(name, ps)
        val parameterList = psiMethod.parameterList

        return if (anchor != null) {
            parameterList.addBefore(parameter, anchor)?.also {
                if (parameterList.parametersCount > 1) {
                    parameterList.addBefore(parserFacade.createWhiteSpaceFromText("\n"), anchor)
                }
            }
        } else {
            parameterList.add(parameter)?.also {
                if (parameterList.parametersCount > 1) {
                    parameterList.addBefore(parserFacade.createWhiteSpaceFromText("\n"), it)
                }
            }
        }
    }

    /**
     * Ensures a private final field, adds a matching constructor parameter, and assigns it in the
     * body. A field with the same name and type is reused, but the parameter and assignment are
     * still added. Anchor example: fields [a, b, c], new field b, constructor (a, c). The index of
     * b is 1, so the remaining names are {b, c}. The first parameter in that set is c, so b goes
     * before it, giving (a, b, c). If no parameter matches, the anchor is null and the parameter
     * is appended.
     */
    override fun addClassFieldWithConstructorInitialization(
        constructor: PsiMethod,
        name: String,
        typeFqn: String,
        offset: Int?,
    ): PsiElement? {
        val targetClass = constructor.containingClass ?: return null

        // Only the null check matters here; the field is looked up again by name below to order
        // the parameter.
        getOrCreateClassField(name, typeFqn, targetClass, true, offset) ?: return null

        val allClassFields = targetClass.fields
        // the new parameter goes before the first parameter that matches a field declared after the new one
        val anchor = allClassFields
            .indexOfFirst { field -> field.name == name }
            .takeIf { index -> index != -1 }
            ?.let { index ->
                val remainingFieldNames = allClassFields.drop(index).map { it.name }.toSet()
                constructor.parameterList.parameters
                    .firstOrNull { param -> param.name in remainingFieldNames }
            }

        val parameterRef = addParameterToMethodSignature(constructor, name, typeFqn, anchor)
            ?: return null
        val parameter = shortenReferences(parameterRef) ?: return null

        // Only a constructor with a body gets "this.name = name;", placed before its first return
        // or its closing brace.
        if (constructor.body != null) {
            val expr = createExpression("this.$name = $name", constructor) ?: return null
            addExpressionToMethodBody(expr, constructor)
        }

        return parameter
    }

    /**
     * Looks through UAST fields for one whose type text equals beanFqn and whose name matches.
     * Both must match, so a same-named field of another type is not reused and a second one is
     * added. New fields are private. A null offset appends after the last field; otherwise the
     * position comes from the offset. The created field goes through EntityWriter's
     * addNewLinesIfNeed and is then shortened.
     */
    override fun getOrCreateClassField(
        name: String,
        beanFqn: String,
        targetClass: PsiClass,
        isFinal: Boolean,
        offset: Int?
    ): PsiMember? {
        val existingField = targetClass.toUElementOfType<UClass>()?.fields?.firstOrNull { field ->
            field.typeReference?.type?.equalsToText(beanFqn) == true &&
                    (field.javaPsi as? PsiField)?.name == name
        }?.javaPsi
        if (existingField != null) {
            return existingField as? PsiMember
        }

        val beanField = createField(name, beanFqn, "private", targetClass, isFinal)

        val createdField = if (offset == null) addFieldToClass(targetClass, beanField)
        else addElementToClass(targetClass, beanField, offset) as? PsiMember
        createdField ?: return null

        if (createdField is PsiField)
            EntityWriter.getInstance(createdField).addNewLinesIfNeed(createdField)

        return shortenReferences(createdField)
    }

    /**
     * The type text is parsed in the method's context, so primitives and generic types are
     * accepted. A method with no return type element, such as a constructor, is left unchanged.
     * The whole method is shortened afterwards.
     */
    override fun changeMethodReturnType(psiMethod: PsiMethod, typeFqn: String) {
        val elementFactory = PsiElementFactory.getInstance(psiMethod.project)
        val returnType = elementFactory.createTypeFromText(typeFqn, psiMethod)
        psiMethod.returnTypeElement?.replace(elementFactory.createTypeElement(returnType))
        shortenReferences(psiMethod)
    }

    override fun isInheritor(inheritor: PsiClass, baseFqn: String): Boolean =
        InheritanceUtil.isInheritor(inheritor, baseFqn)

    /**
     * The element just before the class's last child is taken as what precedes the closing brace.
     * If it is whitespace it is replaced by whiteSpaceText; otherwise that whitespace is inserted
     * before the brace. The comment is then placed after the whitespace, right before the brace.
     */
    override fun addCommentToEndOfClass(psiClass: PsiClass, commentText: String, whiteSpaceText: String) {
        val comment = JavaPsiFacade.getElementFactory(psiClass.project).createCommentFromText(commentText, psiClass)
        val rBrace = getRBrace(psiClass) ?: return
        val newLine = PsiParserFacade.getInstance(psiClass.project).createWhiteSpaceFromText(whiteSpaceText)

        val lastClassBodyPsiElement = psiClass.children.let {
            if (it.size >= 2) it[it.size - 2] else null
        }

        if (lastClassBodyPsiElement != null && lastClassBodyPsiElement is PsiWhiteSpace) {
            lastClassBodyPsiElement.replace(newLine)
        } else {
            psiClass.addBefore(newLine, rBrace)
        }
        psiClass.addBefore(comment, rBrace)
    }

    /**
     * The comment goes before the first modifier list found inside the element, so for a class it
     * follows any doc comment and precedes annotations and modifiers. Without a modifier list it
     * goes before the first child.
     */
    override fun addCommentToTop(psiElement: PsiElement, commentText: String, whiteSpaceText: String) {
        val comment = JavaPsiFacade.getElementFactory(psiElement.project).createCommentFromText(commentText, psiElement)
        val anchor = PsiTreeUtil.findChildOfType(psiElement, PsiModifierList::class.java) ?: psiElement.firstChild
        psiElement.addBefore(comment, anchor)
    }

    /**
     * Appends the comment as the element's last child.
     */
    override fun addComment(psiElement: PsiElement, commentText: String) {
        val comment = PsiElementFactory.getInstance(psiElement.project).createCommentFromText(commentText, psiElement)
        psiElement.add(comment)
    }

    override fun createLinkForComment(text: String): String = "{@link $text}"

    /**
     * Resolves the element's first child as a reference. If it names a variable, the class of the
     * variable's declared type is returned. Other targets, non-class types and unresolved classes
     * give null.
     */
    override fun getClassFromReferenceCallExpression(psiElement: PsiElement): PsiClass? {
        val referenceExpr = psiElement.firstChild
        val assignedVariable =
            referenceExpr?.reference?.resolve() as? PsiVariable ?: return null
        val assignedVariableType = assignedVariable.type as? PsiClassType ?: return null
        return assignedVariableType.resolve()
    }

    override fun getDocComment(psiClass: PsiClass): PsiDocCommentBase? = psiClass.docComment

    /**
     * The doc comment's text wins. Otherwise the plain comments among the class's children before
     * its modifier list are joined one per line; if there are none the result is an empty string,
     * not null.
     */
    override fun getClassHeaderComment(psiClass: PsiClass): String? {
        psiClass.docComment?.let { return it.text }

        return psiClass.children
            .asSequence()
            .takeWhile { it !is PsiModifierList }
            .filterIsInstance<PsiComment>()
            .joinToString("\n") { it.text }
    }

    /**
     * Rebinds the reference to the element and returns the field declaration enclosing the rebound
     * reference, or null when it is not inside a field.
     */
    override fun bindToElement(reference: PsiReference, psiElement: PsiElement): PsiElement? {
        val boundRef = reference.bindToElement(psiElement)
        return PsiTreeUtil.getParentOfType(boundRef, PsiField::class.java, true)
    }

    /**
     * The new no-argument constructor is placed directly after the last field; the added copy is
     * returned.
     */
    override fun createEmptyConstructor(psiClass: PsiClass): PsiMethod? {
        val elementFactory = PsiElementFactory.getInstance(psiClass.project)
        val constructor = elementFactory.createConstructor()
        return psiClass.addAfter(constructor, psiClass.fields.lastOrNull()) as? PsiMethod
    }

    /**
     * Adds ";" so the text parses as a statement, for example "this.repo = repo" becomes
     * "this.repo = repo;".
     */
    override fun createExpression(text: String, context: PsiElement): PsiElement? {
        val elementFactory = PsiElementFactory.getInstance(context.project)
        return elementFactory.createStatementFromText("$text;", context)
    }

    /**
     * Returns null for a method without a body. An explicit anchor takes priority over the
     * return-based placement. findPrevParent yields the direct child of the body that contains the
     * return, so a return nested in an if puts the statement before the whole if.
     */
    override fun addExpressionToMethodBody(
        expression: PsiElement,
        method: PsiMethod,
        anchor: PsiElement?
    ): PsiElement? {
        val parserFacade = PsiParserFacade.getInstance(expression.project)
        val body = method.body ?: return null
        // The statement goes before the body statement holding the first return, or before the
        // closing brace when there is no return, so it still runs on the normal path.
        val anchorStatement = anchor ?: PsiUtil.findReturnStatements(method).firstOrNull()
            ?.let { PsiTreeUtil.findPrevParent(body, it) } ?: body.rBrace
        ?: return null
        // A newline is added after the inserted statement so later code starts on its own line;
        // the inserted statement is returned.
        return body.addBefore(expression, anchorStatement).also {
            body.addAfter(parserFacade.createWhiteSpaceFromText("\n"), it)
        }
    }

    /**
     * Declares a body-less getter named by PropertyUtil.suggestGetterName; with no type given,
     * "name" becomes "getName". The added copy is returned, placed before the anchor or at the
     * end.
     */
    override fun addGetterToInterface(
        dtoInterface: PsiClass,
        name: String,
        typeFqn: String,
        anchor: PsiElement?
    ): PsiMethod {
        val elementFactory = PsiElementFactory.getInstance(dtoInterface.project)
        val newGetter = elementFactory.createMethodFromText("$typeFqn ${PropertyUtil.suggestGetterName(name, null, null)}();", dtoInterface)
        return if (anchor != null)
            dtoInterface.addBefore(newGetter, anchor) as PsiMethod
        else
            dtoInterface.add(newGetter) as PsiMethod
    }

    /**
     * Without an editor, the class is navigated to so it opens, and its editor is then looked up;
     * if none is found nothing happens. The caret is reset to offset 0 first, since
     * overrideOrImplementMethodsInRightPlace reads the caret position.
     */
    override fun implementMethods(psiClass: PsiClass, editor: Editor?) {
        val theEditor = editor ?: run {
            PsiNavigateUtil.navigate(psiClass)
            psiClass.findExistingEditor()
        } ?: return

        val methodMembers = getMethodMembers(psiClass)
        theEditor.caretModel.moveToOffset(0)
        OverrideImplementUtil.overrideOrImplementMethodsInRightPlace(theEditor, psiClass, methodMembers, false)
    }

    /**
     * Collects the variables visible at the position, filtered the way Java completion does it:
     * access is checked, statics are filtered after an instance, and instance members are hidden
     * in a static context. treeWalkUp feeds the processor through every enclosing scope. Each
     * result's element is kept when it is a variable (local, parameter or field), and the set
     * drops duplicates.
     */
    override fun findAllAvailableVariables(position: PsiElement): Set<PsiVariable> {
        val options = JavaCompletionProcessor.Options.DEFAULT_OPTIONS.withCheckAccess(true)
            .withFilterStaticAfterInstance(true)
            .withShowInstanceInStaticContext(false)
        val processor = JavaCompletionProcessor(
            position,
            ElementExtractorFilter(ElementClassFilter.VARIABLE),
            options,
            Conditions.alwaysTrue()
        )

        PsiScopesUtil.treeWalkUp(processor, position, null)

        return processor.results
            .asSequence()
            .mapNotNull { completionElement -> (completionElement as CompletionElement).element as? PsiVariable }
            .toSet()
    }

    /**
     * Whitespace before the closing brace is replaced by a newline plus eight spaces, so the
     * comment starts at that fixed indent. If no whitespace precedes the brace, none is added. A
     * method without a body or closing brace is left unchanged.
     */
    override fun addCommentToMethodBody(psiMethod: PsiMethod, commentText: String) {
        val body = psiMethod.body ?: return
        val rBrace = body.rBrace ?: return
        val project = psiMethod.project
        val elementFactory = JavaPsiFacade.getElementFactory(project)
        val parserFacade = PsiParserFacade.getInstance(project)
        val comment = elementFactory.createCommentFromText(commentText, psiMethod)
        if (rBrace.prevSibling is PsiWhiteSpace) {
            rBrace.prevSibling?.delete()
            body.addBefore(parserFacade.createWhiteSpaceFromText("\n        "), rBrace)
        }
        body.addBefore(comment, rBrace)
    }

    /**
     * Shortens the added supertype reference; when the helper adds nothing, nothing is shortened.
     */
    override fun addInterfaceToClass(psiClass: PsiClass, interfaceFqn: String) {
        val psiClassModHelper = PsiClassModificationHelper.getInstance(psiClass.project)
        val addedReference = psiClassModHelper.addInterface(psiClass, interfaceFqn) ?: return
        shortenReferences(addedReference)
    }

    override fun removeInterfaceFromClass(psiClass: PsiClass, interfaceFqn: String) {
        val psiClassModHelper = PsiClassModificationHelper.getInstance(psiClass.project)
        psiClassModHelper.removeInterface(psiClass, interfaceFqn)
    }

    /**
     * Generic arguments are cut only for the lookup, so "java.util.List<String>" looks up
     * "java.util.List" while the full text is passed on. A found interface is added as an
     * interface. Anything else, including a name not found in any scope, is added as a superclass.
     */
    override fun addSuperclass(ownerClass: PsiClass, superclassFqn: String) {
        val superFqnWithoutGenerics = superclassFqn.substringBefore("<")
        val project = ownerClass.project
        val psiClassModHelper = PsiClassModificationHelper.getInstance(project)

        val superPsiClass = JavaPsiFacade.getInstance(project).findClass(
            superFqnWithoutGenerics,
            GlobalSearchScope.allScope(project)
        )

        val addedReference = if (superPsiClass?.isInterface == true) {
            psiClassModHelper.addInterface(ownerClass, superclassFqn)
        } else {
            psiClassModHelper.addSuperclass(ownerClass, superclassFqn)
        } ?: return

        shortenReferences(addedReference)
    }

    /**
     * Uses the same lookup as addSuperclass to choose between removing an interface and removing a
     * superclass.
     */
    override fun removeSuperclass(ownerClass: PsiClass, superclassFqn: String) {
        val superFqnWithoutGenerics = superclassFqn.substringBefore("<")
        val project = ownerClass.project
        val psiClassModHelper = PsiClassModificationHelper.getInstance(project)

        val superPsiClass = JavaPsiFacade.getInstance(project).findClass(
            superFqnWithoutGenerics,
            GlobalSearchScope.allScope(project)
        )

        if (superPsiClass?.isInterface == true) {
            psiClassModHelper.removeInterface(ownerClass, superclassFqn)
        } else {
            psiClassModHelper.removeSuperclass(ownerClass, superclassFqn)
        }
    }

    /**
     * Pairs are (name, type) and are joined with ", ". For example ("public", static, "of", "Foo",
     * "return null;", "id" to "long") gives "public static Foo of(long id) {\n   return null;\n}".
     * A null body gives a ";" declaration. trim drops the leading space left by an empty modifier.
     */
    override fun createMethod(
        context: PsiElement,
        modifier: String,
        isStatic: Boolean,
        methodName: String,
        returnTypeFqn: String,
        methodBody: String?,
        vararg params: Pair<String, String>
    ): PsiElement {
        val resultModifier = if (isStatic) "$modifier static" else modifier
        val methodBodyStatement = methodBody?.let {
            """ {
            |   $it
            |}""".trimMargin()
        } ?: ";"
        val paramsStatement = params.joinToString { param -> "${param.second} ${param.first}" }

        return createMethodFromText("$resultModifier $returnTypeFqn $methodName($paramsStatement)$methodBodyStatement".trim(), context)
    }

    /**
     * Both return the class's existing braces; no brace is created, so null is possible.
     */
    override fun getOrCreateRBrace(psiClass: PsiClass) = getRBrace(psiClass)

    override fun getOrCreateLBrace(psiClass: PsiClass) = getLBrace(psiClass)

    /**
     * Java always uses the class literal suffix, so "Foo" becomes "Foo.class" whatever the flag.
     */
    override fun getClassInvocationFunction(isJavaClass: Boolean) = ".class"

    /**
     * Lists only the regular, non-static imports of a Java file. A non-Java file or a missing
     * import list gives an empty list.
     */
    override fun getImports(psiFile: PsiFile): List<String> = (psiFile as? PsiJavaFile)
        ?.importList
        ?.importStatements
        ?.mapNotNull { it.qualifiedName }
        ?: emptyList()

    /**
     * A class with no qualified name gives false.
     */
    override fun importStaticStatement(psiClass: PsiClass, importPsi: PsiClass, memberName: String): Boolean =
        importStaticStatement(psiClass, importPsi.qualifiedName, memberName)

    override fun importStaticStatement(psiClass: PsiClass, importFqn: String?, memberName: String): Boolean {
        if (importFqn == null) {
            return false
        }

        val javaFile = psiClass.containingFile as PsiJavaFile
        val importList = javaFile.importList ?: return false

        // The check compares the class name with existing on-demand static imports; when new, an
        // on-demand static import of all members is added and true returned.
        if (importList.importStaticStatements.none { it.isOnDemand && it.importReference?.qualifiedName == importFqn }) {
            val elementFactory = JavaPsiFacade.getElementFactory(importList.project)
            // Builds "import static <importFqn>.*;", so "org.mockito.Mockito" gives "import static
            // org.mockito.Mockito.*;". A single-member static import of that class does not count
            // as present.
            importList.add(elementFactory.createImportStaticStatementFromText(importFqn, "*"))
            return true
        }

        return false
    }

    private fun getMethodMembers(psiClass: PsiClass): List<PsiMethodMember> {
        val methods = OverrideImplementExploreUtil.getMethodsToOverrideImplement(psiClass, true)
        // default interface methods need no implementation
        val iterator = methods.iterator()
        // The candidates are removed through the iterator, so the returned collection can be
        // changed while it is being walked.
        while (iterator.hasNext()) {
            val candidate = iterator.next().element
            if (candidate is PsiMethod && candidate.hasModifierProperty(PsiModifier.DEFAULT)) {
                iterator.remove()
            }
        }

        return methods.map { PsiMethodMember(it) }
    }

    /**
     * Resolves every reference expression in the body, including qualifiers and call targets, and
     * keeps only fields and methods. Entries are in tree order and repeat once per use. A method
     * with no body gives an empty list.
     */
    override fun getUsedMethodsAndFields(psiMethod: PsiMethod): List<PsiElement> {
        val methodBody = psiMethod.body ?: return emptyList()
        return PsiTreeUtil.findChildrenOfType(methodBody, PsiReferenceExpression::class.java)
            .toList()
            .mapNotNull { it.reference?.resolve() }
            .filter { it is PsiField || it is PsiMethod }
    }

    /**
     * Name of the file template used to create a new Java class.
     */
    override fun getClassCreationTemplate(): String = "com.telsaria.ampjpb.NewClass.java"

    override fun isCompiled(file: PsiFile) = file is PsiCompiledFile

    override fun ensureClassBody(psiClass: PsiClass) = Unit

    override fun changeModifier(modifier: FieldAccessModifier, uElement: UElement) : Unit = TODO("Not yet implemented")

    override fun isClass(psiElement: PsiElement): Boolean = psiElement is PsiClass

    override fun isInterface(psiElement: PsiElement): Boolean = psiElement is PsiClass && psiElement.isInterface

    override fun evaluate(expression: UExpression): Any? = expression.evaluate()

    /**
     * For a UAST wrapper returns its source element, otherwise the element itself.
     */
    override fun getOriginElement(psiElement: PsiElement): PsiElement = (psiElement as? UElement)
        ?.sourcePsi ?: psiElement

    /**
     * Compares against "name(Type1, Type2)" built from presentable type text. save(String,
     * List<Long>) therefore matches "save(String, List<Long>)", and callers must use short names
     * with generics as shown. The first match wins.
     */
    override fun findMethodBySignature(targetPsiClass: PsiClass, methodSignature: String): PsiMethod? =
        targetPsiClass.methods.firstOrNull { methodSignature == it.methodSignature() }

    override fun getDefaultValue(project: Project, type: PsiType, withType: Boolean): String = PsiTypesUtil.getDefaultValueOfType(type, true)

    /**
     * Returns early when the method is already annotated, so repeated calls add no duplicate. The
     * annotation goes before the modifier list's first child, which makes it the first modifier,
     * inside the method's own write action.
     */
    override fun markAsOverride(project: Project, method: UMethod) {
        val psiMethod = method.javaPsi
        if (psiMethod.hasAnnotation("java.lang.Override")) return

        write(project) {
            psiMethod.modifierList.addBefore(
                JavaPsiFacade.getElementFactory(project).createAnnotationFromText("@Override", psiMethod),
                psiMethod.modifierList.firstChild
            )
        }
    }

    /**
     * Parameter types are joined with the default ", " separator and short presentable names.
     */
    private fun PsiMethod.methodSignature(): String {
        val targetParamNames = parameterList.parameters.joinToString { param -> param.type.presentableText }
        return "$name($targetParamNames)"
    }

}
