/*
 * Builds the inspector view of a Spring test class as property-table items: common context
 * settings, transactional settings and a properties section. The class is held through a smart
 * pointer, so `psiClass` can turn null after PSI changes; each builder checks it, along with the
 * project, and returns early when either is missing. The properties section collects the class's
 * property sources and splits them into annotation-declared and imported ones.
 * Properties-inspector providers turn the annotated properties into "known" groups, and the
 * remaining properties are listed without the keys those groups already show. Create actions open
 * dialogs and apply their edits inside write command actions on the class's file.
 */
package com.telsaria.ampsbb.test.inspector.context

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.ui.ptable.PTableGroupItem
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.ui.toolwindow.inspector.InspectorModelProvider
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.dsl.PTableGroupConfigurer
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.impl.bean.PsiClassSpringInspectorModel
import com.telsaria.ampsbb.inspector.impl.bean.classTransactionalGroup
import com.telsaria.ampsbb.inspector.impl.bean.security.onlyDocContent
import com.telsaria.ampsbb.inspector.impl.properties.PropertiesInspectorModelProvider
import com.telsaria.ampsbb.inspector.items.PropertyPTableItem
import com.telsaria.ampsbb.model.spring.DocumentationGenerator
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.test.TestIcons
import com.telsaria.ampsbb.test.gui.autoconfigurations.AutoConfigurationsBrowseDialog
import com.telsaria.ampsbb.test.gui.context.TestPropertyDialog
import com.telsaria.ampsbb.test.inspector.context.items.DirtiesContextClassItem
import com.telsaria.ampsbb.test.inspector.context.items.ProfilesItem
import com.telsaria.ampsbb.test.inspector.context.items.PropertyItem
import com.telsaria.ampsbb.test.inspector.context.items.RecordApplicationEventsItem
import com.telsaria.ampsbb.test.inspector.context.items.TestExecutionListenersMergeModeItem
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.properties.impl.TestAnnotatedPropertiesFileSource
import com.telsaria.ampsbb.test.service.AutoConfigurationManager
import com.telsaria.ampsbb.test.service.TestPropertiesManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.createSmartPointer

open class BaseTestContextInspectorModel(psiClass: PsiClass) : SpringInspectorModel, PsiClassSpringInspectorModel {

    /**
     * A smart pointer survives reparsing of the file, unlike a raw `PsiClass` reference; the
     * getter below yields null once the class no longer resolves.
     */
    private val classPointer = psiClass.createSmartPointer()

    override val psiClass: PsiClass? get() = classPointer.element

