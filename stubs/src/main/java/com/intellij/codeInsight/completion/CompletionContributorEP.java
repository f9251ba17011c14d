// Stand-in for the IntelliJ Platform's CompletionContributorEP: the plugin.xml bean of a completion contributor.
package com.intellij.codeInsight.completion;

import com.intellij.lang.LanguageExtensionPoint;

public class CompletionContributorEP extends LanguageExtensionPoint<CompletionContributor> {
}
