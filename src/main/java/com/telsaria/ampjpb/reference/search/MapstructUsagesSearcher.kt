/*
 * Adds MapStruct mapping annotations to method usage searches: when a method of an entity class is
 * searched, each mapper found in the effective scope is checked for mapping entries that name it.
 * processQuery resolves the method's containing class and confirms it is an entity. For each
 * mapper model it reads either the target or the source attribute, depending on mapping direction.
 * getMappingAnnotations supplies the annotations, and only references that resolve to the searched
 * method reach the consumer, all within one read action.
 */
package com.telsaria.ampjpb.reference.search

import com.telsaria.ampjpb.action.creation.entity.EntityDtoModel
import com.telsaria.ampjpb.action.creation.entity.MappingDirection
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiReference
import com.intellij.psi.search.searches.MethodReferencesSearch
import com.intellij.util.Processor
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement

class MapstructUsagesSearcher : QueryExecutorBase<PsiReference, MethodReferencesSearch.SearchParameters>() {

    override fun processQuery(queryParameters: MethodReferencesSearch.SearchParameters, consumer: Processor<in PsiReference>) {
        // Whenever this check reports true, nothing is searched here and no references come from
        // this searcher.
        if (HProjectUtils.isHaveAndEnableMapstructPlugin()) return

        ReadAction.run<Throwable> action@{
            val navigationElement = queryParameters.method
            val toElement = navigationElement.toUElement() as? UMethod

            val parentClass = toElement?.getUastParentOfType<UClass>(strict = false)
                ?: return@action

            if (!EntityUtil.isEntity(parentClass.javaPsi)) return@action

            MapStructUtil.getAllMappers(queryParameters.project, queryParameters.effectiveSearchScope)
                .forEach { model ->
                    getMappingAnnotations(model)
                        .run {
                            // For a TO_ENTITY mapper the entity is the target, so its properties
                            // appear in target; every other direction reads source.
                            val attributeName = if (model.direction == MappingDirection.TO_ENTITY) "target" else "source"
                            forEach {
                                it.findAttributeValue(attributeName)?.references
                                    ?.filter { it.isReferenceTo(navigationElement) }
                                    ?.forEach { ref -> consumer.process(ref) }
                            }
                        }
                }
        }
    }

    private fun getMappingAnnotations(model: EntityDtoModel): List<PsiAnnotation> {
        val mappings = mutableListOf<PsiAnnotation>()
        // A model without a method yields an empty list.
        model.method?.let { method ->
            mappings.addAll(method.annotations.filter { it.hasQualifiedName("org.mapstruct.Mapping") })
            // The Mappings container is only unwrapped when the method has no direct Mapping
            // annotations; if it has both, the container's entries are ignored.
            if (mappings.isEmpty()) {
                method.getAnnotation("org.mapstruct.Mappings")?.let {
                    mappings.addAll(StudioAnnotationUtil.getArrayValueAnnotations(it, "value"))
                }
            }

        }
        return mappings
    }
}
