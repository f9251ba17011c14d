/*
 * Adapts a language-neutral template-helper interface to Kotlin source. Most calls receive
 * Java-facing PSI (light classes, light methods, light fields or UAST elements) and map it back to
 * the Kotlin declaration through kotlinOrigin, navigationElement or sourcePsi. They edit that
 * declaration with nodes built by KtPsiFactory and hand results back as light or Java PSI, often
 * after shortenReferences so that fully qualified names are reduced. Incoming Java-style fully
 * qualified type names are converted to Kotlin spellings before being spliced into source text.
 * Queries that need types run inside analyze, wrapped in allowAnalysisFromWriteAction and
 * allowAnalysisOnEdt, so they work from write actions on the UI thread.
 */
package com.telsaria.ampjpb.util

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.backend.ed.ensureModifierState
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.backend.kotlin.convertJavaTypeToKotlinTypeIfNeeded
import com.telsaria.ampjpb.backend.kotlin.javaToKotlinType
import com.telsaria.ampjpb.config.FieldAccessModifier
import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiArrayType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocCommentBase
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiType
import com.intellij.psi.PsiVariable
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.PropertyUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.psi.util.parentOfType
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.resolution.singleFunctionCallOrNull
import org.jetbrains.kotlin.analysis.api.types.symbol
import org.jetbrains.kotlin.asJava.ImpreciseResolveResult
import org.jetbrains.kotlin.asJava.unwrapped
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.asJava.classes.LightClassInheritanceHelper
import org.jetbrains.kotlin.asJava.elements.KtLightDeclaration
import org.jetbrains.kotlin.asJava.elements.KtLightElement
import org.jetbrains.kotlin.asJava.elements.KtLightElementBase
import org.jetbrains.kotlin.asJava.elements.KtLightField
import org.jetbrains.kotlin.asJava.elements.KtLightMethod
import org.jetbrains.kotlin.builtins.StandardNames
import org.jetbrains.kotlin.idea.base.codeInsight.ShortenReferencesFacility
import org.jetbrains.kotlin.idea.base.psi.addTypeParameter
import org.jetbrains.kotlin.idea.base.psi.imports.addImport
import org.jetbrains.kotlin.idea.codeinsight.utils.ConvertToBlockBodyUtils
import org.jetbrains.kotlin.idea.references.KtSimpleNameReference
import org.jetbrains.kotlin.idea.util.getLineCount
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassBody
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtDeclarationModifierList
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtExpressionCodeFragment
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtModifierListOwner
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtObjectDeclaration
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtReferenceExpression
import org.jetbrains.kotlin.psi.KtReturnExpression
import org.jetbrains.kotlin.psi.analysisContext
import org.jetbrains.kotlin.psi.createPrimaryConstructorIfAbsent
import org.jetbrains.kotlin.psi.getOrCreateBody
import org.jetbrains.kotlin.psi.psiUtil.allChildren
import org.jetbrains.kotlin.psi.psiUtil.endOffset
import org.jetbrains.kotlin.psi.psiUtil.getPrevSiblingIgnoringWhitespace
import org.jetbrains.kotlin.psi.psiUtil.startOffset
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UField
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

/**
 * Holds no state of its own; implementMethods and evaluate are forwarded to the
 * KtTemplateHelperImplementation instance, and every other operation is done here directly on
 * Kotlin PSI.
 */
class KtTemplateHelper : TemplateHelper {
    /**
     * Fetched on each call rather than cached, so this helper keeps no reference to that instance.
     */
    private fun getImplementation(): KtTemplateHelperImplementation {
        return KtTemplateHelperImplementation.getInstance()
    }

    /**
     * Accepts either a Kotlin element or a light wrapper, using its kotlinOrigin, and shortens
     * references on the Kotlin side. It then converts the result back to its Java-facing PSI
     * through UAST. The result is null when there is no Kotlin source, when UAST yields nothing,
     * or when the Java PSI is not a T.
     */
    override fun <T : PsiElement> shortenReferences(element: T): T? {
        @Suppress("UNCHECKED_CAST")
        val result = ((element as? KtElement
            ?: (element as? KtLightElement<*, *>)?.kotlinOrigin)?.shortenReferences()?.toUElement()?.javaPsi as? T)
        return result
    }

    override fun isNullable(element: PsiElement): Boolean {
        // Expressions are judged by their analyzed type, and an expression whose type cannot be
        // computed counts as not nullable.
        if (element is KtExpression) {
            return allowAnalysisFromWriteAction {
                allowAnalysisOnEdt {
                    analyze(element) {
                        element.expressionType?.nullability?.isNullable ?: false
                    }
                }
            }
        } else {
            // Light elements are judged by the declared return type of their Kotlin declaration;
            // anything else, including plain Java PSI, is reported as not nullable.
            val declaration = (element as? KtLightElement<*, *>)?.kotlinOrigin as? KtDeclaration
                ?: return false
            return allowAnalysisFromWriteAction {
                allowAnalysisOnEdt {
                    analyze(declaration) {
                        declaration.returnType.nullability.isNullable
                    }
                }
            }
        }
    }

    override fun getClass(psiFile: PsiFile): PsiClass? {
        // The file must be a KtFile, since the cast is unconditional; the result is the first of
        // the file's light classes, or null when it has none.
        return (psiFile as KtFile).classes.firstOrNull()
    }

    override fun convertType(fqn: String, project: Project, context: PsiClass, preferNotNull: Boolean): String {
        // Uses the class as the context for the conversion.
        return javaToKotlinType(fqn, project, context)
    }

    /**
     * Context-free variant that only rewrites the name when a Kotlin spelling is needed.
     */
    override fun convertType(fqn: String, project: Project): String {
        return convertJavaTypeToKotlinTypeIfNeeded(fqn, project)
    }

