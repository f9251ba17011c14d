/*
 * Decides, after an edit that replaces a PSI child, whether to show a promo balloon about
 * injecting a dependency, and returns NoSuggestion whenever a check fails. The replaced element
 * must be an identifier, and its text picks one of two paths. Typing "Autowired" as the name of an
 * annotation on a field or constructor picks the field or constructor animation. Any other text
 * must be the whole type reference of a field, class or parameter and must match a bean class,
 * repository or MapStruct mapper by simple name. In that path, Lombok constructor annotations on
 * the class pick the Lombok variant. Both paths require the containing class to be a bean, and
 * both build the balloon through createSuggestion with a GIF tied to the balloon's disposable.
 */
package com.telsaria.training.suggester

import com.telsaria.ampintellij.ui.toGifComponent
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructSearch
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.hasOneOfAnnotations
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.training.Icons
import com.telsaria.training.TrainingMessageBundle
import com.intellij.psi.PsiMember
import com.intellij.psi.util.PsiEditorUtil
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UField
import org.jetbrains.uast.UIdentifier
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.UTypeReferenceExpression
import org.jetbrains.uast.getNamePsiElement
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.getTextRange
import org.jetbrains.uast.toUElement
import training.featuresSuggester.NoSuggestion
import training.featuresSuggester.Suggestion
import training.featuresSuggester.actions.Action
import training.featuresSuggester.actions.ChildReplacedAction

class AutowireFeatureSuggester : AmplicodeFeatureSuggester() {
    override val id: String = "Amplicode autowire"

    override val suggestingActionDisplayName: String = "Amplicode autowire"

    override val suggestingActionId: String = "Amplicode autowire"

    override val message: String = "Amplicode autowire"

    /**
     * Chosen once per instance from the snapshot check; the two companion constants are the only
     * candidates.
     */
    override val url: String = if (HProjectUtils.isSnapshot()) BASE_URL else UTM_URL

    private val title = TrainingMessageBundle.message("ballon.autowire.title")

    private val description = TrainingMessageBundle.message("ballon.autowire.description")

    private val descriptionLombok =
        TrainingMessageBundle.message("ballon.autowire.lombok.description")

    private val fieldComponent = Icons.injectFieldPromo

    private val constructorComponent = Icons.injectConstructorPromo

    private val lombokComponent = Icons.injectLombokPromo

