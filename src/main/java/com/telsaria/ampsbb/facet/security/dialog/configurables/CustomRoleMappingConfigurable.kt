/*
 * Shows a fixed Java snippet that declares a GrantedAuthoritiesMapper bean, inside a dialog panel
 * made of a label and a code preview. Nothing on the panel can be edited, so setDisabled does
 * nothing and model returns a new default CustomRoleMapperModel that does not depend on the panel.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.CustomRoleMapperModel
import com.telsaria.ampsbb.ui.CodePreviewEditor
import com.telsaria.ampsbb.util.panelWithValidators
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX

class CustomRoleMappingConfigurable (context: SecurityConfigurationContext,
                         presentation: ConfigurationPresentation,
                         initModel: ((CustomRoleMapperModel) -> Unit)? = null
                         ) :
    SimpleSecurityProviderConfigurable<CustomRoleMapperModel>(context, presentation, initModel) {


    val panel: DialogPanel

    init {
        panel = panelWithValidators(this) {
            row {
                label("Creates the following custom role mapping code snippet:")
            }
            // The raw string starts with a newline after the opening quotes, and trim() removes it
            // so the preview begins at "@Bean". The snippet's lines start at column zero, so their
            // indentation is kept.
            val text = """
@Bean
public GrantedAuthoritiesMapper userAuthoritiesMapper() {
    return (authorities) -> {
        Set<GrantedAuthority> mappedAuthorities = new HashSet<>();
        authorities.forEach(authority -> {
            //TODO Map roles
        });
        return mappedAuthorities;
    };
}""".trim()
            row {
                val preview = CodePreviewEditor(context.project, text, false)
                cell(preview).align(AlignX.FILL)
            }
        }
    }

    override fun buildInitialModel(): CustomRoleMapperModel = CustomRoleMapperModel()

    override fun createComponent(): DialogPanel = panel

    /**
     * No control on this panel is bound to the disabled state, so there is nothing to update.
     */
    override fun setDisabled(value: Boolean) {}

    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    /**
     * A new default model is returned on every read because the panel has no inputs to read from.
     */
    override val model get() = CustomRoleMapperModel()
}
