/*
 * Gives an IntelliJ text field autocompletion from Docker image search. The nested provider
 * queries with the typed prefix, adds each successful result to the completion list, and sorts
 * items by kind before the default order.
 */
package com.telsaria.ampintellij.docker.intellij.intellij.ui

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.agent.image.search.DockerSearch
import com.intellij.docker.image.DockerImageSearchResultProvider
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.TextFieldWithAutoCompletionListProvider

class DockerSearchImageTextField(project: Project) : TextFieldWithAutoCompletion<DockerSearch.LookupElement>(
  project,
  CompletionProvider(),
  false,
  null,
) {
  private class CompletionProvider : TextFieldWithAutoCompletionListProvider<DockerSearch.LookupElement>(null) {
    /**
     * The lookup text is the string that completion matches the prefix against and inserts.
     */
    override fun getLookupString(item: DockerSearch.LookupElement): String {
      return item.lookupText
    }

    // Groups variants by kind first, then falls back to the default ordering
    override fun compare(item1: DockerSearch.LookupElement?, item2: DockerSearch.LookupElement?): Int {
      val kind1 = item1?.kind
      val kind2 = item2?.kind
      // Null items or items of the same kind fall through to the default comparison.
      if (kind1 != null && kind2 != null && kind1 != kind2) {
        return kind1.compareTo(kind2)
      }

      return super.compare(item1, item2)
    }

    override fun fillCompletionVariants(
      parameters: CompletionParameters,
      prefix: String,
      result: CompletionResultSet
    ): Unit = runBlockingCancellable {
      val searchResultFlow = DockerImageSearchResultProvider.queryAsFlow(prefix)
      DockerImageSearchResultProvider.flatMapSuccessfulResults(searchResultFlow)
        .collect { element ->
          result.addElement(LookupElementBuilder.create(element.lookupText))
        }
    }
  }
}
