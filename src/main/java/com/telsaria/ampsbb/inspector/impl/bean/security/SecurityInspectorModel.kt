/*
 * Builds an inspector model over a Spring Security configuration class by reading and editing the
 * calls chained on a root builder parameter inside a configure method. Reads go through
 * securityReader, which hands the class's UAST form and a dotted method path, split into segments,
 * to SecurityService. Writes go through securityWriter, which first finds or creates the configure
 * method and commits the document. The group builders read whether a path is configured, then add
 * a group whose create action writes inside a write command. setSelectedElement stores the root
 * builder method that the selected element belongs to, and isUpdateRequired and
 * isVisibleForMethods use that stored group.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.util.libraryClass
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.dsl.PTableGroupConfigurer
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.impl.bean.security.item.SecurityMethodItem
import com.telsaria.ampsbb.inspector.items.CreateAction
import com.telsaria.ampsbb.model.spring.getCompletedOrNull
import com.telsaria.ampsbb.model.spring.security.SecurityClassReader
import com.telsaria.ampsbb.model.spring.security.SecurityClassWriter
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampjpb.util.toPsiType
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiType
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.PsiNavigateUtil
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import com.telsaria.ampjpb.util.toUElementWithType
import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.util.resolveMethod
import com.telsaria.ampsbb.model.spring.security.resolveCustomizerType
import com.intellij.lang.jvm.JvmModifier
import com.intellij.psi.util.PsiTypesUtil
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UCallableReferenceExpression
import org.jetbrains.uast.UIdentifier
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

/**
 * Subclasses supply name, which becomes the description in getPresentation, and build their groups
 * with the container extensions below.
 */
