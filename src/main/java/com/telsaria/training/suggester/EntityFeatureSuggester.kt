/*
 * Offers an entity-creation hint when an edit replaces a PSI child with the text "Entity" and that
 * text is the name of an annotation placed directly on a class that resolves to a bare or
 * persistence Entity. getSuggestion runs a chain of checks, each of which returns NoSuggestion on
 * failure, and only then builds the balloon with a GIF promo. The url, title, description and
 * promo icon are fixed once, when the suggester is constructed.
 */
package com.telsaria.training.suggester

import com.telsaria.ampintellij.ui.toGifComponent
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.training.Icons
import com.telsaria.training.TrainingMessageBundle
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UClass
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.namePsiElement
import org.jetbrains.uast.toUElement
import training.featuresSuggester.NoSuggestion
import training.featuresSuggester.Suggestion
import training.featuresSuggester.actions.Action
import training.featuresSuggester.actions.ChildReplacedAction

class EntityFeatureSuggester : AmplicodeFeatureSuggester() {
    override val id = "Amplicode create entity"
    override val suggestingActionDisplayName = id
    override val suggestingActionId = id
    override val message = id

    // Snapshot builds link to the page without tracking parameters
    override val url: String = if (HProjectUtils.isSnapshot()) {
        BASE_URL
    } else {
        UTM_URL
    }

    private val title = TrainingMessageBundle.message("ballon.entity.title")
    private val description = TrainingMessageBundle.message("ballon.entity.description")
    private val promoComponent = Icons.entityPromo

    override fun getSuggestion(action: Action): Suggestion {
        if (!isSuggestionNeeded()) return NoSuggestion
        if (action !is ChildReplacedAction) return NoSuggestion

        // The replaced child must still be valid and its text must be exactly "Entity"; any other
        // edit ends here.
        val psiElement = action.newChild
            .takeIf { it.isValid && it.text == "Entity" }
            ?.takeIf { isAvailableFor(it) }
            ?: return NoSuggestion
        val uElement = psiElement.toUElement() ?: return NoSuggestion
        val uAnnotation = uElement.getParentOfType<UAnnotation>(
            UAnnotation::class.java,
            true
        ) ?: return NoSuggestion
        val nameElement = uAnnotation.namePsiElement ?: return NoSuggestion
        // Comparing ranges confirms that the typed token is the annotation's own name and not an
        // argument or other text inside it.
        if (nameElement.textRange != psiElement.textRange) return NoSuggestion

        // Falls back to the raw name text when no qualified name is resolved, so an unresolved
        // "Entity" still reaches the check below.
        val fqn = uAnnotation.qualifiedName ?: nameElement.text ?: return NoSuggestion
        // Only an annotation whose direct UAST parent is a class qualifies; e.g.
        // "jakarta.persistence.Entity" passes via its ".persistence.Entity" suffix, while
        // "com.x.Entity" is rejected.
        if (uAnnotation.uastParent !is UClass || !(fqn == "Entity" || fqn.endsWith(".persistence.Entity"))) {
            return NoSuggestion
        }

        // The editor is passed as a supplier, so it is looked up only when createSuggestion
        // invokes it.
        return createSuggestion(
            editorSupplier = { action.findEditor() },
            title = title,
            description = description
        ) {
            withCustomComponentPromo(promoComponent.toGifComponent(disposable))
        }
    }

    companion object {
        private const val BASE_URL = "https://ide-tools.example/persistence-layer-ide/#data_layer_0"
        private const val UTM_URL =
            "https://ide-tools.example/persistence-layer-ide/?utm_source=ide&utm_medium=smart-hint&utm_campaign=create%20entity#data_layer_0"
    }
}
