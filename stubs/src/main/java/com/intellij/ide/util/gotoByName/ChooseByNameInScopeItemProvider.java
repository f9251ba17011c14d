// Stand-in for the IntelliJ Platform's ChooseByNameInScopeItemProvider: an item provider that looks in a given scope
// and reports each match with its weight.
package com.intellij.ide.util.gotoByName;

import com.intellij.ide.actions.searcheverywhere.FoundItemDescriptor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FindSymbolParameters;
import org.jetbrains.annotations.NotNull;

public interface ChooseByNameInScopeItemProvider extends ChooseByNameItemProvider {
    /** Returns false when the consumer stopped the search. */
    boolean filterElementsWithWeights(@NotNull ChooseByNameViewModel base, @NotNull FindSymbolParameters parameters,
                                      @NotNull ProgressIndicator indicator,
                                      @NotNull Processor<? super FoundItemDescriptor<?>> consumer);
}