    /**
     * The cheap general check runs first, so the type test and the PSI/UAST work are skipped when
     * no suggestion is needed.
     */
    override fun getSuggestion(action: Action): Suggestion {
        if (!isSuggestionNeeded()) {
            return NoSuggestion
        }

        if (action !is ChildReplacedAction) {
            return NoSuggestion
        }

        // Every branch of the lambda, including each early exit, yields a Suggestion.
        return invokeLater(action.newChild) { psiElement ->

            val uElement = psiElement.toUElement()
            if (uElement !is UIdentifier) {
                return@invokeLater NoSuggestion
            }
            val psiText = psiElement.text
            // The match is exact and case-sensitive, so only the literal text "Autowired" takes
            // the annotation path and any other identifier is treated as a type name.
            val component = when (psiText) {
                "Autowired" -> {
                    // The text-range check keeps the identifier only when it is the annotation's
                    // own name element, not some other identifier nested inside the annotation.
                    val annotation =
                        (uElement.getParentOfType<UAnnotation>(strict = true)).takeIf { uAnnotation ->
                            uAnnotation?.getNamePsiElement()?.textRange == psiElement.textRange
                        }
                    val annotationUastParent = annotation?.uastParent
                    // A field annotation's UAST parent is the field itself, and a constructor
                    // annotation's UAST parent is the method itself.
                    val elementForSuggestion = annotationUastParent as? UField
                        ?: annotationUastParent as? UMethod
                        ?: return@invokeLater NoSuggestion

                    when (elementForSuggestion) {
                        is UField ->
                            fieldComponent
                        is UMethod -> {
                            // An @Autowired method that is not a constructor, such as a setter,
                            // gets no suggestion.
                            if (elementForSuggestion.isConstructor) {
                                constructorComponent
                            } else {
                                return@invokeLater NoSuggestion
                            }
                        }
                        else -> {
                            return@invokeLater NoSuggestion
                        }
                    }
                }
                else -> {
                    // The search starts from the action's parent and looks strictly upward for the
                    // enclosing type reference.
                    val uType = action.parent.toUElement()
                        ?.getParentOfType<UTypeReferenceExpression>(strict = true)
                        ?: return@invokeLater NoSuggestion

                    val elementForSuggestion = uType.uastParent
                    if (elementForSuggestion !is UField && elementForSuggestion !is UClass
                        && elementForSuggestion !is UParameter
                    ) {
                        return@invokeLater NoSuggestion
                    }
                    // The identifier must span the whole type reference. Typing Foo inside
                    // List<Foo> fails here, because the type reference covers the whole List<Foo>.
                    if (uType.getTextRange() != psiElement.textRange) {
                        return@invokeLater NoSuggestion
                    }
                    // A parameter always gets the constructor animation with the plain
                    // description, and Lombok is not checked.
                    val pair = if (elementForSuggestion is UParameter) {
                        Pair(description, constructorComponent)
                    } else {
                        val uClass =
                            elementForSuggestion as? UClass
                                ?: elementForSuggestion.getParentOfType<UClass>(strict = true)
                                ?: return@invokeLater NoSuggestion
                        // Either Lombok constructor annotation on the class switches to the Lombok
                        // text and animation.
                        val hasLombok =
                            (uClass.javaPsi as PsiMember).hasOneOfAnnotations(
                                "lombok.RequiredArgsConstructor",
                                "lombok.AllArgsConstructor"
                            )
                        if (hasLombok) {
                            Pair(descriptionLombok, lombokComponent)
                        } else {
                            Pair(description, fieldComponent)
                        }
                    }
                    // These locals shadow the description property, so the balloon below uses the
                    // text chosen in the pair.
                    val (description, component) = pair
                    val containingClass = psiElement.getContainingClass()
                    val isBean = containingClass?.let { BeanSearch.isBean(it) } ?: false
                    // A type typed into a class that is not a bean never gets a suggestion,
                    // whatever the type is.
                    if (!isBean) {
                        return@invokeLater NoSuggestion
                    }
                    val project = psiElement.project
                    val beanSearch = BeanSearch.getInstance(project)
                    val resolveScope = psiElement.resolveScope
                    // The typed name must resolve to a bean class, a repository or a MapStruct mapper
                    val genComponent = beanSearch.queryBeanClasses(resolveScope)
                        .find { beanInfo -> beanInfo.beanClass?.name == psiText }
                        ?: beanSearch.queryRepositories(resolveScope)
                            .find { repository -> repository.name == psiText }
                        ?: MapStructSearch.getInstance(project)
                            .queryMapStructMappers(resolveScope)
                            .find { mapper -> mapper.name == psiText }
                    if (genComponent == null) {
                        return@invokeLater NoSuggestion
                    }
                    // The editor supplier checks isValid first, because the element may have been
                    // replaced by later edits before the supplier runs.
                    return@invokeLater createSuggestion(
                        editorSupplier = {
                            if (psiElement.isValid) PsiEditorUtil.findEditor(psiElement) else null
                        },
                        title = title,
                        description = description,
                        init = {
                            withCustomComponentPromo(toGifComponent(component, this.disposable))
                        })
                }
            }
            // Only the "Autowired" path reaches this point, since the type-name path returns from
            // the lambda in every case.
            val containingClass = psiElement.getContainingClass()
            val isBean = containingClass?.let { BeanSearch.isBean(it) } ?: false
            if (!isBean) {
                return@invokeLater NoSuggestion
            }
            // This path takes the editor from the action, while the type-name path finds it from
            // the PSI element.
            createSuggestion(
                editorSupplier = { action.findEditor() },
                title = title,
                description = description,
                init = {
                    withCustomComponentPromo(toGifComponent(component, this.disposable))
                })
        }
    }

    /**
     * Holds the two values read by url.
     */
    companion object {
        private const val BASE_URL = "https://ide.example/ide-dlya-razrabotki-na-spring-boot/#spring_inn_3"

        private const val UTM_URL =
            "https://ide.example/ide-dlya-razrabotki-na-spring-boot/?utm_source=ide&utm_medium=smart-hint&utm_campaign=autowire#spring_inn_3"
    }
}
