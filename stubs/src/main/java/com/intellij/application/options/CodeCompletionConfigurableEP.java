// Stand-in for the IntelliJ Platform's CodeCompletionConfigurableEP: a page of the code completion settings.
package com.intellij.application.options;

import com.intellij.openapi.options.ConfigurableEP;
import com.intellij.openapi.options.UnnamedConfigurable;

public class CodeCompletionConfigurableEP extends ConfigurableEP<UnnamedConfigurable> {
}