abstract class SecurityInspectorModel(
        configurationPsiClass: PsiClass,
        private val rootBuilderFqn: String,
        private val rootBuilderName: String
) : SpringInspectorModel {

    override val project: Project = configurationPsiClass.project

    /**
     * Resolved lazily through the delegate; setSelectedElement applies !! whenever it gets a
     * non-null element, so the library class must be resolvable at that point.
     */
    private val rootBuilderPsiClass: PsiClass? by configurationPsiClass.project.libraryClass(rootBuilderFqn)

    private val securityService = configurationPsiClass.project.service<SecurityService>()

    val module: Module? = ModuleUtil.findModuleForFile(configurationPsiClass.containingFile)

    /**
     * The smart pointer survives PSI reparses; once it no longer resolves, isExpired reports true
     * and the configurationPsiClass getter's cast would fail.
     */
    private val configurationClassPointer: SmartPsiElementPointer<PsiElement> =
            configurationPsiClass.createSmartPointer<PsiElement>()

    /**
     * Looked up once at construction and replaced only by getOrCreateConfigureMethod, so
     * presentation and getPsiElement fall back to the class while it is null.
     */
    private var configurePsiMethod: PsiMethod? = findConfigureMethod()

    /**
     * Each setSelectedElement shifts the current group into prevGroup, so isUpdateRequired
     * compares the last two selections.
     */
    private var selectedGroup: String? = null
    private var prevGroup: String? = null

    /**
     * Shifted pairwise like the groups; -1 when the selected element has no backing virtual file,
     * null before the first selection.
     */
    protected var currModificationCount: Long? = null
    protected var prevModificationCount: Long? = null

    companion object {
        const val STRING_FQN = "java.lang.String"
        const val CUSTOMIZER_FQN = "org.springframework.security.config.Customizer"
    }

    val configurationPsiClass: PsiClass
        get() = configurationClassPointer.element as PsiClass

    abstract val name: String

    /**
     * The method is created on the first write only and cached, so later writes edit the same
     * method.
     */
    private fun getOrCreateConfigureMethod(): PsiMethod? {
        if (configurePsiMethod == null) {
            configurePsiMethod = securityService.createConfigureMethod(configurationPsiClass, rootBuilderFqn, rootBuilderName)
        }

        return configurePsiMethod
    }

    /**
     * Takes the first method the service reports, so when several exist only that one is read or
     * edited.
     */
    private fun findConfigureMethod(): PsiMethod? {
        return securityService
                .findConfigureMethods(configurationPsiClass, rootBuilderFqn)
                .firstOrNull()
    }

    /**
     * The path "headers.frameOptions" is passed as ["headers", "frameOptions"]; the configuration
     * class must convert to a UClass, or the !! throws.
     */
    fun <T> securityReader(configurationRoot: String, block: SecurityClassReader.() -> T): T? {
        val uc = configurationPsiClass.toUElementWithType<UClass>()!!
        val ss = configurationRoot.toMethodsChain()
        return securityService.securityReader(uc, rootBuilderFqn, ss, block)
    }

    /**
     * Does nothing when no configure method can be obtained or it has no UMethod form; committing
     * first lets the UAST reflect pending text edits before the writer changes it.
     */
    fun securityWriter(configurationRoot: String, block: SecurityClassWriter.() -> Unit) {
        getOrCreateConfigureMethod()?.apply {
            toUElementWithType<UMethod>()?.apply {
                commitDocument()
                val ss = configurationRoot.toMethodsChain()
                securityService.securityWriter(this, ss, block)
            }
        }
    }

    /**
     * For a call, navigates to its child reference expression rather than to the whole call.
     */
    fun navigate(element: PsiElement?) {
        if (element is PsiMethodCallExpression) {
            PsiNavigateUtil.navigate(PsiTreeUtil.getChildOfType(element, PsiReferenceExpression::class.java))
        } else {
            PsiNavigateUtil.navigate(element)
        }
    }

    override fun getPsiElement(): PsiElement {
        return configurePsiMethod ?: configurationPsiClass
    }

    override fun getPresentation(): InspectorModel.InfoPresentation {
        // Shows the configure method's name when one exists, otherwise the class name, which must
        // be non-null.
        val name = configurePsiMethod?.name ?: configurationPsiClass.name!!
        val description = this.name
        val icon = configurePsiMethod?.getIcon(0) ?: configurationPsiClass.getIcon(0)
        return InspectorModel.InfoPresentation(name, description, icon)
    }

    /**
     * True when at least one of the given paths already has a call in the configuration.
     */
    protected fun isAnyConfigured(vararg methods: String) = methods.any {
        securityReader(it) { lastMethodCall() } != null
    }

    /**
     * Uses the real parameter name of the configure method so getGroup can recognise identifiers
     * that refer to it; falls back to rootBuilderName before the method exists.
     */
    private fun rootBuilderParamName(): String {
        return configurePsiMethod?.parameterList?.getParameter(0)?.name ?: rootBuilderName
    }

    fun setSelectedElement(psiElement: PsiElement?) {
        prevGroup = selectedGroup
        // A null element clears the group, which makes every group visible again.
        selectedGroup = psiElement?.let { it.getGroup(rootBuilderParamName(), rootBuilderPsiClass!!) }

        prevModificationCount = currModificationCount
        currModificationCount = psiElement?.containingFile?.virtualFile?.modificationCount ?: -1
    }

    override fun isUpdateRequired(): Boolean {
        return prevGroup != selectedGroup
    }

    override fun isExpired(): Boolean {
        return configurationClassPointer.element == null
    }

    /**
     * With no selection every group is visible. With selectedGroup "headers", a group whose first
     * path segment is "headers" is shown and one for "cors" is hidden.
     */
    open fun isVisibleForMethods(vararg methods: String): Boolean {
        val selectedGroup = selectedGroup
        return if (selectedGroup != null) {
            methods.contains(selectedGroup)
        } else {
            true
        }
    }

    /**
     * Items whose psiMethod did not resolve are not added.
     */
    fun PTableItemsContainer.securityItem(item: SecurityMethodItem) {
        if (item.psiMethod != null) {
            item(item as PTableItem<*>)
        }
    }

    /**
     * Commits the document and finishes postponed PSI operations on it, so the following PSI
     * writes start from a synchronised, unblocked document.
     */
    private fun commitDocument() {
        val psiDocumentManager = PsiDocumentManager.getInstance(project)
        val document = psiDocumentManager.getDocument(configurationPsiClass.containingFile)
        if (document != null) {
            psiDocumentManager.commitDocument(document)
            psiDocumentManager.doPostponedOperationsAndUnblockDocument(document)
        }
    }

    /**
     * Returns without adding a group when the path resolves to no methods. The reader runs a
     * second time to collect the calls; when methodParamsFqn is given, only calls matching those
     * parameter types are listed, and requireNoNulls throws if any entry is null.
     */
    fun PTableItemsContainer.listSecurityGroup(groupName: String,
                                               methodPath: String,
                                               methodParamsFqn: Array<PsiType?>? = null,
                                               itemProvider: (UExpression?) -> SecurityMethodItem) {
        val list = securityReader(methodPath) { psiMethods() }
        if (list.isNullOrEmpty())
            return

        group(groupName) {
            withCreateAction("add") {
                // itemProvider(null) yields an item with no call behind it, which then adds a new
                // value.
                itemProvider(null).addNewValue()
            }
            withRemoveAction {  }
            val methodCalls = securityReader(methodPath) { methodParamsFqn?.let { parameterizedMethodCalls(emptyArray(), it.requireNoNulls()) } ?: methodCalls() }
            methodCalls?.forEach { methodCall ->
                securityItem(itemProvider(methodCall))
            }
        }
    }

    /** The two group builders below with the container passed first, e.g. securityGroup(this, "Headers", "headers"). */
    @JvmName("listSecurityGroupIn")
    fun listSecurityGroup(container: PTableItemsContainer, groupName: String, methodPath: String,
                          methodParamsFqn: Array<PsiType?>? = null, itemProvider: (UExpression?) -> SecurityMethodItem) =
        container.listSecurityGroup(groupName, methodPath, methodParamsFqn, itemProvider)

    @JvmName("securityGroupIn")
    fun securityGroup(container: PTableItemsContainer, name: String, methodPath: String, configureAction: CreateAction? = null,
                      tooltip: String? = null, expandingPolicy: GroupExpandingPolicy = GroupExpandingPolicy.AUTO,
                      configure: PTableGroupConfigurer.() -> Unit = {}) =
        container.securityGroup(name, methodPath, configureAction, tooltip, expandingPolicy, configure)

    fun PTableItemsContainer.securityGroup(name: String,
                                           methodPath: String,
                                           configureAction: CreateAction? = null,
                                           tooltip: String? = null,
                                           expandingPolicy: GroupExpandingPolicy = GroupExpandingPolicy.AUTO,
                                           configure: PTableGroupConfigurer.() -> Unit = {}) {
        // Only the first path segment is checked, so "headers.frameOptions" follows the visibility
        // of "headers".
        if (!isVisibleForMethods(methodPath.substringBefore("."))) return

        // Falls back to the overload that takes a Customizer parameter
        val method = securityReader(methodPath) {
            uMethod(emptyArray()) ?: uMethod(emptyArray(), arrayOf(CUSTOMIZER_FQN.toPsiType(project)))
        } ?: return

        // A null call means the path is not configured yet.
        val methodCall = securityReader(methodPath) { lastMethodCall() }

        // AUTO expands the group exactly when the path already has a call.
        val isExpanded = when (expandingPolicy) {
            GroupExpandingPolicy.AUTO -> methodCall != null
            GroupExpandingPolicy.EXPANDED -> true
            GroupExpandingPolicy.COLLAPSED -> false
        }
        group(name, isExpanded, createTooltipProvider(tooltip, method)) {
            // A configured path gets a reset action that deletes its call and navigates to what
            // delete returns; an unconfigured path gets either a configure action that creates the
            // configuration or the caller's own action. Each write runs as one named, undoable
            // command.
            when {
                methodCall != null -> withCreateAction("reset") {
                    WriteCommandAction.runWriteCommandAction(project, "Clear ${method.name} configuration", null, {
                        securityWriter(methodPath) {
                            navigate(delete(methodCall))
                        }
                    })
                }
                configureAction == null -> withCreateAction("configure") {
                    WriteCommandAction.runWriteCommandAction(project, "Enable $name configuration", null, {
                        securityWriter(methodPath) {
                            createConfiguration()?.let {
                                navigate(it)
                            }
                        }
                    })
                }
                else -> withCreateAction { configureAction.create(it) }
            }

            // Runs after the action is set, so nested items are added inside this group.
            configure()
        }
    }

    /**
     * Starts the documentation lookup up front; the provider returns null until the future has
     * completed instead of waiting for it.
     */
    private fun createTooltipProvider(tooltip: String?, psiMethod: UMethod): () -> String? {
        val future = SecurityDocumentationHelper.createDocumentationTooltipFuture(tooltip, psiMethod.javaPsi)
        return { future.getCompletedOrNull() }
    }
}

