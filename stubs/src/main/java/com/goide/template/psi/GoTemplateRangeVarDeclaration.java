// Stand-in for the Go plug-in's GoTemplateRangeVarDeclaration: the $i, $v := of a {{range}}.
package com.goide.template.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface GoTemplateRangeVarDeclaration extends GoTemplateVarDeclaration {
    @NotNull List<GoTemplateVarDefinition> getVarDefinitionList();
}
