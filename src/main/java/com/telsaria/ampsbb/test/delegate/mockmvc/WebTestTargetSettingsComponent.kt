/*
 * Builds the web-test section of a delegate dialog, where the user picks MockMvc or REST template
 * and sets security credentials. The WebTestDelegateModel is taken from the delegation target or
 * created with defaults, and its values seed observable properties in a PropertyGraph. Each
 * property's afterChange listener writes the new value back into the model and notifies the
 * DelegateDialogState, so the model follows the user's edits. The panel binds to those same
 * properties, and the test-type and security flags decide which rows and fields are visible or
 * enabled.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc

import com.telsaria.ampjpb.service.BeanService
import com.telsaria.ampjpb.ui.EnumRadioButtonGroup
import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.DelegateElementModel
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.model.psi.asPsiDelegate
import com.telsaria.ampsbb.delegate.ui.DelegateClassSettingsComponent
import com.telsaria.ampsbb.service.RoleService
import com.telsaria.ampsbb.service.annotation.getAnnotationElement
import com.telsaria.ampsbb.test.context.springboottest.SpringBootTestContextModel
import com.telsaria.ampsbb.test.model.WebTestType
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.ui.ItemsTextField
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class WebTestTargetSettingsComponent(
        val state: DelegateDialogState
) : DelegateClassSettingsComponent {
    private val context: DelegationContext = state.context
    private val project = context.project

    /**
     * Must be initialized before the properties below, which read their starting values from this
     * model.
     */
    private val model = getOrCreateModel()

    private val propertyGraph = PropertyGraph()

    private val testModelType = propertyGraph.property(model.testModelType)
    private val isTestModelVisible = propertyGraph.property(false)
    /**
     * Kept in step by the radio group's listener, and hides the anonymous checkbox and roles field
     * for any type other than MockMvc.
     */
    private val isMockMvc = propertyGraph.property(testModelType.get() == WebTestType.MOCK_MVC)

    private val applySecurity = propertyGraph.property(model.applySecurity)
    /**
     * isAuthenticated is read only when this listener fires, after construction, so naming it
     * before its declaration works; it holds the negation of this flag and enables the credential
     * fields.
     */
    private val anonymousAccess = propertyGraph.property(model.securityModel.isAnonymous).apply {
        afterChange { isAuthenticated.set(!it) }
    }
    private val isAuthenticated = propertyGraph.property(!model.securityModel.isAnonymous)
    private val userName = propertyGraph.property(model.securityModel.userName)
    private val password = propertyGraph.property(model.securityModel.password)
    private val userRoles = propertyGraph.property(model.securityModel.roles)

    /**
     * Declared after every property it touches, because its init block runs during field
     * initialization and registers the write-back listeners; placed earlier, those properties
     * would not yet be initialized.
     */
    private val testTypeGroup = object : EnumRadioButtonGroup<WebTestType>(WebTestType::class.java) {
        init {
            selectedValue = testModelType.get()
            // Setting testModelType lets that property's own listener persist the choice, while
            // isMockMvc drives visibility.
            itemSelectedListener = {
                testModelType.set(it!!)
                isMockMvc.set(it == WebTestType.MOCK_MVC)
            }
            applySecurity.afterChange {
                model.applySecurity = it
                state.modelUpdated()
            }
            anonymousAccess.afterChange {
                model.securityModel.isAnonymous = it
                state.modelUpdated()
            }
            userName.afterChange {
                model.securityModel.userName = it
                state.modelUpdated()
            }
            password.afterChange {
                model.securityModel.password = it
                state.modelUpdated()
            }
            userRoles.afterChange {
                model.securityModel.roles = it
                state.modelUpdated()
            }
        }
        override fun renderItem(item: WebTestType?): String {
            // The key is built from the enum name, so MOCK_MVC gives ...web.type.MOCK_MVC.caption;
            // a null item puts the text null into the key.
            return TestGenerationBundle.message("spring.test.context.model.generation.web.type." + item?.name + ".caption")
        }
    }

    init {
        testModelType.afterChange {
            model.testModelType = it
            // Unlike the security listeners, this one passes the model itself to the dialog state.
            state.modelUpdated(model)
        }
        // The type chooser is shown only when the model allows it and the target is a Spring Boot
        // test.
        isTestModelVisible.set(model.showTestModelType && isSpringBootTest())
    }

    private fun isSpringBootTest(): Boolean {
        val webType = context.target?.asWebTestDelegateClass()
        return if (webType?.classInfo is NewClassInfo) {
            webType.testGenerationModel?.testContext is SpringBootTestContextModel
        } else {
            webType?.psiClass?.let {
                it.getAnnotationElement("org.springframework.boot.test.context.SpringBootTest") != null
            } ?: false
        }
    }

    private fun getOrCreateModel(): WebTestDelegateModel {
        // Reuses the first web test model on the target; a new one is added to the target's
        // models, and if the target is null it is held only by this component.
        return context.target?.models?.filterIsInstance<WebTestDelegateModel>()?.firstOrNull() ?: createWebTestModel().apply {
            context.target?.models?.add(this)
        }
    }

    private fun createWebTestModel(): WebTestDelegateModel {
        val model = WebTestDelegateModel()
        // A target class that already injects TestRestTemplate defaults to the REST template type
        context.target?.element?.asPsiDelegate()?.psiClass?.also { targetClass ->
            val injectedBeans = BeanService.getInstance(project).getInjectedBeans(targetClass)
            if (injectedBeans.any { it.typeFqn == "org.springframework.boot.test.web.client.TestRestTemplate" }) {
                model.testModelType = WebTestType.REST_TEMPLATE
                // Returning here leaves showTestModelType at its default.
                return model
            }
        }
        model.testModelType = WebTestType.MOCK_MVC
        // Copies showTestModelType from the source's first web test model; if the source or such a
        // model is absent, the elvis returns the model with the flag at its default.
        model.showTestModelType = context.source?.models?.filterIsInstance<WebTestDelegateModel>()?.firstOrNull()?.showTestModelType ?: return model
        return model
    }

    override fun createComponent() = panel {
        // The whole row is hidden unless isTestModelVisible is true.
        row(TestGenerationBundle.title("spring.test.context.model.generation.web.type")) {
            cell(testTypeGroup)
        }.visibleIf(isTestModelVisible)
        // The whole security row is shown only while applySecurity is true.
        row {
            // User name and password stay visible for every test type, but the anonymous checkbox
            // and roles appear only for MockMvc.
            checkBox(TestGenerationBundle.message("spring.test.delegate.mockMvc.anonymousAccess"))
                    .bindSelected(anonymousAccess).visibleIf(isMockMvc)
            label(TestGenerationBundle.title("spring.test.delegate.mockMvc.userName"))
                    .gap(RightGap.SMALL)
            textField()
                    .bindText(userName)
                    .enabledIf(isAuthenticated)

            label(TestGenerationBundle.title("spring.test.delegate.mockMvc.password"))
                    .gap(RightGap.SMALL)
            textField()
                    .bindText(password)
                    .enabledIf(isAuthenticated)

            label(TestGenerationBundle.title("spring.test.delegate.mockMvc.roles"))
                    .visibleIf(isMockMvc)
                    .gap(RightGap.SMALL)
            // The lambda supplies role suggestions collected from the module by RoleService.
            cell(createCommaSeparatedField(
                    TestGenerationBundle.message("spring.test.delegate.mockMvc.rolesDialog")
                    ) { RoleService.getInstance(project).collectRoles(context.module) })
                    .bindText(userRoles)
                    .align(AlignX.FILL)
                    .enabledIf(isAuthenticated)
                    .visibleIf(isMockMvc)
        }.visibleIf(applySecurity)
    }

    /**
     * Text is split on commas and trimmed, so "ADMIN , USER" becomes [ADMIN, USER], and lists are
     * joined with ", "; an empty text yields a one-element list holding an empty string.
     */
    private fun createCommaSeparatedField(popupTitle: String, computeValues: () -> List<String>): ItemsTextField {
        return ItemsTextField.create(
                { component -> component.split(",").map { it.trim() } },
                { component -> component.joinToString (", ") },
                popupTitle,
                project,
                computeValues
        )
    }

    override fun dispose() {
    }

    override fun onModelUpdated(updatedModel: Any?) {
        super.onModelUpdated(updatedModel)
    }
}
