// Stand-in for the IntelliJ Platform feature trainer's AbstractFeatureSuggester: a suggester registered for some languages.
package training.featuresSuggester.suggesters

import com.intellij.openapi.extensions.ExtensionPointName
import training.featuresSuggester.Suggestion
import training.featuresSuggester.actions.Action

abstract class AbstractFeatureSuggester {
    abstract val id: String
    abstract val suggestingActionDisplayName: String
    abstract val suggestingActionId: String
    abstract val message: String
    abstract val languages: List<String>
    open val minSuggestingIntervalDays: Int = 14
    open val enabledByDefault: Boolean = true

    abstract fun getSuggestion(action: Action): Suggestion

    open fun isSuggestionNeeded(): Boolean = true

    /**
     * Empty here, whereas the platform's version records the found suggestion in its usage
     * statistics.
     */
    open fun logStatisticsThatSuggestionIsFound(suggestion: Suggestion) {
    }

    companion object {
        val EP_NAME: ExtensionPointName<AbstractFeatureSuggester> = ExtensionPointName.create("training.ifs.suggester")
    }
}
