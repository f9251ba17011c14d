/*
 * A wizard step for picking beans to inject into a test class. For the selected bean, the user can
 * edit its field name, whether it is mocked, and the mock type. setBeanDescriptors merges three
 * candidate sources: beans found through the test class's controllers, available test utility
 * classes, and the supplied descriptors. Form state lives in PropertyGraph properties bound to the
 * right-hand panel. On each tree selection change, beforeItemChanged copies the form into the old
 * item and afterItemChanged reloads the form from the new one.
 */
package com.telsaria.ampsbb.test.gui.autowirebeans

import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.ui.EnumRadioButtonGroup
import com.telsaria.ampjpb.ui.bindSelected
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampsbb.palette.bean.AutowireBeanItem
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.palette.bean.event.ChooseClassStep
import com.telsaria.ampsbb.service.annotation.getAnnotationElement
import com.telsaria.ampsbb.test.TestIcons
import com.telsaria.ampsbb.test.model.MockType
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.palette.impl.AutoWireBeanPaletteContributor
import com.telsaria.ampsbb.test.palette.items.AutowireTestBeanItem
import com.telsaria.ampsbb.test.service.SpringTestContextManager
import com.telsaria.ampsbb.ui.codegeneration.CodeGenerationWizard
import com.telsaria.ampsbb.util.SpringClassIconResolver
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.createSmartPointer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class TestAutowireBeanStep(
    project: Project,
    myWizard: CodeGenerationWizard,
    testPsiClass: PsiClass? = null,
    selectedGroupName: String?
) : ChooseClassStep(project, myWizard, selectedGroupName) {
    // mock beans by default in case of non spring boot test
    private val mockByDefault =
        testPsiClass?.getAnnotationElement("org.springframework.boot.test.context.SpringBootTest") == null
    /**
     * Smart pointer so the test class can be resolved again later; if it no longer resolves,
     * testingClassItems yields an empty list.
     */
    private val testClassPointer = testPsiClass?.let { it.createSmartPointer() }
    private val graph = PropertyGraph()
    private val showMockPanel = graph.property(mockByDefault)
    /**
     * Lazy, so the first get reads whatever handler info is current; a non-AutowireTestBeanItem
     * selection becomes null.
     */
    private val selectedTestBeanItem: GraphProperty<AutowireTestBeanItem?> = graph.lazyProperty { getHandlerInfo() as? AutowireTestBeanItem }
    private val mockBean = graph.property(mockByDefault)
    /**
     * Reading selectedTestBeanItem here forces the lazy property during construction; with no test
     * item the name starts empty.
     */
    private val beanName: GraphProperty<String> = graph.property(selectedTestBeanItem.get()?.fieldName ?: "")
    private val mockType = graph.lazyProperty { selectedTestBeanItem.get()?.mockType ?: MockType.MOCK_BEAN }
    /**
     * The initial radio selection mirrors the item's mock type, defaulting to MOCK_BEAN, and each
     * button's tooltip comes from a bundle key built from the enum name.
     */
    private val testTypeGroup = object : EnumRadioButtonGroup<MockType>(MockType::class.java) {
        init {
            selectedValue = selectedTestBeanItem.get()?.mockType ?: MockType.MOCK_BEAN
            componentsToEntries.forEach { (type, button) ->
                if (type != null) {
                    button.toolTipText =
                        TestGenerationBundle.message("spring.test.mock.type.${type.name}.description")
                }
            }
        }

        override fun renderItem(item: MockType?): String =
            TestGenerationBundle.message("spring.test.mock.type.${item?.name}.caption")
    }

    init {
        // Starts empty; the real list arrives later through setBeanDescriptors.
        classDescriptors = emptyList()
        // Replaces the splitter's right side with the mock form, which wraps the parent's own
        // right panel.
        splitter.secondComponent = createTestRightPanel()
        // beforeItemChanged must run before selectedTestBeanItem is overwritten, otherwise edits
        // to the previous item would be lost.
        myTree.addTreeSelectionListener { event ->
            beforeItemChanged()
            // The form is reloaded only when classDescriptors holds exactly one entry; otherwise
            // the mock section is hidden and the form keeps its old values.
            if (classDescriptors.size == 1) {
                selectedTestBeanItem.set(getHandlerInfo() as? AutowireTestBeanItem)
                // Shown for selections that are not test items (null) and for test items that do
                // not hide mock options.
                showMockPanel.set(selectedTestBeanItem.get() == null || selectedTestBeanItem.get()?.hideMockOptions == false)
                afterItemChanged()
            } else {
                showMockPanel.set(false)
            }
        }
    }

    /**
     * Committing only flushes the current form values into the selected item.
     */
    override fun _commit(finishChosen: Boolean) {
        beforeItemChanged()
    }

    /**
     * With no selected test item, the form resets to mockByDefault, an empty name and MOCK_BEAN.
     */
    private fun afterItemChanged() {
        mockBean.set(selectedTestBeanItem.get()?.mockBean ?: mockByDefault)
        beanName.set(selectedTestBeanItem.get()?.fieldName ?: "")
        mockType.set(selectedTestBeanItem.get()?.mockType ?: MockType.MOCK_BEAN)
    }

    private fun beforeItemChanged() {
        // Does nothing when no AutowireTestBeanItem is selected.
        selectedTestBeanItem.get()?.apply {
            mockBean = this@TestAutowireBeanStep.mockBean.get()
            fieldName = beanName.get()
            mockType = this@TestAutowireBeanStep.mockType.get()
        }
    }

    /**
     * The mock section shows only while showMockPanel is true, and the mock type row only while
     * mockBean is checked. Below it, the parent's panel takes the resizable remaining space.
     */
    private fun createTestRightPanel(): JComponent {
        return panel {
            panel {
                row(TestGenerationBundle.title("spring.test.mock.fieldName")) {
                    textField().bindText(beanName).align(AlignX.FILL)
                }
                row {
                    checkBox(TestGenerationBundle.message("spring.test.mock.mockBean")).bindSelected(mockBean)
                    contextHelp(TestGenerationBundle.message("spring.test.mock.mockBean.help"))
                }
                row(TestGenerationBundle.title("spring.test.mock.mockType")) {
                    cell(testTypeGroup).bindSelected(mockType)
                }.visibleIf(mockBean)
                separator()
            }.visibleIf(showMockPanel)
            row {
                cell(super.createRightPanel())
                    .align(AlignX.FILL)
            }.resizableRow()
        }
    }

    override fun dispose() {
    }

    /**
     * Order is testing-class beans, then test utilities, then supplied descriptors. Descriptors
     * that are not AutowireBeanItem are dropped, and duplicates across sources are kept.
     */
    fun setBeanDescriptors(descriptors: List<SelectClassDescriptor>) {
        classDescriptors = mutableListOf<SelectClassDescriptor>().apply {
            addAll(toAutowireTestItems(testingClassItems()))
            addAll(testUtils())
            addAll(toAutowireTestItems(descriptors))
        }
    }

    private fun testUtils(): List<AutowireTestBeanItem> {
        // Each of the three library classes found in the project adds one item and missing ones
        // are skipped, so the list holds zero to three entries.
        val injectedBeans = mutableListOf<AutowireTestBeanItem>()

        findLibraryClass(project, "org.springframework.test.web.servlet.MockMvc")?.apply {
            injectedBeans.add(
                AutowireTestBeanItem(
                    AutowireBeanItem(this, AutoWireBeanPaletteContributor.TEST_UTILS, TestIcons.testUtilsIcon),
                    true
                )
            )
        }
        findLibraryClass(project, "org.springframework.test.web.reactive.server.WebTestClient")?.apply {
            injectedBeans.add(
                AutowireTestBeanItem(
                    AutowireBeanItem(this, AutoWireBeanPaletteContributor.TEST_UTILS, TestIcons.testUtilsIcon),
                    true
                )
            )
        }
        findLibraryClass(project, "org.springframework.boot.test.autoconfigure.orm.jpa.TestEntityManager")?.apply {
            injectedBeans.add(
                AutowireTestBeanItem(
                    AutowireBeanItem(this, AutoWireBeanPaletteContributor.TEST_UTILS, TestIcons.testUtilsIcon),
                    true
                )
            )
        }
        return injectedBeans
    }

    private fun testingClassItems(): List<AutowireBeanItem> {
        // Injected bean types that cannot be found as library classes are silently dropped by
        // mapNotNull.
        testClassPointer?.element?.let { testingClass ->
            return SpringTestContextManager.getInstance(project).getControllerClasses(testingClass)
                .flatMap { BeanService.getInstance(project).getInjectedBeans(it) }
                .mapNotNull { findLibraryClass(project, it.typeFqn) }
                .map {
                    AutowireBeanItem(
                        it,
                        AutoWireBeanPaletteContributor.TESTING_CLASS_BEANS,
                        SpringClassIconResolver.icon(it)
                    )
                }
        }
        return emptyList()
    }

    private fun toAutowireTestItems(items: List<SelectClassDescriptor>): List<AutowireTestBeanItem> {
        // Each item gets mockBean from mockByDefault; test utility items bypass this and keep
        // their own defaults.
        return items
            .filterIsInstance<AutowireBeanItem>()
            .map { AutowireTestBeanItem(it).apply { mockBean = mockByDefault } }
    }
}
