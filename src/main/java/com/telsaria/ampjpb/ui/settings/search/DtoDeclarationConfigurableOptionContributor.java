/*
 * Registers six label texts from the tool window bundle with the IDE settings search, so that a
 * match leads to the DTO declaration settings page. Each text is used both as the search text and
 * as the hit shown, with no path and no stemming, under that page's id and display name.
 */
package com.telsaria.ampjpb.ui.settings.search;

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle;
import com.telsaria.ampjpb.ui.settings.DtoDeclarationConfigurable;
import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DtoDeclarationConfigurableOptionContributor extends SearchableOptionContributor {
    @Override
    public void processOptions(@NotNull SearchableOptionProcessor processor) {
        List.of(ToolWindowResourceBundle.message("serializable.type"), ToolWindowResourceBundle.message("class.name.postfix"), ToolWindowResourceBundle.message("use.lombok"), ToolWindowResourceBundle.message("dto.comment.regexp"),
                        ToolWindowResourceBundle.message("dto.name.pattern.regexp"), ToolWindowResourceBundle.message("class.comment"))
                .forEach((it) -> processor.addOptions(it, null, it, DtoDeclarationConfigurable.Companion.getID(), DtoDeclarationConfigurable.Companion.getDISPLAY_NAME(), false));
    }
}
