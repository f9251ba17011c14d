/*
 * Builds a two-pane Swing panel for choosing methods to delegate: a checkbox tree on the left and,
 * on the right, a CardLayout that switches between a prompt label ("empty") and a details panel
 * ("panel"). The details panel comes from a SmartDelegationExtension provider chosen by the class
 * of the current target's element. Selecting or checking tree nodes writes into the shared
 * DelegateDialogState and then calls its modelUpdated. refreshMethodsTree rebuilds the tree from
 * state.methods while keeping the earlier selection and checks, or falls back to the context's
 * pre-selected methods. refreshMethodPanel recreates the details component when needed, and
 * showValidationInformation renders preview messages under it and on the tree nodes.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.DelegateMethodComponent
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.model.DelegateMethod
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.ui.DelegateMethodsCheckBoxTree.MethodCheckedTreeNode
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.ui.CheckboxTreeBase
import com.intellij.ui.ColorUtil
import com.intellij.ui.JBSplitter
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.NamedColorUtil
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel

import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Component
import java.awt.Dimension

import javax.swing.JLabel
import javax.swing.JPanel

class SelectDelegateMethodPanel(
    val state: DelegateDialogState,
    withMethodPanel: Boolean = true
) : JPanel(BorderLayout()), Disposable {
    /**
     * Checking a parent checks its children, unchecking a parent unchecks them, and checking a
     * child checks its parent; unchecking every child does not uncheck the parent.
     */
    val tree = DelegateMethodsCheckBoxTree(CheckboxTreeBase.CheckPolicy(true, true, true, false))
    /**
     * Stays hidden until showValidationInformation has at least one message for the selected
     * method.
     */
    private val validationInfoLabel = JBLabel().apply { isVisible = false }

    /**
     * Null when the target has no element or no provider matches the element's class; the right
     * side then only shows the "empty" card.
     */
    private var delegateMethodComponent: DelegateMethodComponent? = null
    /**
     * Kept so the previous details card can be removed before a new one is added under the same
     * "panel" name.
     */
    private var methodPanel: Component? = null
    private val rightPanel: JPanel
    private val cardLayout: CardLayout
    private val splitter: JBSplitter
    private val descLabel: JLabel

    /**
     * Checked methods that have no entry in state.models are silently dropped by mapNotNull.
     */
    fun selectedMethods(): List<DelegationMethodModel> =
        tree.getCheckedMethods().mapNotNull { state.models[it] }.toList()

    init {
        val decorator = BorderLayoutPanel()
        decorator.addToTop(tree.createDecoratorPanel())
        decorator.addToCenter(JBScrollPane(tree))

        // Horizontal split whose proportion is stored under this key; the tree gets 30% of the
        // width by default.
        splitter = JBSplitter(false, "SelectDelegateMethod.splitter", 0.3f)
        splitter.firstComponent = decorator
        minimumSize = Dimension(400, 200)
        add(splitter, BorderLayout.CENTER)

        descLabel = JLabel(SpringBundle.message("please.select.methods")).apply {
            border = JBUI.Borders.empty(0, 25)
        }
        cardLayout = CardLayout()
        rightPanel = JPanel(cardLayout)
        rightPanel.add(descLabel, "empty")

        // The details component is built even when withMethodPanel is false, so validateAll and
        // onModelUpdated still reach it; only the right pane is left unattached.
        delegateMethodComponent = createMethodDetailsPanel()
        createMethodPanel()
        if (withMethodPanel) {
            splitter.secondComponent = rightPanel
        }

        // A method node loads that method's model into the details component; any other node, or
        // no selection, shows the prompt. In both cases listeners on the state are notified.
        tree.addTreeSelectionListener {
            val selectedNode = tree.lastSelectedPathComponent
            if (selectedNode is MethodCheckedTreeNode) {
                val delegateMethod = selectedNode.delegateMethod
                delegateMethodComponent?.setModel(state.models[delegateMethod])
                cardLayout.show(rightPanel, "panel")
            } else {
                cardLayout.show(rightPanel, "empty")
            }
            state.modelUpdated()
        }

        // Every check change recomputes the whole selectedModels list from the tree instead of
        // applying the single change.
        tree.addMethodCheckedListener { _, _ ->
            state.selectedModels = selectedMethods()
            state.modelUpdated()
        }
    }

    private fun createMethodPanel() {
        // Local copy so the nullable property can be smart-cast.
        val delegateMethodComponent = this.delegateMethodComponent
        if (delegateMethodComponent != null) {
            val delegateMethodPanel = BorderLayoutPanel()
            delegateMethodPanel.addToCenter(
                delegateMethodComponent.createPanel().wrapWithScrollPane(border = JBUI.Borders.empty())
            )
            delegateMethodPanel.addToBottom(validationInfoLabel)
            methodPanel?.let { rightPanel.remove(it) }
            rightPanel.add(delegateMethodPanel, "panel")
            methodPanel = delegateMethodPanel
        } else {
            cardLayout.show(rightPanel, "empty")
        }
    }

    val selectedMethod: DelegateMethod?
        get() = (tree.lastSelectedPathComponent as? MethodCheckedTreeNode)?.delegateMethod

    @Synchronized
    fun refreshMethodPanel(sourceRefreshed: Boolean) {
        // The method panel is recreated when there is none yet or the source was not refreshed
        if (delegateMethodComponent == null || !sourceRefreshed) {
            // Releases the old component before it is replaced.
            delegateMethodComponent?.dispose()
            delegateMethodComponent = createMethodDetailsPanel()
            createMethodPanel()
        }
        // The old selection is kept only if the refreshed state still offers that method.
        val method = selectedMethod
            ?.takeIf { state.methods.contains(it) }
        if (method != null) {
            tree.setSelected(method)
            delegateMethodComponent?.setModel(state.models[method])
            cardLayout.show(rightPanel, "panel")
        } else {
            cardLayout.show(rightPanel, "empty")
        }
        // The prompt asks for a target first and switches to asking for methods once a target
        // exists.
        if (state.context.target == null) {
            descLabel.text = SpringBundle.message("please.select.target")
        } else {
            descLabel.text = SpringBundle.message("please.select.methods")
        }
    }

    private fun createMethodDetailsPanel(): DelegateMethodComponent? {
        val element = state.context.target?.element
        return if (element == null) {
            null
        } else {
            // The provider is looked up by the element's runtime class; no provider yields a null
            // component.
            val targetProvider = SmartDelegationExtension.provider(element::class.java)
            targetProvider?.methodPanel(state)
        }
    }

    @Synchronized
    fun refreshMethodsTree() {
        // Checks and selection are captured before updateMethodsToDelegate, because rebuilding the
        // tree replaces its nodes.
        val methods = state.methods
        val preSelectedMethods = state.context.preSelectedMethods
        // saving current selected methods before update
        val prevCheckedMethods = tree.getCheckedMethods()
        // saving selected method itself before update
        val prevSelectedMethod = selectedMethod?.takeIf { methods.contains(it) }

        tree.updateMethodsToDelegate(methods)

        if (prevSelectedMethod == null) {
            if (preSelectedMethods.isNotEmpty()) {
                // select first pre-selected method in the tree if selected method is absent
                tree.setSelected(preSelectedMethods.first())
                cardLayout.show(rightPanel, "panel")
            }
        } else {
            // select selected method from before update if it exists in the new method list
            tree.setSelected(prevSelectedMethod)
            cardLayout.show(rightPanel, "panel")
        }
        // For example, after a target change with nothing checked and preSelectedMethods [a, b],
        // both a and b become checked; if c was checked before, only c is re-checked.
        if (prevCheckedMethods.isEmpty()) {
            // if trees has no checked methods before update, then pre-selected methods will be checked
            tree.setChecked(preSelectedMethods, true)
        } else {
            tree.setChecked(prevCheckedMethods, true)
        }
    }

    /**
     * Shows validation messages of the selected method; if [method] is null, the tree's node
     * validation info is cleared before it is updated.
     */
    fun showValidationInformation(previews: List<DelegateStep.Preview>, method: DelegateMethod? = null) {
        // Only messages for the currently selected method go into the label, while the tree
        // receives every preview.
        val validationInfo = previews
            .filter { it.methodModel?.method == selectedMethod }
            .flatMap { it.validationInfo }

        val htmlBuilder = HtmlBuilder()
        validationInfo.forEach { info ->
            val color = if (info.warning) {
                MessageType.WARNING.borderColor
            } else {
                NamedColorUtil.getErrorForeground()
            }
            htmlBuilder
                .append(HtmlChunk.raw(info.message).wrapWith("left").wrapWith(HtmlChunk.font(ColorUtil.toHex(color!!))))
                .br()
        }
        validationInfoLabel.isVisible = validationInfo.isNotEmpty()
        validationInfoLabel.text = htmlBuilder.wrapWithHtmlBody().toString()
        validationInfoLabel.foreground = UIUtil.getErrorForeground()
        // With no method given, all node marks are cleared first so nodes whose problems
        // disappeared lose them; otherwise existing marks are only updated.
        if (method == null) {
            tree.clearNodeValidationInfo()
        }
        tree.updateNodeValidationInfo(previews)
    }

    override fun dispose() {
        delegateMethodComponent?.dispose()
        tree.dispose()
    }

    /**
     * True when every result is a warning, and also when there are no results at all.
     */
    val isValidated: Boolean
        get() = validateAll().all { it.warning }

    /**
     * Yields an empty list when there is no details component.
     */
    fun validateAll() = delegateMethodComponent?.validateAll().orEmpty()

    fun onModelUpdated(updatedModel: Any?) {
        delegateMethodComponent?.onModelUpdated(updatedModel)
        delegateMethodComponent?.validateAll()
        // For example, a change from 1 to 2 checks the selected method in the tree, while 2 to 2
        // checks nothing.
        if (updatedModel is UpdatedValuesModel<*>) {
            // auto-check of the method after updating values
            if (updatedModel.prevValue != updatedModel.newValue) {
                selectedMethod?.let { check(it) }
            }
        }
    }

    private fun check(delegateMethod: DelegateMethod) {
        tree.setChecked(listOf(delegateMethod), true)
    }

    data class UpdatedValuesModel<T>(
        val prevValue: T,
        val newValue: T
    )

    /**
     * Only the tree pane is hidden; the splitter and details pane remain in place.
     */
    fun hideMethodsTree() {
        splitter.firstComponent.isVisible = false
    }

    /**
     * Sums the preferred heights of every card, including the hidden prompt label, not just the
     * visible one.
     */
    val panelSize: Int
        get() = rightPanel.components.sumOf { it.preferredSize.height }
}
