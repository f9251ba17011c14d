/*
 * Registers four tool window bundle label texts with the IDE settings search, so that a match
 * opens the projection declaration settings page. Several of these keys are also used by the DTO
 * declaration contributor, so the same text can give hits on both pages.
 */
package com.telsaria.ampjpb.ui.settings.search;

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle;
import com.telsaria.ampjpb.ui.settings.ProjectionDeclarationConfigurable;
import com.intellij.ide.ui.search.SearchableOptionContributor;
import com.intellij.ide.ui.search.SearchableOptionProcessor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ProjectionDeclarationConfigurableOptionContributor extends SearchableOptionContributor {
    @Override
    public void processOptions(@NotNull SearchableOptionProcessor processor) {
        List.of(ToolWindowResourceBundle.message("class.name.postfix"), ToolWindowResourceBundle.message("dto.comment.regexp"),
                        ToolWindowResourceBundle.message("dto.name.pattern.regexp"), ToolWindowResourceBundle.message("class.comment"))
                .forEach((it) -> processor.addOptions(it, null, it, ProjectionDeclarationConfigurable.Companion.getID(), ProjectionDeclarationConfigurable.Companion.getDISPLAY_NAME(), false));
    }
}