    /**
     * Groups appear in the table in the order these calls add them.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        return buildPTableItems {
            commonContextGroup()
            classTransactionalGroup(this@BaseTestContextInspectorModel)
            propertiesGroup()
        }
    }

    override fun getPresentation(): InspectorModel.InfoPresentation {
        return InspectorModel.InfoPresentation(
            TestGenerationBundle.message("spring.test.context.model.context.configurable.title"),
            "",
            TestIcons.newTestIcon,
        )
    }

    override fun getPsiElement(): PsiElement? {
        return psiClass
    }

    protected fun PTableItemsContainer.commonContextGroup() {
        item(ProfilesItem(this@BaseTestContextInspectorModel))
        item(DirtiesContextClassItem(this@BaseTestContextInspectorModel))
        item(RecordApplicationEventsItem(this@BaseTestContextInspectorModel))
        // A null class counts as having no `@TestExecutionListeners`, so the merge-mode item is
        // added only when the annotation is actually present.
        val hasTestExecutionListenersAnnotation = psiClass?.hasAnnotation("org.springframework.test.context.TestExecutionListeners") ?: false
        if (hasTestExecutionListenersAnnotation) {
            item(TestExecutionListenersMergeModeItem(this@BaseTestContextInspectorModel))
        }
    }

    protected fun PTableItemsContainer.autoConfigurations() {
        // The auto-configuration group is built only when both project and class are available and
        // at least one auto-configuration is collected for the class.
        val project = project ?: return
        val psiClass = psiClass ?: return
        val autoConfigurationManager = project.service<AutoConfigurationManager>()
        val autoConfigurations = autoConfigurationManager.collectClassAutoConfigurations(psiClass)
        if (autoConfigurations.isNotEmpty()) {
            group(TestGenerationBundle.message("spring.test.context.model.context.autoconfiguration.category")) {
                // The add action needs the class's module for the browse dialog; it does nothing
                // if the module cannot be resolved or the dialog is cancelled.
                withCreateAction("add") {
                    val psiModule = psiClass.module() ?: return@withCreateAction
                    val dialog = AutoConfigurationsBrowseDialog(psiModule)
                    if (dialog.showAndGet()) {
                        // All selected configurations are added inside one runnable, so they are
                        // applied together as a single named write command.
                        val runnable = Runnable {
                            val autoConfigurationManager = project.service<AutoConfigurationManager>()
                            dialog.getSelectedConfigurations().forEach { selected ->
                                autoConfigurationManager.addAutoConfiguration(
                                    psiClass,
                                    selected.qualifiedName!!
                                )
                            }
                        }

                        WriteCommandAction.runWriteCommandAction(
                            project,
                            "Add Auto-configurations",
                            null,
                            runnable,
                            psiClass.containingFile
                        )
                    }
                }

                // Each configuration becomes a subgroup named by the part of its simple name after
                // "AutoConfigure". For example, "AutoConfigureMockMvc" shows as "MockMvc", while a
                // name without that text stays whole. The tooltip is generated lazily from
                // documentation, reduced to its doc content, and is null when no documentation is
                // produced.
                autoConfigurations.forEach { configClass ->
                    group(configClass.name!!.substringAfter("AutoConfigure"), tooltipProvider = {
                        DocumentationGenerator.getInstance(project)
                            .generateDoc(configClass)
                            ?.let { doc ->
                                doc.onlyDocContent()
                            }
                    }) {
                        withCreateAction("navigate") {
                            configClass.navigate(true)
                        }
                    }
                }
            }
        }
    }

    protected fun PTableItemsContainer.propertiesGroup() {
        group(
            TestGenerationBundle.message("spring.test.context.model.properties"),
            false,
            tooltipProvider = { TestGenerationBundle.message("spring.test.context.model.properties.description") },
        ) {
            // When the class or project is missing, the group is still added but stays empty.
            val psiClass = psiClass ?: return@group
            val project = project ?: return@group
            val testPropertiesManager = project.service<TestPropertiesManager>()
            // The sources are collected once, when the items are built; the create action below
            // uses this same snapshot when it runs later.
            val properties = testPropertiesManager.collectPropertySources(psiClass)

            withCreateAction {
                val psiModule = psiClass.module() ?: return@withCreateAction
                val dialog = TestPropertyDialog(psiModule)
                if (dialog.showAndGet()) {
                    val runnable = Runnable {
                        val prop = dialog.getModel()
                        // The new property goes into the last collected source. If there is none,
                        // `@TestPropertySource` is added to the class and the file's sources are
                        // read again, and the last of those is used. If that still yields nothing,
                        // no property is created.
                        val first = properties.lastOrNull() ?: run {
                            psiClass.addAnnotation("org.springframework.test.context.TestPropertySource")
                            PropertySource.create(psiClass.containingFile).lastOrNull()
                        }
                        first?.createProperty(prop.key, prop.value)
                    }

                    WriteCommandAction.runWriteCommandAction(
                        project,
                        "Create Test Property",
                        null,
                        runnable,
                        psiClass.containingFile
                    )
                }
            }

            // Annotation-declared sources feed the known-property models and produce editable
            // rows; all other sources are shown as file links and read-only properties.
            val annotatedPropertySources = properties.filterIsInstance<TestAnnotatedPropertiesFileSource>()
            val importedPropertySources = properties.filter { it !is TestAnnotatedPropertiesFileSource }
            val knownPropertyModels = knownPropertyModels(annotatedPropertySources)
            val knownPropertiesMap = collectKnownProperties(knownPropertyModels)

            // Subgroups are added in this order: imported files, then leftover properties, then
            // known-property groups.
            propertyFiles(importedPropertySources)
            propertiesGroup(annotatedPropertySources, knownPropertiesMap, this@BaseTestContextInspectorModel)
            knownPropertiesGroup(knownPropertiesMap)
        }
    }

    private fun PTableGroupConfigurer.propertyFiles(
        importedPropertySources: List<PropertySource>
    ) {
        // Sources with no backing file add nothing here.
        importedPropertySources.forEach { propertySource ->
            propertySource.file?.let { props ->
                group(props.name) {
                    withCreateAction("navigate") {
                        props.navigate(true)
                    }
                }
            }
        }
    }

    private fun collectKnownProperties(
        knownPropertyModels: List<SpringInspectorModel>
    ): Map<String, List<PTableItem<*>>> {
        // Models sharing a presentation title are merged into one entry whose items are
        // concatenated. For example, two models titled "X" with 2 and 3 items give "X" mapped to 5
        // items. Items are built with a no-op refresh handler.
        return knownPropertyModels.groupBy {
            it.presentation.title
        }
            .mapValues { (_, models) ->
                models.flatMap { model ->
                    model.createPTableItems {}
                }
            }
    }

    private fun PTableGroupConfigurer.propertiesGroup(
        propertySources: List<PropertySource>,
        knownProperties: Map<String, List<PTableItem<*>>>,
        model: BaseTestContextInspectorModel,
    ) {
        // These are keys already shown by known-property groups, found in nested groups as well,
        // so that the same property is not listed twice.
        val alreadyKnownPropertyKeys = knownProperties.values.flatMap { list ->
            collectPropertyPTableItems(list)
                .filterIsInstance<PropertyPTableItem>()
                .map { it.propertyKey }
        }
        propertySources.forEach { propertiesModel ->
            val properties = propertiesModel.properties
                .filter {
                    // A source whose keys are all known ends up with an empty list and gets no
                    // group.
                    it.key !in alreadyKnownPropertyKeys
                }
            if (properties.isNotEmpty()) {
                // An annotated source is named "@" plus the annotation's simple name, for example
                // "@TestPropertySource". It falls back to "Test properties" when the annotation or
                // its qualified name is unavailable. Other sources use their file's name.
                val groupName = if (propertiesModel is TestAnnotatedPropertiesFileSource) {
                    propertiesModel.psiAnnotation?.qualifiedName
                        ?.let {
                            "@" + Fqn.ofFullName(it).getName(false)
                        } ?: "Test properties"
                } else {
                    propertiesModel.file?.name ?: ""
                }

                group(
                    groupName
                ) {
                    properties.forEach { prop ->
                        item(
                            PropertyItem(
                                model,
                                prop,
                                isEditable = propertiesModel is TestAnnotatedPropertiesFileSource
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Flattens the tree depth-first: each level's items come first, then the descendants of its
     * group items. For example, [A, G(B, H(C))] gives [A, G, B, H, C], with the group items
     * themselves included.
     */
    private fun collectPropertyPTableItems(items: List<PTableItem<*>>): List<PTableItem<*>> {
        return items + items.filterIsInstance<PTableGroupItem>()
            .flatMap { collectPropertyPTableItems(it.children) }
    }

