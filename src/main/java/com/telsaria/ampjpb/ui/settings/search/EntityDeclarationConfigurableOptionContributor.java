/*
 * Makes the entity declaration settings page findable in the IDE settings search by registering
 * eighteen label texts from the settings bundle. They cover JPA options, the Lombok options and
 * the constants options. Each text is both the indexed text and the hit, with no path and no
 * stemming.
 */
package com.telsaria.ampjpb.ui.settings.search;

import com.telsaria.ampjpb.msg.SettingsResourceBundle;
import com.telsaria.ampjpb.ui.settings.EntityDeclarationConfigurable;
import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EntityDeclarationConfigurableOptionContributor extends SearchableOptionContributor {
    @Override
    public void processOptions(@NotNull SearchableOptionProcessor processor) {
        List.of(SettingsResourceBundle.message("SettingsPage.generateJpaOnGetter"), SettingsResourceBundle.message("SettingsPage.generateSerialVersionUID"),
                        SettingsResourceBundle.message("SettingsPage.registerTypesOnEntity"), SettingsResourceBundle.message("SettingsPage.useLazy"), SettingsResourceBundle.message("SettingsPage.useBuilderSetters"),
                        SettingsResourceBundle.message("SettingsPage.generationLanguage"), SettingsResourceBundle.message("SettingsPage.accessModifier"),
                        SettingsResourceBundle.message("SettingsPage.templatesSeparator"), SettingsResourceBundle.message("SettingsPage.indexConstraintNameCase"),
                        SettingsResourceBundle.message("SettingsPage.lombok.separator"), SettingsResourceBundle.message("SettingsPage.lombok.getterAndSetter"),
                        SettingsResourceBundle.message("SettingsPage.lombok.builder"), SettingsResourceBundle.message("SettingsPage.lombok.allArgsConstructor"),
                        SettingsResourceBundle.message("SettingsPage.lombok.noArgsConstructor"), SettingsResourceBundle.message("SettingsPage.lombok.toString"),
                        SettingsResourceBundle.message("SettingsPage.lombok.onlyExplicitlyIncluded"), SettingsResourceBundle.message("SettingsPage.constantsSeparator"),
                        SettingsResourceBundle.message("SettingsPage.putValuesIntoConstants"))
                .forEach((it) -> processor.addOptions(it,
                        null,
                        it,
                        "com.telsaria.ampjpb.entityDeclaration",
                        EntityDeclarationConfigurable.DISPLAY_NAME,
                        false));
    }
}