    /**
     * Inserts the element into the Kotlin body near the text offset. getRightOffset picks the end
     * of the last declaration that starts before offset, and the anchor is the first
     * non-whitespace element at or before that point. For example, with declarations spanning
     * 10..30 and 40..60 and offset 45, the element lands after the second declaration.
     */
    override fun addElementToClass(psiClass: PsiClass, psiElement: PsiElement, offset: Int): PsiElement? {
        val ktClass = getOriginElement(psiClass) as? KtClassOrObject ?: return null
        val body = ktClass.getOrCreateBody()
        val rightOffset = getRightOffset(ktClass, offset)
        // A right offset of 0 means no leading declaration was found before offset, so the element
        // is placed just before the closing brace.
        val anchor = if (rightOffset == 0) {
            body.rBrace
        } else {
            // findElementAt usually hits the whitespace after the chosen declaration, and stepping
            // back over whitespace returns that declaration itself. If nothing is found, the
            // opening brace is the anchor, which puts the element first in the body.
            ktClass.containingFile.findElementAt(rightOffset)
                ?.getPrevSiblingIgnoringWhitespace(true) ?: body.lBrace
        }

        // Any object declaration is merged into an existing companion instead of creating a second
        // one: each child of its body is copied before the companion's closing brace, and the
        // companion is returned in place of the inserted object.
        if (psiElement is KtObjectDeclaration && body.allCompanionObjects.isNotEmpty()) {
            val companionObject = body.allCompanionObjects.first()
            val companionObjectBody = companionObject.body!!
            psiElement.body?.children?.forEach {
                companionObjectBody.addBefore(it, companionObjectBody.rBrace)
            }
            return companionObject
        }

        // The closing brace can only take content before it, while every other anchor takes the
        // new element after it.
        return if (anchor.isRBrace) {
            body.addBefore(psiElement, anchor)
        } else {
            body.addAfter(psiElement, anchor)
        }
    }

    override fun addFieldToClass(clazz: PsiElement, field: PsiElement): PsiMember? {
        // Commits pending editor text first so that the PSI walked below matches what the user
        // sees.
        clazz.commitDocument()
        val ktClass = getOriginElement(clazz) as? KtClassOrObject ?: return null
        val ktProperty = getOriginElement(field) as? KtProperty ?: return null
        // Data classes get the new member as a primary constructor parameter, and other classes
        // get it as a body property. So lastField is either the last constructor parameter or the
        // last property declaration.
        val isData = ktClass.isData()
        val constructor = ktClass.primaryConstructor
        val lastField = if (!isData) {
            ktClass.declarations.findLast { it is KtProperty }
        } else {
            constructor?.valueParameterList?.parameters?.findLast { true }
        }
        
        val addedProperty = if (lastField != null) {
            if (isData) {
                val newField = KtPsiFactory(clazz.project).let {
                    // This strips public from the passed-in property itself before its text is
                    // reused, so "public val id: Long" becomes the parameter "val id: Long".
                    ktProperty.removeModifier(KtTokens.PUBLIC_KEYWORD)
                    it.createParameter(ktProperty.text)
                }
                ktClass.primaryConstructor?.valueParameterList?.addParameterAfter(newField, lastField as? KtParameter)
            } else {
                // Puts the property right after the last existing property, which keeps properties
                // grouped ahead of later functions.
                ktClass.getOrCreateBody().addAfter(ktProperty, lastField) as KtProperty
            }
        } else {
            if (isData) {
                val newField = KtPsiFactory(clazz.project).let {
                    ktProperty.removeModifier(KtTokens.PUBLIC_KEYWORD)
                    it.createParameter(ktProperty.text)
                }
                ktClass.primaryConstructor?.valueParameterList?.addParameter(newField)
            } else {
                // With no existing property, the new one goes first in the body, right after the
                // opening brace. If there is no brace, it goes after the last declaration.
                val anchor =
                    (ktClass.navigationElement as? KtClassOrObject)?.body?.lBrace
                        ?: ktClass.declarations.lastOrNull()
                if (anchor != null) {
                    ktClass.getOrCreateBody().addAfter(ktProperty, anchor) as KtProperty
                } else {
                    // empty body: insert before the closing brace, skipping trailing whitespace
                    val body = ktClass.getOrCreateBody()
                    val rBrace = body.rBrace ?: body.lastChild!!
                    // The sibling found is the last non-whitespace node before the closing brace.
                    // If an error element follows it, the property is put ahead of that so it
                    // stays out of the broken region.
                    val lastWs = PsiTreeUtil.skipSiblingsBackward(rBrace, PsiWhiteSpace::class.java)
                    (if (lastWs?.nextSibling is PsiErrorElement) {
                        body.addBefore(ktProperty, lastWs)
                    } else {
                        body.addAfter(ktProperty, lastWs)
                    }) as KtProperty
                }
            }
        }
        // Converts the inserted Kotlin node back to its light form; the result is null when that
        // form is not a PsiMember.
        return addedProperty?.toLightElement() as? PsiMember
    }

    private fun PsiElement.commitDocument() {
        // Does nothing when the file has no backing document.
        val documentManager = PsiDocumentManager.getInstance(project)
        val document = documentManager.getDocument(containingFile)
        document?.let { documentManager.commitDocument(it) }
    }

    override fun createMethodFromText(methodText: String, context: PsiElement): PsiElement {
        // The context is only used for its project, and the text must parse as a single Kotlin
        // function.
        return KtPsiFactory(context.project).createFunction(methodText)
    }

    override fun addTypeParameter(owner: PsiMethod, text: String): PsiElement? {
        // Works only when the method's navigation element is a Kotlin named function; for anything
        // else it returns null without changes.
        val function = owner.navigationElement as? KtNamedFunction ?: return null
        val psiFactory = KtPsiFactory(owner.project)
        return function.addTypeParameter(psiFactory.createTypeParameter(text))
    }

    override fun deleteTypeParameters(owner: PsiMethod) {
        (owner.navigationElement as? KtNamedFunction)?.typeParameterList?.delete()
    }