/**
 * Returns the name of the root builder method this element belongs to, or null. The result is
 * cached per element under a key made from its class name, the root builder class and the root
 * builder parameter name.
 */
fun PsiElement.getGroup(rootBuilderParamName: String, rootBuilderPsiClass: PsiClass): String? {
    return cachedValue(
        "${this::class.java.canonicalName}-${rootBuilderPsiClass.qualifiedName}-$rootBuilderParamName-security-group"
    ) {
        // An invalid builder class yields null, and that null is cached like any other result.
        if (!rootBuilderPsiClass.isValid) {
            return@cachedValue null
        }
        val uElement = this.toUElement()
        // An identifier equal to the builder parameter belongs to no group; one matching a public
        // builder method names that group directly, so "headers" in a headers call gives
        // "headers".
        if (uElement is UIdentifier) {
            val onlyName = this.text
            if (onlyName == rootBuilderParamName) {
                return@cachedValue null
            }
            val filter = rootBuilderPsiClass.allMethods
                .filter { it.hasModifier(JvmModifier.PUBLIC) }
                .filter { it.name == onlyName }
            if (filter.isNotEmpty()) {
                return@cachedValue filter.first().name
            }
        }
        // Expression whose type identifies the root builder method
        val psiReference: UExpression? = when (uElement?.uastParent) {
            is UCallableReferenceExpression -> uElement?.uastParent?.getParentOfType(UCallExpression::class.java)
            else -> {
                val identifier = uElement as? UIdentifier
                // For Customizer or withDefaults identifiers, walks up two enclosing calls to
                // reach the builder call that receives the customizer; a method reference uses its
                // enclosing call instead.
                if (listOf("Customizer", "withDefaults").contains(identifier?.name)) {
                    uElement?.uastParent?.getParentOfType(UCallExpression::class.java)?.getParentOfType(UCallExpression::class.java)
                } else if (uElement is UReferenceExpression) {
                    uElement
                } else {
                    uElement?.uastParent?.getParentOfType(UReferenceExpression::class.java)
                }
            }
        }
        // The first builder method, in allMethods order, whose return type or customizer type
        // matches the reference supplies the group name; null when none matches.
        val psiMethods = rootBuilderPsiClass.allMethods
            .filter {
                sameReturnType(it, psiReference, rootBuilderPsiClass) || sameCustomizerType(it, psiReference)
            }
        psiMethods.firstOrNull()?.name
    }
}

