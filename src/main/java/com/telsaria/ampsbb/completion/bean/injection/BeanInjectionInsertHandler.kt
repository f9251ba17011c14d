/*
 * Finishes a bean-injection completion by adding an injected member to the target class and
 * rewriting the completed text to that member's name. Repositories go to the superclass handler.
 * Prototype beans are injected later, inside a write command. Any other bean is matched against
 * the beans visible from the target module. When several beans match and the candidate is not a
 * named bean, a popup offers the primary type, each matching bean and a list of all
 * implementations, and the chosen entry drives a second injection path. Both editing paths end in
 * setInjectedBeanName, which unblocks the document before replacing the completion range.
 */
package com.telsaria.ampsbb.completion.bean.injection

import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampintellij.util.calculatePackageName
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.bean.injection.BeanInjectionCandidate
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.bean.injection.InjectionCompletionProvider
import com.telsaria.ampsbb.bean.injection.InjectionInsertHandler
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.palette.bean.BeanAutoWireHandler
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.IPopupChooserBuilder
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiType
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ListSpeedSearch
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBList
import javax.swing.JList
import javax.swing.ListSelectionModel

open class BeanInjectionInsertHandler(
        injectionTargetClassPointer: SmartPsiElementPointer<PsiClass>,
        beanToInject: BeanInjectionCandidate
) : InjectionInsertHandler(injectionTargetClassPointer, beanToInject) {

    override fun injectBean(injectionTargetClass: PsiClass,
                            context: InsertionContext, beanToInject: PsiClass) {
        val project = context.project
        // The repository check runs first, so a repository that is also a prototype bean still
        // takes the superclass path.
        if (RepositorySearch.isRepository(beanToInject)) {
            super.injectBean(injectionTargetClass, context, beanToInject)
        } else if (BeanParser.getInstance(project).isPrototypeBean(beanToInject)) {
            injectPrototypeBean(beanToInject, project, injectionTargetClass, context)
        } else {
            if (ApplicationManager.getApplication().isUnitTestMode) {
                super.injectBean(injectionTargetClass, context, beanToInject)
            }

            val targetModule = injectionTargetClass.module()
            // The scope covers the module with its dependencies and libraries, without test
            // sources; a class outside any module falls back to the whole project scope.
            val beanSearchScope = targetModule?.getModuleWithDependenciesAndLibrariesScope(false) ?: GlobalSearchScope.allScope(project)
            // Keeps beans whose class is beanToInject or any deep subclass of it. The key is class
            // name plus bean name, so one class registered under two names stays twice, while two
            // identical "com.a.FooImpl-fooImpl" entries collapse into one.
            val beans = BeanSearch.getInstance(project).queryAllBeans(beanSearchScope)
                    .filter { it.beanClass?.isInheritor(beanToInject, true) == true ||
                            it.beanClass == beanToInject }
                    .distinctBy { "${it.beanFqn}-${it.beanName}" }
                    .toList()

            val beanInfo = getBeanInfoCandidate()
            val genericTypes = beanInfo?.typeArguments ?: emptyList()
            // Requires the candidate to have a name; a null name throws here.
            val fieldName = beanInjectionCandidate.name!!
            val beanInjector = BeanInjector.getInstance(context.project, injectionTargetClass,
                    EditorUtils.getElementAtCaret(context.editor));

            // With zero or one match no qualifier is needed, and a named bean is qualified by its
            // own bean name, so the popup opens only for ambiguous, unnamed candidates.
            if (beans.size <= 1) {
                beanInjector.injectBean(injectionTargetClass, beanToInject, fieldName, genericTypes);
            } else if (beanInfo?.namedBean == true) {
                beanInjector.injectBean(injectionTargetClass, beanToInject, fieldName, beanInfo.beanName, genericTypes);
            } else {
                val elements = createInterfaceElements(beans, beanToInject)
                val builder = JBPopupFactory.getInstance().createPopupChooserBuilder(elements)
                        .setRenderer(InterfaceInjectRenderer())
                        .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                        .setTitle("Select Bean to Inject")
                        .setItemChosenCallback { injectBean(injectionTargetClass, it, beanToInject, context) }
                installSpeedSearch(builder)

                builder.createPopup().showInBestPositionFor(context.editor)
            }
        }
    }

    /**
     * Only BeanInfoInjectionCandidate carries a BeanInfo; for other candidates this is null, so
     * the type arguments are empty and the named-bean branch is never taken.
     */
    private fun getBeanInfoCandidate(): BeanInfo? {
        return (beanInjectionCandidate as? BeanInfoInjectionCandidate)?.beanInfo
    }

    private fun injectPrototypeBean(beanToInject: PsiClass,
                                    project: Project,
                                    injectionTargetClass: PsiClass,
                                    context: InsertionContext) {
        // Deferred to a later UI-thread event, so the type computation and the write command run
        // after the current insertion has returned.
        ApplicationManager.getApplication().invokeLater {
            val typeInject = BeanAutoWireHandler.calculateTypeInject(beanToInject, true)
            WriteCommandAction.runWriteCommandAction(project) {
                val beanInjector = BeanInjector.getInstance(project, injectionTargetClass,
                        EditorUtils.getElementAtCaret(context.editor));
                val injectedBeanDeclaration = beanInjector.injectBean(injectionTargetClass, beanToInject,
                        beanInjectionCandidate.name!!, typeInject = typeInject, isPrototypeBean = true)
                // The completed text is renamed only when a declaration was produced and
                // typeInject can derive a name from it; otherwise the inserted text stays
                // unchanged.
                val injectedName = injectedBeanDeclaration?.let { typeInject?.calculateInjectedName(it) }
                if (injectedName != null) {
                    setInjectedBeanName(project, context, injectedName)
                }
            }
        }
    }

    /**
     * Speed search is installed only when the builder is a PopupChooserBuilder backed by a JBList;
     * otherwise the popup works without it. Rows match on the label plus the hint, such as
     * "fooService (primary implementation)".
     */
    private fun installSpeedSearch(builder: IPopupChooserBuilder<BeanInjectionObject>) {
        val chooserComponent = (builder as? PopupChooserBuilder)?.chooserComponent as? JBList<BeanInjectionObject>
        chooserComponent?.let { list ->
            ListSpeedSearch.installOn(list) { listItem ->
                val item = listItem as? BeanInjectionObject ?: return@installOn ""
                (item.interfaceName ?: item.varName) + item.interpretationText
            }
        }
    }

    /**
     * Order is fixed: the primary entry first, then the matching beans sorted by bean name, then
     * the collection entry. Beans named "b" and "a" give [primary, a, b, collection].
     */
    private fun createInterfaceElements(beans: List<BeanInfo>, beanToInject: PsiClass): List<BeanInjectionObject>{
        val result = ArrayList<BeanInjectionObject>();
        val packageName = beanToInject.calculatePackageName()

        val primaryInterfaceElement = BeanInjectionObject(beanInjectionCandidate.name!!, " (primary implementation)", packageName)
        result += primaryInterfaceElement

        val siblingBeans: List<BeanInjectionObject> = beans.mapNotNull {
            // A bean whose variable name cannot be computed is dropped. For the rest the member
            // name comes from the bean class, while the label keeps the candidate's name through
            // interfaceName.
            val varName = with(InjectionCompletionProvider) { it.beanClass!!.calculateVariableName() } ?: return@mapNotNull null
            BeanInjectionObject(varName, " (${it.beanName})", it.beanClass!!.calculatePackageName(),
                    it.beanName, beanInjectionCandidate.name!!, typeArguments = it.typeArguments)
        }.sortedBy { it.qualifierName }
        result += siblingBeans

        // The collection entry uses the plural of the candidate name, wraps the type in a List and
        // carries no qualifier.
        val listInterfaceElement = BeanInjectionObject(HProjectUtils.pluralForm(beanInjectionCandidate.name!!)!!, " (implementations collection)",
                packageName, wrapType = RepositoryMethodModel.WrapType.List)
        result += listInterfaceElement
        return result
    }

    private fun injectBean(injectionTargetClass: PsiClass,
                           injectionObject: BeanInjectionObject,
                           beanToInject: PsiClass,
                           context: InsertionContext) {
        val project = context.project
        WriteCommandAction.runWriteCommandAction(project) {
            // A Java target gets the Java name of the wrapper type and any other language gets the
            // Kotlin name. Both are null for the primary and per-bean entries, which have no wrap
            // type.
            val wrapTypeFqn = if (injectionTargetClass.language == JavaLanguage.INSTANCE) {
                injectionObject.wrapType?.fqn
            } else {
                injectionObject.wrapType?.kotlinFqn
            }
            BeanInjector.getInstance(project, injectionTargetClass, EditorUtils.getElementAtCaret(context.editor))
                    .injectBean(injectionTargetClass, beanToInject, injectionObject.varName, injectionObject.qualifierName,
                            injectionObject.typeArguments, wrapTypeFqn = wrapTypeFqn)
            // For a per-bean entry the completed text becomes the name derived from that bean's
            // class, not the candidate's name.
            setInjectedBeanName(project, context, injectionObject.varName)
        }
    }

    private fun setInjectedBeanName(project: Project, context: InsertionContext, injectedName: String) {
        val psiDocumentManager = PsiDocumentManager.getInstance(project)
        // PSI edits made by the injector leave the document blocked; direct document changes are
        // allowed only after the postponed operations are flushed.
        psiDocumentManager.doPostponedOperationsAndUnblockDocument(context.document)

        // Replaces the whole completed range and puts the caret after the new name: with
        // startOffset 100 and "fooService", the caret lands at 110.
        context.document.replaceString(context.startOffset, context.tailOffset, injectedName)
        context.editor.caretModel.moveToOffset(context.startOffset + injectedName.length)
    }

    /**
     * One popup row. qualifierName null means an unqualified injection, and wrapType is set only
     * for the collection entry.
     */
    private data class BeanInjectionObject(
            val varName: String,
            val interpretationText: String,
            val packageName: String,
            val qualifierName: String? = null,
            val interfaceName: String? = null,
            val wrapType: RepositoryMethodModel.WrapType? = null,
            val typeArguments: List<PsiType> = emptyList()
    )

    private class InterfaceInjectRenderer : ColoredListCellRenderer<BeanInjectionObject>() {
        override fun customizeCellRenderer(list: JList<out BeanInjectionObject>, value: BeanInjectionObject?,
                                           index: Int, selected: Boolean, hasFocus: Boolean) {
            // A null value leaves the cell unfilled.
            if (value == null) {
                return
            }
            icon = SpringIcons.Actions.autowireBean
            // Shows the label in italics, then the hint, then the package in grey, as in
            // "fooService (fooImpl) com.a".
            append(value.interfaceName ?: value.varName, SimpleTextAttributes.REGULAR_ITALIC_ATTRIBUTES)
            append(value.interpretationText)
            append(" " + value.packageName, SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }
}
