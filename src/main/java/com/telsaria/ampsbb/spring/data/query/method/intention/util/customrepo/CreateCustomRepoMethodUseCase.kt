/*
 * Adds a method that a call site refers to but that does not yet exist to a custom repository,
 * first as a stub in the implementation class and then as a declaration in its interface.
 * buildCreateMethodRequest derives the method name and typed parameters from the call site.
 * generateImplMethod writes the stub into the implementation. A live template then lets the user
 * edit the stub in the implementation's editor, offering the entity and wrapped forms of it as
 * return types. When the template finishes or is cancelled, the listener finds the stub again and
 * copies it into the interface. The same request object supplies the parameters for both the
 * implementation and the interface, so both receive the parameter names and types computed from
 * the call site.
 */
package com.telsaria.ampsbb.spring.data.query.method.intention.util.customrepo

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.ParamTextRangeProvider
import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampintellij.util.openInEditor
import com.telsaria.ampintellij.util.runEditLiveTemplate
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.telsaria.ampjpb.util.findSuitableMethod
import com.telsaria.ampjpb.util.reformat
import com.telsaria.ampjpb.util.shortenReferences
import com.telsaria.ampsbb.service.CustomRepository
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.icons.AllIcons
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiIdentifier
import com.intellij.psi.PsiType
import com.intellij.psi.createSmartPointer
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.childrenOfType
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import org.jetbrains.uast.UBlockExpression
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UNamedExpression
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElementOfType

/**
 * callPlaceRef is the element at the call site whose name and enclosing call arguments shape the
 * new method; entityFqn is the default return type of the stub.
 */