/**
 * Matches when the referenced method's customizer type is assignable from this builder method's
 * customizer type; a missing type on either side gives false.
 */
private fun sameCustomizerType(it: PsiMethod, psiReference: UExpression?): Boolean {
    val customizerResolvedMethodType = it.resolveCustomizerType() ?: return false
    val referenceMethod = psiReference?.resolveMethod()
    val targetResolvedMethodType = referenceMethod?.resolveCustomizerType() ?: return false
    if (targetResolvedMethodType.isAssignableFrom(customizerResolvedMethodType)) {
        return true
    }
    return false
}

/**
 * A reference typed as the root builder or a subtype matches nothing, since otherwise every
 * builder method returning the builder would match; otherwise it matches when the method's return
 * type can be assigned to the reference's type.
 */
private fun sameReturnType(it: PsiMethod, psiReference: UExpression?, rootBuilderPsiClass: PsiClass): Boolean {
    val currentResolvedMethodType = it.returnType ?: return false
    val targetMethodReturnType = psiReference?.expressionType ?: return false
    if (PsiTypesUtil.getClassType(rootBuilderPsiClass).isAssignableFrom(targetMethodReturnType)) {
        return false
    }
    if (targetMethodReturnType.isAssignableFrom(currentResolvedMethodType)) {
        return true
    }
    return false
}

/**
 * Keeps the trimmed text between the first content div opening and the next closing div; when
 * either marker is missing, that step keeps the whole string.
 */
fun String.onlyDocContent() = substringAfter("<div class='content'>")
    .substringBefore("</div>")
    .trim()

/**
 * "headers.frameOptions" gives ["headers", "frameOptions"]; a string without dots gives a single
 * segment, and an empty string gives [""].
 */
fun String.toMethodsChain(): Array<String> {
    return split(".").toTypedArray()
}