    override fun getRBrace(psiClass: PsiClass): PsiElement? {
        // Does not create a body, so a class declared without braces gives null here;
        // getOrCreateRBrace creates one.
        return (psiClass.navigationElement as? KtClassOrObject)?.body?.rBrace
    }

    override fun getLBrace(psiClass: PsiClass): PsiElement? {
        // Same as getRBrace, and also returns null when the class has no body.
        return (psiClass.navigationElement as? KtClassOrObject)?.body?.lBrace
    }

    override fun isMethodPhysical(psiMethod: PsiMethod): Boolean {
        // Methods without a Kotlin function behind them are reported as not physical.
        return (psiMethod.navigationElement as? KtFunction)?.isPhysical ?: false
    }

    override fun isPhysical(psiMember: PsiMember): Boolean {
        // A light member is checked through its unwrapped Kotlin declaration as well, so a wrapper
        // over a real source declaration counts as physical.
        if (psiMember.isPhysical) {
            return true
        }
        val lightElementOrigin = psiMember.unwrapped
        return lightElementOrigin?.isPhysical ?: false
    }

    override fun trimSpaces(psiMethod: PsiMethod) {
        // The cast is unconditional, so this is for Kotlin functions only; the whitespace on both
        // sides of the function is normalised by trimNewLines.
        with(psiMethod.navigationElement as KtFunction) {
            (prevSibling as? PsiWhiteSpace)?.trimNewLines(project)
            (nextSibling as? PsiWhiteSpace)?.trimNewLines(project)
        }
    }

    override fun getFieldFromReference(psiReference: PsiReference): PsiField? {
        // The search is strict and finds the nearest enclosing property, so a reference inside an
        // initializer yields the property being declared.
        val parent = PsiTreeUtil.getParentOfType(psiReference.element, KtProperty::class.java, true)
        return parent?.toUElement()?.javaPsi as? PsiField
    }

    override fun addParameterToMethodSignature(
        psiMethod: PsiMethod,
        name: String,
        typeFqn: String,
        anchor: PsiParameter?
    ): PsiElement? {
        // Builds "name: Type" with the Kotlin spelling of the type. The parameter is inserted
        // before the Kotlin parameter behind anchor when an anchor is given, and appended
        // otherwise. It is then shortened so a qualified type becomes a short name.
        val function = psiMethod.navigationElement as? KtFunction ?: return null
        val ktPsiFactory = KtPsiFactory(psiMethod.project)
        val newParameter = ktPsiFactory.createParameter(
            "$name: ${convertJavaTypeToKotlinTypeIfNeeded(typeFqn, psiMethod.project)}"
        )
        val parameterList = function.valueParameterList ?: return null
        val element = anchor?.getOriginElement() as? KtParameter
        val parameter = if (anchor != null) {
            parameterList.addParameterBefore(newParameter, element)
        } else {
            parameterList.addParameter(newParameter)
        }
        return shortenReferences(parameter!!)
    }

    override fun addClassFieldWithConstructorInitialization(
        constructor: PsiMethod,
        name: String,
        typeFqn: String,
        offset: Int?
    ): PsiElement? {
        // Adds "private val name: Type" to the constructor's parameter list, so the parameter also
        // declares the property and no separate assignment is needed.
        val function = constructor.navigationElement as? KtFunction ?: return null
        val ktPsiFactory = KtPsiFactory(constructor.project)
        val newParameter = ktPsiFactory.createParameter(
            "private val $name: ${convertJavaTypeToKotlinTypeIfNeeded(typeFqn, constructor.project)}"
        )
        val parameterList = function.valueParameterList ?: return null
        val parameter = if (offset != null) {
            // Picks the first existing parameter that ends after offset. With parameters ending at
            // 20 and 35 and offset 25, the new parameter goes before the second one. When none
            // ends after offset, it is appended.
            val originAnchor = constructor.parameterList.parameters
                .dropWhile { it.endOffset <= offset }
                .firstOrNull()
                ?.getOriginElement() as? KtParameter
            if (originAnchor != null) {
                // If insertion before the anchor returns null, the parameter is appended instead.
                parameterList.addParameterBefore(newParameter, originAnchor) ?: parameterList.addParameter(newParameter)
            } else {
                parameterList.addParameter(newParameter)
            }
        } else {
            parameterList.addParameter(newParameter)!!
        }
        return shortenReferences(parameter)
    }

    override fun getOrCreateClassField(
        name: String,
        beanFqn: String,
        targetClass: PsiClass,
        isFinal: Boolean,
        offset: Int?
    ): PsiMember? {
        val ktClass = getOriginElement(targetClass) as? KtClass ?: return null
        // reuse a field with the same name and type if it already exists
        val existingField = ktClass.declarations.filterIsInstance<KtProperty>().mapNotNull { property ->
            property.toUElement(UField::class.java)?.javaPsi as? PsiField
        }.firstOrNull { it.type.equalsToText(beanFqn) && it.name == name }
        if (existingField != null) {
            return existingField
        }
        // A new private field is built by createField, using isFinal to choose between val and a
        // mutable declaration.
        val beanField = createField(
            fieldName = name,
            typeFqn = beanFqn,
            accessModifier =  "private",
            context = targetClass,
            isFinal = isFinal,
        ) ?: return null

        // Without an offset the field joins the other properties through addFieldToClass; with one
        // it is placed by position through addElementToClass.
        val addedField = if (offset == null) {
            addFieldToClass(targetClass, beanField)
        } else {
            // createField returns a light declaration, and its Kotlin property is what gets
            // inserted.
            val field = (beanField as KtLightDeclaration<*, *>).kotlinOrigin as KtProperty
            val ktElement = addElementToClass(targetClass, field, offset)
            ktElement?.toLightElement() as? PsiMember
        } ?: return null

        if (addedField is PsiField) {
            // Spacing around the new field is adjusted only when the result is a light field.
            EntityWriter.getInstance(targetClass).addNewLinesIfNeed(addedField)
        }
        return shortenReferences(addedField)
    }