class CreateCustomRepoMethodUseCase(
    private val callPlaceRef: PsiElement,
    private val entityFqn: String,
    private val project: Project = callPlaceRef.project,
) {

    /**
     * Creates methods to interface and implementation using entity fqn, method name and params.
     */
    fun createCustomRepoMethodsViaLiveTemplate(
        customRepository: CustomRepository,
        doAfterCreate: (CustomRepository) -> Unit
    ) {
        // The first component is used as the interface and the second as the implementation, which
        // is opened, edited and searched.
        val (customRepoInterface, customRepoImpl) = customRepository
        // If no editor or no TemplateHelper is available, the method returns before anything is
        // written.
        val implEditor = customRepoImpl.openInEditor() ?: return
        val templateHelper = TemplateHelper.getInstance(customRepoImpl) ?: return

        val request = buildCreateMethodRequest(customRepository, templateHelper)

        // The result is null when the stub cannot be created or cannot be found again after
        // insertion, and then no template is started.
        val implMethod = write(project) {
            generateImplMethod(customRepository, request)
        } ?: return

        // Name and parameter count are captured now because the template edits the method text;
        // the listener later finds the method again by these two keys.
        val methodName = implMethod.name
        val methodParamSize = implMethod.uastParameters.size

        val implMethodClass = implMethod.getUastParentOfType<UClass>()?.sourcePsi ?: return
        // A smart pointer keeps tracking the class across the PSI changes made while the template
        // runs.
        val smartClass = implMethodClass.createSmartPointer()


        val implVFile = customRepoImpl.containingFile.virtualFile

        wrapToRequireFocus(implVFile, implEditor) { editor ->
            val paramRangeProvider = ParamTextRangeProvider.StopOnEachParamNameAndType
            val lookupElements = prepareReturnTypeSuggestions(entityFqn, customRepository.isJava)

            // Finishing and cancelling both lead to the interface method being created, so
            // cancelling only stops the editing and keeps the stub.
            val editorListener = object : TemplateEditingAdapter() {
                override fun templateFinished(template: Template, brokenOff: Boolean) {
                    createInterfaceMethodAndSelectImplMethodBody()
                }

                override fun templateCancelled(template: Template?) {
                    // Commits the typed text into PSI first, so that the method found next
                    // reflects the edits made before the template was cancelled.
                    PsiDocumentManager.getInstance(project).commitAllDocuments()
                    createInterfaceMethodAndSelectImplMethodBody()
                }

                private fun createInterfaceMethodAndSelectImplMethodBody() {
                    // Skipped during undo, so that undoing the template does not create the
                    // interface method again.
                    if (UndoManager.getInstance(project).isUndoInProgress) return

                    val uClass = smartClass.element?.toUElementOfType<UClass>() ?: return
                    // The new stub is inserted before the closing brace, so the last method with a
                    // matching name and parameter count is taken; for example, an existing
                    // findByName with one parameter and the new one give the later, new one.
                    val implMethod = uClass.methods.lastOrNull {
                        it.name == methodName && it.uastParameters.size == methodParamSize
                    }

                    if (implMethod != null) {
                        // create interface method
                        generateInterfaceMethod(implMethod, customRepoInterface, request)

                        // mark implementation method as override and select its return statement
                        TemplateHelper.getInstance(customRepoImpl)?.markAsOverride(project, implMethod)
                        selectReturnStatement(project, implMethod)

                        // The callback runs only when the method was found again; otherwise
                        // nothing further happens.
                        doAfterCreate(customRepository)
                    }
                }
            }

            // The live template runs over the stub in the focused editor and uses the return-type
            // suggestions prepared above.
            runEditLiveTemplate(implMethod, editor, false, lookupElements, paramRangeProvider, editorListener)
        }
    }

    /**
     * In unit test mode the block runs at once with the given editor. Otherwise the file is opened
     * and focused in one EDT event, and the block runs in a later event with whichever editor is
     * then selected. If no editor is selected, the block never runs.
     */
    private fun wrapToRequireFocus(
        vFile: VirtualFile,
        editor: Editor,
        block: (Editor) -> Unit
    ) {
        if (ApplicationManager.getApplication().isUnitTestMode) {
            block(editor)
        } else {
            ApplicationManager.getApplication().invokeLater {
                // for live template requires focus wrapping
                FileEditorManager.getInstance(project).openFile(vFile, true)
                val selectedEditor = FileEditorManager.getInstance(project).selectedTextEditor
                    ?: return@invokeLater

                IdeFocusManager.getInstance(project).requestFocus(selectedEditor.contentComponent, true)

                // This is deferred again so that the focus request is handled before the template
                // starts.
                ApplicationManager.getApplication().invokeLater {
                    block(selectedEditor)
                }

            }
        }
    }

    /**
     * Holds the call-site-derived name and parameters that are shared by the implementation and
     * interface generation.
     */
    private class CreateCustomRepoMethodRequest(
        val methodName: String,
        val paramInfos: List<MethodParamModel>,
    ) {
        /**
         * Pairs of parameter name and creation type, built once and spread into the vararg of
         * createMethod.
         */
        val paramsForCreate = paramInfos.map { it.paramName to it.paramTypeForCreate }.toTypedArray()

        /**
         * paramTypeForCreate is the type text written in the repository's language;
         * paramTypeForSearch is the Java-style text used to locate the created method.
         */
        class MethodParamModel(
            val paramName: String,
            val paramTypeForCreate: String,
            val paramTypeForSearch: String,
        )
    }

    /**
     * Builds method name and params (paramName to paramType).
     */
    private fun buildCreateMethodRequest(
        customRepository: CustomRepository,
        templateHelper: TemplateHelper
    ): CreateCustomRepoMethodRequest {
        // compute method name
        val isCallPlacesJava = SourceLanguage.from(callPlaceRef.language) == SourceLanguage.JAVA
        // For a Java call site the name is the first identifier child, else the element itself if
        // it is an identifier, else "method"; for a Kotlin call site it is the element's whole
        // text.
        val methodName = if (isCallPlacesJava) {
            callPlaceRef.childrenOfType<PsiIdentifier>().firstOrNull()?.text
                ?: (callPlaceRef as? PsiIdentifier)?.text
                ?: "method"
        } else {
            callPlaceRef.text
        }


        // compute params
        val platformSpecificTypeProvider = PlatformSpecificTypeProvider.getInstance(project)
        val repoImpl = customRepository.customRepoImplementation
        // Arguments come from the nearest enclosing call expression; without one the method gets
        // no parameters.
        val methodCall = callPlaceRef.getUastParentOfType<UCallExpression>()
        val params = methodCall?.valueArguments ?: emptyList()
        val paramsInfo = params.mapIndexed { paramIndex, paramExpr ->
            val psiType: PsiType? = paramExpr.expressionType

            // With no resolvable type the parameter falls back to Object for Java or nullable Any
            // for Kotlin, searched for as Object.
            val (paramTypeForCreate, paramTypeForSearch) = (if (psiType != null) {
                // The type is rendered for the implementation's language.
                val specificTypePresentation =
                    platformSpecificTypeProvider.getPlatformSpecificType(repoImpl.language, psiType).canonicalText
                val isKotlinRepo = !customRepository.isJava
                val paramTypeForCreate = if (isKotlinRepo) {
                    // Only for a Kotlin repository is "?" appended when the argument is nullable;
                    // for example "X" becomes "X?".
                    val isNullable = paramExpr.sourcePsi?.let { templateHelper.isNullable(it) } ?: false
                    if (isNullable) "$specificTypePresentation?" else specificTypePresentation
                } else {
                    specificTypePresentation
                }
                // The search type is always Java-style text, even for a Kotlin repository, because
                // it is what findSuitableMethod receives.
                val paramTypeForSearch = if (isKotlinRepo) {
                    platformSpecificTypeProvider.getPlatformSpecificType(JavaLanguage.INSTANCE, psiType)
                        .canonicalText
                } else {
                    psiType.canonicalText
                }

                paramTypeForCreate to paramTypeForSearch
            } else {
                val javaObject = if (customRepository.isJava) {
                    Fqn.OBJECT.externalFullName
                } else {
                    "${Fqn.KOTLIN_ANY.externalFullName}?"
                }
                // The search type in this fallback is the Java Object name for both languages.
                javaObject to Fqn.OBJECT.externalFullName
            })


            CreateCustomRepoMethodRequest.MethodParamModel(
                paramName = computeMethodParamName(paramExpr, psiType, paramIndex),
                paramTypeForCreate = paramTypeForCreate,
                paramTypeForSearch = paramTypeForSearch
            )
        }

        return CreateCustomRepoMethodRequest(
            methodName,
            paramsInfo
        )
    }

    /**
     * If UAST provides UNamedExpression (usually in Kotlin) - returns param name from it,
     * for a reference expression - its resolved name, for a call expression - the called method name.
     * Otherwise, if there is an expression type (usually with literal like 10 or "someStr"),
     * the name is generated from decapitalized type name.
     * In all other cases generated name - "UnknownParam$index".
     */
    private fun computeMethodParamName(paramExpr: UExpression, exprType: PsiType?, index: Int): String {
        // Any branch that yields null, including a missing expression type, falls back to
        // "UnknownParam" plus the index; for example, the third untyped argument becomes
        // "UnknownParam2". With a type present, "String?" gives "string".
        return when (paramExpr) {
            is UNamedExpression -> paramExpr.name
            is UReferenceExpression -> paramExpr.resolvedName
            is UCallExpression -> paramExpr.methodName
            else -> exprType?.presentableText?.replace("?", "")?.decapitalize()
        } ?: "UnknownParam$index"
    }

    /**
     * Creates method with appropriate name, params and entity return type.
     * If repository is Java - the body returns null, otherwise it renders TODO.
     */
    private fun generateImplMethod(
        customRepository: CustomRepository,
        request: CreateCustomRepoMethodRequest
    ): UMethod? {
        val repoImpl = customRepository.customRepoImplementation
        // Without a TemplateHelper nothing is written and null is returned.
        val templateHelper = TemplateHelper.getInstance(repoImpl) ?: return null

        write(project) {
            val methodBody = if (customRepository.isJava) {
                "return null;"
            } else {
                "kotlin.TODO(\"Not yet implemented\")"
            }
            templateHelper
                .createMethod(
                    repoImpl,
                    "public",
                    false,
                    request.methodName,
                    entityFqn,
                    methodBody,
                    *request.paramsForCreate
                )
                .let {
                    // The method is inserted before the class's closing brace; if no brace is
                    // returned, it goes at the offset just before the class end.
                    val rBrace = templateHelper.getOrCreateRBrace(repoImpl)
                    val offset = rBrace?.startOffset ?: (repoImpl.endOffset - 1)
                    templateHelper.addElementToClass(repoImpl, it, offset)
                }
                ?.let { addedMethod ->
                    addedMethod.shortenReferences()
                    // Shortens fully qualified names to imports and reformats the inserted method.
                    addedMethod.reformat()
                }
        }

        // The method is looked up again by name and Java-style parameter types to obtain it as a
        // UMethod.
        val implPsiMethod = repoImpl
            .findSuitableMethod(
                request.methodName,
                request.paramInfos.map { it.paramTypeForSearch }
            )
        val implMethod = implPsiMethod?.toUElementOfType<UMethod>()

        return implMethod
    }

    /**
     * Creates without body method in interface with appropriate name, params and return type.
     * The return type is taken from the implementation method; without it, [void] for Java or [kotlin.Unit] otherwise.
     */
    private fun generateInterfaceMethod(
        implUMethod: UMethod,
        interfaceClass: PsiClass,
        request: CreateCustomRepoMethodRequest
    ) {
        val implPsiMethod = implUMethod.sourcePsi ?: return
        // The language decides only the fallback return type when none can be read.
        val isJavaInterface = implPsiMethod.language == JavaLanguage.INSTANCE

        // The return type is read from the implementation after the template edits, so the
        // interface gets the return type the user chose.
        val returnTypeCanonicalText = implUMethod.returnType?.let {
            val platformSpecificTypeProvider = PlatformSpecificTypeProvider.getInstance(project)
            platformSpecificTypeProvider.getPlatformSpecificType(implPsiMethod.language, it).canonicalText
        } ?: if (isJavaInterface) "void" else Fqn.KOTLIN_UNIT.externalFullName

        val templateHelper = TemplateHelper.getInstance(interfaceClass) ?: return
        write(project) {
            templateHelper
                .createMethod(
                    interfaceClass,
                    "public",
                    false,
                    request.methodName,
                    returnTypeCanonicalText,
                    null,
                    *request.paramsForCreate
                )
                .let {
                    val rBrace = templateHelper.getOrCreateRBrace(interfaceClass)
                    val offset = rBrace?.startOffset ?: (interfaceClass.endOffset - 1)
                    templateHelper.addElementToClass(interfaceClass, it, offset)
                }
                ?.let { addedMethod ->
                    addedMethod.shortenReferences()
                    addedMethod.reformat()
                }
        }
    }

    /**
     * Returns list of [LookupElement] for return type suggestions.
     * The first element it's a given entity fqn.
     * Other items are the wrap types available in the project, wrapping given entity fqn.
     */
    private fun prepareReturnTypeSuggestions(
        entityFqn: String,
        isJava: Boolean
    ): List<LookupElement> {
        // Takes the text after the last dot; without a dot, lastIndexOf gives -1, so the whole
        // string is used. For example, "a.b.User" gives "User".
        val entityShortName = entityFqn.substring(entityFqn.lastIndexOf('.') + 1)
        val entityFqnElement = LookupElementBuilder.create(entityFqn)
            .withPresentableText(entityShortName)
            .withIcon(AllIcons.Nodes.Class)
            .withTailText(" $entityFqn")

        // The wrap-type search runs inside a read action and is limited to project scope.
        val wrapTypeElements = ReadAction.compute<List<RepositoryMethodModel.WrapType>, RuntimeException> {
            val scope = GlobalSearchScope.projectScope(project)
            RepositoryMethodModel.WrapType.getAvailableInScope(project, scope)
        }.map { wrapType ->
            val wrapTypeFqn = if (isJava) wrapType.fqn else wrapType.kotlinFqn ?: wrapType.fqn
            val wrapTypeName = wrapTypeFqn.substring(wrapTypeFqn.lastIndexOf('.') + 1)
            // For example, wrap type "a.b.Box" with entity "a.b.User" inserts "a.b.Box<a.b.User>"
            // and displays "Box<User>".
            LookupElementBuilder.create("${wrapTypeFqn}<${entityFqn}>")
                .withPresentableText("$wrapTypeName<${entityShortName}>")
                .withIcon(wrapType.icon)
                .withTailText(" $wrapTypeFqn")
        }

        // The plain entity type is always offered first.
        return listOf(entityFqnElement) + wrapTypeElements
    }

    private fun selectReturnStatement(project: Project, uMethod: UMethod) {
        val editor = FileEditorManager.getInstance(project).selectedTextEditor ?: return

        val expressions = (uMethod.uastBody as? UBlockExpression)?.expressions ?: return
        val returnStatement = expressions.firstOrNull() ?: return
        val statementTextRange = returnStatement.sourcePsi?.textRange ?: return

        editor.selectionModel.setSelection(statementTextRange.startOffset, statementTextRange.endOffset)
        editor.caretModel.moveToOffset(statementTextRange.startOffset)
    }

}