    private fun PTableGroupConfigurer.knownPropertiesGroup(
        knownProperties: Map<String, List<PTableItem<*>>>
    ) {
        // Titles whose item list is empty get no group.
        knownProperties.forEach { (key, items) ->
            if (items.isNotEmpty()) {
                group(key) {
                    items.forEach { tableItem ->
                        item(tableItem)
                    }
                }
            }
        }
    }

    // Each properties provider contributes the first model it can build from the given properties.
    private fun knownPropertyModels(propertySources: List<PropertySource>): List<SpringInspectorModel> {
        val psiClass = psiClass ?: return emptyList()
        val project = project ?: return emptyList()
        // Properties from all sources are flattened in source order, so earlier sources are tried
        // first.
        val properties = propertySources.flatMap { it.properties }

        // Only properties-inspector providers take part; every other extension maps to null and is
        // dropped by `mapNotNull`, so the result has at most one model per provider.
        return InspectorModelProvider.EP_NAME.getExtensions(project).mapNotNull {
            if (it is PropertiesInspectorModelProvider) {
                // The search stops at the first property for which `buildModel` returns non-null.
                properties.firstNotNullOfOrNull { property ->
                    it.buildModel(psiClass.containingFile, property)
                }
            } else {
                null
            }
        }
    }
}
