// Stand-in for the IntelliJ Platform feature trainer's suggestions: what a feature suggester answers to an action.
package training.featuresSuggester

interface Suggestion

object NoSuggestion : Suggestion

/** A suggestion that shows itself: [activate] runs when the suggestion is to be shown. */
class CustomSuggestion(val suggesterId: String, val activate: () -> Unit) : Suggestion
