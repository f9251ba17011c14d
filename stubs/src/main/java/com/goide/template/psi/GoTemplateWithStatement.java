// Stand-in for the Go plug-in's GoTemplateWithStatement: a {{with}} action.
package com.goide.template.psi;

import org.jetbrains.annotations.Nullable;

public interface GoTemplateWithStatement extends GoTemplateStatement {
    @Nullable GoTemplatePipeline getPipeline();

    @Nullable GoTemplateVarDeclaration getVarDeclaration();
}