    override fun changeMethodReturnType(psiMethod: PsiMethod, typeFqn: String) {
        val function = psiMethod.navigationElement as? KtFunction ?: return
        val ktPsiFactory = KtPsiFactory(psiMethod.project)
        // setTypeReference adds ": Type" after the parameter list, or replaces the existing return
        // type, and the following shortening reduces the qualified name.
        val returnType = ktPsiFactory.createType(convertJavaTypeToKotlinTypeIfNeeded(typeFqn, psiMethod.project))
        function.setTypeReference(returnType)
        shortenReferences(function)
    }

    override fun isInheritor(inheritor: PsiClass, baseFqn: String): Boolean {
        val project = inheritor.project
        // The base class comes from RepositorySearch; without it the answer is false.
        val baseClass = RepositorySearch.getSpringDataRepositoryPsiClass(project) ?: return false
        // Runs a deep inheritance check on the light class. Only an exact MATCH counts, so
        // imprecise outcomes are reported as not inheriting.
        return LightClassInheritanceHelper.getService(project).isInheritor(
            inheritor as KtLightClass,
            baseClass,
            true
        ) == ImpreciseResolveResult.MATCH
    }

    override fun addCommentToEndOfClass(psiClass: PsiClass, commentText: String, whiteSpaceText: String) {
        val ktClass = (psiClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject ?: return
        val factory = KtPsiFactory(psiClass.project)
        val comment = factory.createComment(commentText)
        val body = ktClass.getOrCreateBody()
        // Looked up after getOrCreateBody, so the closing brace exists whenever the class has a
        // Kotlin origin.
        val rBrace = getRBrace(psiClass) ?: return
        // Both nodes go before the closing brace in this order, giving the separating whitespace,
        // then the comment, then the brace.
        body.addBefore(factory.createWhiteSpace(whiteSpaceText), rBrace)
        body.addBefore(comment, rBrace)
    }

    override fun addCommentToTop(psiElement: PsiElement, commentText: String, whiteSpaceText: String) {
        val ktElement = (psiElement as? KtLightElement<*, *>)?.kotlinOrigin ?: psiElement
        val comment = KtPsiFactory(psiElement.project).createComment(commentText)
        // The comment is placed inside the declaration ahead of its modifier list, annotations
        // included, or ahead of its first child. This way it stays attached to the declaration.
        val anchor = (ktElement as? KtModifierListOwner)?.modifierList ?: ktElement.firstChild
        ktElement.addBefore(comment, anchor)
    }

    override fun addComment(psiElement: PsiElement, commentText: String) {
        val ktElement = (psiElement as? KtLightElement<*, *>)?.kotlinOrigin ?: psiElement
        val comment = KtPsiFactory(psiElement.project).createComment(commentText)
        // Appended as the last child of the element, after everything it already contains.
        ktElement.add(comment)
    }

    override fun createLinkForComment(text: String): String {
        // Produces KDoc link syntax, so "Foo" becomes "[Foo]".
        return "[$text]"
    }

    override fun getClassFromReferenceCallExpression(psiElement: PsiElement): PsiClass? {
        // The element has to be a direct child of a call expression, for example the callee name.
        val callExpression = psiElement.parent as? KtCallExpression ?: return null
        return allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
                analyze(callExpression) {
                    // Resolves the call to a single function call and takes the class of its
                    // dispatch receiver type. That class is found as a symbol and converted
                    // through UAST into a Java PsiClass. Calls without a dispatch receiver, or
                    // with ambiguous resolution, give null.
                    callExpression.resolveToCall()?.singleFunctionCallOrNull()?.partiallyAppliedSymbol?.dispatchReceiver?.type?.symbol?.classId?.let { findClass(it) }?.psi?.toUElement(
                        UClass::class.java
                    )?.javaPsi
                }
            }
        }
    }

    override fun getDocComment(psiClass: PsiClass): PsiDocCommentBase? {
        // Returns the KDoc attached to the Kotlin class, or null for non-Kotlin classes.
        val ktElement = (psiClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject ?: return null
        return ktElement.docComment
    }

    override fun getClassHeaderComment(psiClass: PsiClass): String? {
        val ktElement = (psiClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject ?: return null
        // comments placed before the declaration modifier list
        return ktElement.allChildren
            .takeWhile { it !is KtDeclarationModifierList }
            .filterIsInstance<PsiComment>()
            .map { it.text }
            .joinToString("\n")
    }

    override fun bindToElement(reference: PsiReference, psiElement: PsiElement): PsiElement? {
        val nameReference = reference as? KtSimpleNameReference ?: return null
        // Rebinds with forced shortening, then climbs from the rebound element to its enclosing
        // callable declaration and returns that declaration's Java-facing form.
        return nameReference.bindToElement(psiElement, KtSimpleNameReference.ShorteningMode.FORCED_SHORTENING)
            ?.parentOfType<KtCallableDeclaration>()
            ?.toUElement()?.javaPsi
    }

    override fun createEmptyConstructor(psiClass: PsiClass): PsiMethod? {
        val clazz = (psiClass as? KtClass)
            ?: (psiClass.navigationElement as? KtClass)
            ?: return null
        // Adds an empty "()" primary constructor only when the class has none. The first
        // constructor the light class then reports is returned.
        clazz.createPrimaryConstructorIfAbsent()
        return psiClass.constructors.firstOrNull()
    }

    override fun createExpression(text: String, context: PsiElement): PsiElement {
        // Used only for the project, and the text must parse as one Kotlin expression.
        return KtPsiFactory(context.project).createExpression(text)
    }

    override fun addExpressionToMethodBody(expression: PsiElement, method: PsiMethod, anchor: PsiElement?): PsiElement? {
        val ktMethod = (method as? KtLightMethod)?.kotlinOrigin as? KtNamedFunction ?: return null
        val ktPsiFactory = KtPsiFactory(method.project)
        // Handles three body states. A block body is used as is. An expression body is converted
        // into a block body. A function with no body gets an empty one added.
        var body = ktMethod.bodyBlockExpression
        if (body == null && ConvertToBlockBodyUtils.isConvertibleByPsi(ktMethod)) {
            // expression body: convert it to a block body first
            val context = allowAnalysisFromWriteAction {
                allowAnalysisOnEdt {
                    analyze(ktMethod) {
                        ConvertToBlockBodyUtils.createContext(
                            ktMethod,
                            ShortenReferencesFacility.getInstance(),
                            true
                        )
                    }
                }
            }
            // A null context means the conversion could not be prepared, so the body stays null
            // and the method returns null.
            if (context != null) {
                ConvertToBlockBodyUtils.convert(ktMethod, context)
                body = ktMethod.bodyBlockExpression
            }
        } else if (ktMethod.bodyExpression == null) {
            val emptyBody = ktPsiFactory.createEmptyBody()
            ktMethod.add(emptyBody)
            body = ktMethod.bodyBlockExpression
        }
        if (body == null) {
            return null
        }
        val newLine = ktPsiFactory.createNewLine()
        // Without an explicit anchor, the expression goes before the body statement holding the
        // first return expression found anywhere in the function, or otherwise before the closing brace.
        val actualAnchor = anchor ?: PsiTreeUtil.findChildOfType(ktMethod, KtReturnExpression::class.java)
            ?.let { PsiTreeUtil.findPrevParent(body, it) }
        ?: body.rBrace ?: return null
        // A code fragment wrapper is unwrapped to its content element so that only the expression
        // itself is inserted.
        val expressionToAdd =
            if (expression is KtExpressionCodeFragment) {
                expression.contentElement ?: expression
            } else {
                expression
            }

        val psiElement = body.addBefore(
            expressionToAdd,
            actualAnchor
        )
        // The expression is surrounded by newlines on both sides so it sits on its own line
        // between existing statements.
        body.addBefore(newLine, psiElement)
        body.addAfter(newLine, psiElement)
        return psiElement
    }

    override fun createFieldFromText(fieldText: String, context: PsiElement): PsiMember {
        val project = context.project
        val ktPsiFactory = KtPsiFactory(project)
        // Wraps the text in a throwaway class inside a file the factory creates. Setting
        // analysisContext makes names in the field text resolve as if written at context. first()
        // requires the text to produce at least one field.
        val ktFile = ktPsiFactory.createPhysicalFile("FakeClass.kt", "class FakeClass {\n$fieldText\n}")
        ktFile.analysisContext = context
        val psiClass = ktFile.classes.first()
        return psiClass.fields.first()
    }

    override fun createField(
        fieldName: String,
        typeFqn: String,
        accessModifier: String,
        context: PsiElement,
        isFinal: Boolean,
        value: String?,
        isNullable: Boolean
    ): PsiField? {
        // A non-final nullable field with no initializer starts as null, since lateinit cannot be
        // nullable.
        val value = if (value == null && isNullable && !isFinal) "null" else value
        // val is chosen when isFinal is set; a mutable field without an initializer becomes
        // lateinit, and otherwise var.
        val modifier = if (isFinal) {
            "val"
        } else if (value == null) {
            "lateinit var"
        } else {
            "var"
        }
        val init = if (value == null) {
            ""
        } else {
            " = $value"
        }
        // Recomputed so that a field initialised to "null" also gets a nullable type.
        val isNullable = isNullable || value == "null"
        val type = if (value == null || isNullable || value.startsWith("TODO(")) {
            ": $typeFqn".let {
                if (isNullable) {
                    "$it?"
                } else {
                    it
                }
            }
        } else {
            ""
        }
        return createFieldFromText("$accessModifier $modifier $fieldName$type$init", context) as? PsiField
    }

    override fun addGetterToInterface(
        dtoInterface: PsiClass,
        name: String,
        typeFqn: String,
        anchor: PsiElement?
    ): PsiElement {
        // For a name like "name" this yields "fun getName(): Type" with no body, so it is abstract
        // inside the interface. typeFqn is written as given, without conversion.
        val method = createMethodFromText(
            "fun ${PropertyUtil.suggestGetterName(name, null, null)}(): $typeFqn",
            dtoInterface
        )
        // With an anchor the getter goes before it; otherwise it is appended to the interface.
        return if (anchor != null) {
            dtoInterface.addBefore(method, anchor)!!
        } else {
            dtoInterface.add(method)!!
        }
    }

    override fun implementMethods(psiClass: PsiClass, editor: Editor?) {
        // Only Kotlin light classes are handled; anything else is ignored.
        val ktClass = (psiClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject ?: return
        getImplementation().implementMethods(ktClass, editor)
    }

    override fun findAllAvailableVariables(position: PsiElement): Set<PsiVariable> {
        // Collects the fields of the containing static class plus the parameters of the enclosing
        // method. Local variables are not included, and the set removes duplicates.
        val result = mutableSetOf<PsiVariable>()
        position.getContainingStaticClass()?.allFields?.forEach { result += it }
        position.toUElement()
            ?.getParentOfType(UMethod::class.java, true)
            ?.javaPsi
            ?.parameterList
            ?.parameters
            ?.forEach { result += it }
        return result
    }

    override fun addCommentToMethodBody(psiMethod: PsiMethod, commentText: String) {
        val ktMethod = psiMethod.navigationElement as? KtNamedFunction ?: return
        val body = ktMethod.bodyBlockExpression ?: return
        val lBrace = body.lBrace ?: return
        // All existing statements are removed first, so the body ends up holding only the new
        // comment. Comments already in the body are not statements and remain.
        body.statements.forEach { it.delete() }
        val comment = KtPsiFactory(psiMethod.project).createComment(commentText)
        val placeholder = KtPsiFactory(psiMethod.project).createWhiteSpace("\n        ")
        // The whitespace is added right after the opening brace, and lBrace.nextSibling then
        // refers to that whitespace. So the comment follows it on its own indented line.
        body.addAfter(placeholder, lBrace)
        body.addAfter(comment, lBrace.nextSibling)
    }

    override fun addInterfaceToClass(psiClass: PsiClass, interfaceFqn: String) {
        // The check is deep, so an interface already inherited through a superclass or another
        // interface is not added again.
        if (InheritanceUtil.isInheritor(psiClass, true, interfaceFqn)) {
            return
        }
        val ktClass = (psiClass as KtLightClass).kotlinOrigin as? KtClassOrObject ?: return
        val factory = KtPsiFactory(psiClass.project)
        shortenReferences(ktClass.addSuperTypeListEntry(factory.createSuperTypeEntry(interfaceFqn)))
    }

    override fun removeInterfaceFromClass(psiClass: PsiClass, interfaceFqn: String) {
        val ktClass = (psiClass as KtLightClass).kotlinOrigin as? KtClassOrObject ?: return
        // Matches on the type text before any generic arguments: the qualified name, or the short
        // name when the class directly inherits interfaceFqn (a shortened reference).
        val entry = ktClass.superTypeListEntries.find {
            // Generic arguments are cut off, so "Foo<Bar>" is compared as "Foo".
            val name = it.typeReference?.text?.substringBefore('<')
            name == interfaceFqn || name == interfaceFqn.substringAfterLast('.') && InheritanceUtil.isInheritor(psiClass, false, interfaceFqn)
        } ?: return
        // Only the first matching supertype entry is removed.
        ktClass.removeSuperTypeListEntry(entry)
    }

    override fun addSuperclass(ownerClass: PsiClass, superclassFqn: String) {
        // Converted before the inheritance check so that both the check and the inserted text use
        // the Kotlin name.
        val superclass = convertJavaTypeToKotlinTypeIfNeeded(superclassFqn, ownerClass.project)
        if (InheritanceUtil.isInheritor(ownerClass, true, superclass)) {
            return
        }
        val ktClass = (ownerClass as KtLightClass).kotlinOrigin as? KtClassOrObject ?: return
        val factory = KtPsiFactory(ownerClass.project)
        shortenReferences(
            ktClass.addSuperTypeListEntry(
                if (ownerClass.isNecessaryConstructorCall(superclass)) {
                    factory.createSuperTypeCallEntry("$superclass()")
                } else {
                    factory.createSuperTypeEntry(superclass)
                }
            )
        )
    }


    private fun PsiClass.isNecessaryConstructorCall(fqn: String): Boolean {
        // When the name cannot be resolved in any scope, a plain supertype entry without a call is
        // produced.
        val pc = JavaPsiFacade.getInstance(project).findClass(fqn, GlobalSearchScope.allScope(project))
            ?: return false
        return pc.isNecessaryConstructorCall()
    }

    private fun PsiClass.isNecessaryConstructorCall(): Boolean {
        // A non-interface class qualifies when it declares no constructors or has at least one
        // constructor with no parameters.
        if (!isInterface) {
            val cs = constructors
            if (cs.isEmpty()) {
                return true
            }
            if (cs.any { it.parameterList.isEmpty }) {
                return true
            }
        }

        // The remaining Kotlin-only rule applies to light classes that are not interfaces.
        if (isInterface || this !is KtLightClass) {
            return false
        }
        val orig = kotlinOrigin as? KtClassOrObject ?: return false
        // A Kotlin class qualifies when it has a primary constructor or no secondary constructors.
        return orig.hasPrimaryConstructor() || orig.secondaryConstructors.isEmpty()
    }

    override fun removeSuperclass(ownerClass: PsiClass, superclassFqn: String) {
        // Kotlin keeps superclasses and interfaces in one supertype list, so the same matching and
        // removal as for interfaces applies.
        removeInterfaceFromClass(ownerClass, superclassFqn)
    }

    override fun createMethod(
        context: PsiElement,
        modifier: String,
        isStatic: Boolean,
        methodName: String,
        returnTypeFqn: String,
        methodBody: String?,
        vararg params: Pair<String, String>
    ): PsiElement {
        // kotlin.Unit and void both mean no declared return type.
        val returnStatement = if (returnTypeFqn in arrayOf("kotlin.Unit", "void")) {
            ""
        } else {
            ": $returnTypeFqn"
        }
        // Without a body the function is a bare signature. For example ("private", "find",
        // "kotlin.String", "return x", "x" to "kotlin.String") yields "private fun find(x:
        // kotlin.String): kotlin.String {", then "   return x", then "}".
        val methodBodyStatement = if (methodBody == null) {
            ""
        } else {
            """ {
            |   $methodBody
            |}
        """.trimMargin()
        }
        val paramsStatement = params.joinToString(transform = {
            "${it.first}: ${it.second}"
        })
        // public is Kotlin's default visibility, so it is left out.
        val modifiers = if (modifier == "public") {
            ""
        } else {
            modifier
        }
        val kotlinMethodText = "$modifiers fun $methodName($paramsStatement)$returnStatement$methodBodyStatement"
        // Kotlin has no static members, so a static method is wrapped in a companion object, and
        // that object is returned rather than the function.
        if (isStatic) {
            return KtPsiFactory(context.project).createCompanionObject(
                """companion object {
                |   $kotlinMethodText
                |}
            """.trimMargin()
            )
        } else {
            return createMethodFromText(kotlinMethodText, context)
        }
    }

    override fun getOrCreateRBrace(psiClass: PsiClass): PsiElement? {
        val ktClass = (psiClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject ?: return null
        // Creates the body when the class has none, so a light class backed by Kotlin source
        // always yields a brace.
        return ktClass.getOrCreateBody().rBrace
    }

    override fun getOrCreateLBrace(psiClass: PsiClass): PsiElement? {
        val ktClass = (psiClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject ?: return null
        // Also creates the body if needed, like getOrCreateRBrace.
        return ktClass.getOrCreateBody().lBrace
    }

    override fun getClassInvocationFunction(isJavaClass: Boolean): String {
        // Produces "::class.java" for a Java Class reference and "::class" for a Kotlin KClass.
        return "::class${if (isJavaClass) {
            ".java"
        } else {
            ""
        }}"
    }

    override fun getImports(psiFile: PsiFile): List<String> {
        // Non-Kotlin files and files without an import list give an empty list, and directives
        // without a resolvable name are skipped.
        return (psiFile as? KtFile)?.importList?.imports?.mapNotNull { it.importedFqName?.asString() } ?: emptyList()
    }

    override fun importStaticStatement(psiClass: PsiClass, importPsi: PsiClass, memberName: String): Boolean {
        return importStaticStatement(psiClass, importPsi.qualifiedName, memberName)
    }

    override fun importStaticStatement(psiClass: PsiClass, importFqn: String?, memberName: String): Boolean {
        importFqn ?: return false
        val ktClass = (psiClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject ?: return false
        val file = ktClass.containingFile as? KtFile ?: return false
        // For member "foo" the name is "pkg.Cls.foo". An empty member or "*" keeps "pkg.Cls", and
        // "*" also sets allUnder for "import pkg.Cls.*".
        val fqn = if ((memberName.isNotEmpty()) && (memberName != "*")) {
            FqName("$importFqn.$memberName")
        } else {
            FqName(importFqn)
        }
        // Only the imported name is compared, not the star flag, so an existing plain import of
        // the same name also counts as already imported.
        val alreadyImported = file.importList?.imports?.any { it.importPath?.fqName == fqn }
            ?: false

        if (!alreadyImported) {
            file.addImport(
                fqName = fqn,
                allUnder = memberName == "*"
            )
            // true means an import was added; false means nothing changed or the target could not
            // be handled.
            return true
        }
        return false
    }

    override fun getClassCreationTemplate(): String {
        return "com.telsaria.ampjpb.NewClass.kt"
    }

    // end offset of the last leading declaration that starts before the offset
    private fun getRightOffset(ktClassOrObject: KtClassOrObject, offset: Int): Int {
        // If the first declaration already starts at or after offset, the loop returns 0 at once.
        // With declarations 10..30 and 40..60 and offset 45, the result is 60.
        var rightOffset = 0
        for (it in ktClassOrObject.declarations) {
            if (it.startOffset < offset) {
                rightOffset = it.endOffset
            } else {
                return rightOffset
            }
        }
        // Reached with 0 only when the class has no declarations, and then the opening brace's
        // offset is used.
        if (rightOffset == 0) {
            rightOffset = ktClassOrObject.getOrCreateBody().lBrace?.textOffset ?: rightOffset
        }
        return rightOffset
    }

    private fun PsiWhiteSpace.trimNewLines(project: Project) {
        val lineCount = getLineCount()
        // A count of 2 is left alone. Counts above 3 drop by two, so 5 becomes 3. Counts of 0, 1
        // and 3 become 2, which is passed as the count to createNewLine.
        if (lineCount != 2) {
            val newCount = if (lineCount > 3) {
                lineCount - 2
            } else {
                2
            }
            replace(KtPsiFactory(project).createNewLine(newCount))
        }
    }

    override fun getUsedMethodsAndFields(psiMethod: PsiMethod): List<PsiElement> {
        val ktNamedFunction = ((psiMethod as? KtLightElementBase)?.kotlinOrigin as? KtNamedFunction
            ?: return emptyList())
        if (ktNamedFunction.hasBody()) {
            // Every reference inside the body, or inside the expression body, is resolved and
            // mapped to its light form. Only methods and fields are kept, in order, with repeats
            // preserved.
            return PsiTreeUtil.findChildrenOfType(ktNamedFunction.bodyExpression!!, KtReferenceExpression::class.java)
                .toList().flatMap { it.references.toList() }.mapNotNull { it.resolve()?.toLightElement() }
                .filter { it is PsiMethod || it is PsiField }
        } else {
            return emptyList()
        }
    }

    override fun isCompiled(file: PsiFile): Boolean {
        // Only Kotlin files marked as compiled report true; Java files and source files give
        // false.
        return (file.navigationElement as? KtFile)?.isCompiled ?: false
    }

    override fun ensureClassBody(psiClass: PsiClass) {
        ((psiClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject)?.getOrCreateBody()
    }

    override fun changeModifier(modifier: FieldAccessModifier, uElement: UElement) {
        // Only Kotlin callable declarations are changed; other source PSI is ignored.
        val ktElement = uElement.sourcePsi as? KtCallableDeclaration ?: return
        when (modifier) {
            FieldAccessModifier.PROTECTED -> {
                ktElement.ensureModifierState(KtTokens.PROTECTED_KEYWORD, true)
            }
            FieldAccessModifier.PRIVATE -> {
                // open is switched off before private is switched on, as the two do not go
                // together on one declaration.
                ktElement.ensureModifierState(KtTokens.OPEN_KEYWORD, false)
                ktElement.ensureModifierState(KtTokens.PRIVATE_KEYWORD, true)
            }
        }
    }

    override fun isClass(psiElement: PsiElement): Boolean {
        // A Kotlin class body also counts, so callers may pass the body as well as the class.
        return (psiElement is PsiClass || psiElement is KtClassBody || psiElement is KtClass)
    }

    override fun isInterface(psiElement: PsiElement): Boolean {
        return when (psiElement) {
            is PsiClass -> psiElement.isInterface
            is KtClass -> psiElement.isInterface()
            else -> false
        }
    }

    override fun evaluate(expression: UExpression): Any? {
        return getImplementation().evaluate(expression)
    }

    override fun getOriginElement(psiElement: PsiElement): PsiElement {
        // Never returns null; an element without a Kotlin or source counterpart is returned
        // unchanged.
        return when (psiElement) {
            is KtLightElement<*, *> -> psiElement.kotlinOrigin ?: psiElement
            is UElement -> psiElement.sourcePsi ?: psiElement
            else -> psiElement
        }
    }

    override fun isLateInit(psiMember: PsiMember): Boolean? {
        // Anything that is not a light field over a KtProperty is reported as false.
        val declaration = (psiMember as? KtLightField)?.kotlinOrigin as? KtProperty ?: return false
        return declaration.isLateInit()
    }

    override fun markAsOverride(project: Project, method: UMethod) {
        val ktElement = method.sourcePsi as? KtNamedFunction ?: return
        // Returns early so the modifier is never added twice; the edit runs inside its own write
        // block.
        if (ktElement.hasModifier(KtTokens.OVERRIDE_KEYWORD)) {
            return
        }
        write(project) {
            ktElement.addModifier(KtTokens.OVERRIDE_KEYWORD)
        }
    }

    fun KtProperty.isLateInit(): Boolean {
        return hasModifier(KtTokens.LATEINIT_KEYWORD)
    }

    override fun findMethodBySignature(targetPsiClass: PsiClass, methodSignature: String): PsiMethod? {
        // Returns the Java-facing form of the first UAST method whose rendered signature equals
        // methodSignature.
        val methods = (targetPsiClass.toUElement() as? UClass)?.methods ?: return null
        val found = methods.firstOrNull {
            methodSignature == it.methodSignature()
        }
        return found?.javaPsi
    }

    private fun UMethod.methodSignature(): String? {
        // Methods not backed by a Kotlin named function give null and so never match. Otherwise
        // the text is the name followed by the parameter types, rendered by getText and joined
        // with ", ", for example "find(T1, T2)".
        val sourceMethodPsi = this.sourcePsi as? KtNamedFunction ?: return null
        val targetParamNames =
            sourceMethodPsi.valueParameters.joinToString(separator = ", ") { parameter ->
                with(parameter) {
                    allowAnalysisFromWriteAction {
                        allowAnalysisOnEdt {
                            analyze(parameter) {
                                val type = parameter.symbol.returnType
                                getText(type, false)
                            }
                        }
                    }
                }
            }
        return "$name($targetParamNames)"
    }

    override fun getDefaultValue(project: Project, type: PsiType, withType: Boolean): String {
        // Arrays of a primitive element get the matching factory, so int[] gives "intArrayOf()".
        // Other arrays give "arrayOf()", with the Kotlin element type added as "<T>" when withType
        // is set.
        val kotlinDataTypeDefault = if (type is PsiArrayType) {
            val unwrappedFqn = type.unwrapType(project).canonicalText
            when (unwrappedFqn) {
                "double" -> {
                    "doubleArrayOf()"
                }
                "int" -> {
                    "intArrayOf()"
                }
                "byte" -> {
                    "byteArrayOf()"
                }
                "char" -> {
                    "charArrayOf()"
                }
                "long" -> {
                    "longArrayOf()"
                }
                "boolean" -> {
                    "booleanArrayOf()"
                }
                "float" -> {
                    "floatArrayOf()"
                }
                "short" -> {
                    "shortArrayOf()"
                }
                else -> {
                    "arrayOf${if (withType) {
                        "<${convertJavaTypeToKotlinTypeIfNeeded(unwrappedFqn, project)}>"
                    } else {
                        ""
                    }}()"
                }
            }
        } else {
            val canonicalText = type.canonicalText
            val ktTypeFqn = convertJavaTypeToKotlinTypeIfNeeded(canonicalText, project)
            // Collection types with a literal function get that function, followed by the first
            // generic argument of the converted name, or the unwrapped type, when withType is set.
            val collectionType = KtCollectionType.from(ktTypeFqn)
            if (collectionType?.literalFunctionName != null) {
                val fqn = Fqn.ofFullName(ktTypeFqn)
                val typeArgument = if (withType) {
                    "<${fqn.generics.firstOrNull() ?: type.unwrapType(project).canonicalText}>"
                } else {
                    ""
                }
                "${collectionType.literalFunctionName}$typeArgument()"
            } else {
                // Kotlin primitives and String get literal zero values, for example kotlin.Int
                // gives "0" and kotlin.Boolean gives "false".
                when (ktTypeFqn) {
                    StandardNames.FqNames._float.asString() -> "0.0f"
                    StandardNames.FqNames._double.asString() -> "0.0"
                    StandardNames.FqNames._char.asString() -> "'\\u0000'"
                    StandardNames.FqNames._boolean.asString() -> "false"
                    StandardNames.FqNames.unit.asString() -> "Unit"
                    StandardNames.FqNames.string.asString() -> "\"\""
                    StandardNames.FqNames._int.asString(),
                    StandardNames.FqNames._long.asString(),
                    StandardNames.FqNames._short.asString(),
                    StandardNames.FqNames._byte.asString() -> "0"
                    else -> {
                        // Other types fall back to the platform default, except that a "null"
                        // answer is discarded here. It comes back only as the overall fallback.
                        PsiTypesUtil.getDefaultValueOfType(type, true).takeIf {
                            it != "null"
                        }
                    }
                }
            }
        }
        // Any type without a known default ends up as "null".
        return kotlinDataTypeDefault ?: "null"
    }


    /**
     * Adapts the imported String extension to a two-argument call shape used throughout this
     * class.
     */
    private fun convertJavaTypeToKotlinTypeIfNeeded(fqn: String, project: Project): String = fqn.convertJavaTypeToKotlinTypeIfNeeded(project)
}
