package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.project.Project
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.caches.resolve.KotlinCacheService
import org.jetbrains.kotlin.idea.base.plugin.KotlinPluginMode
import org.jetbrains.kotlin.idea.base.plugin.KotlinPluginModeProvider
import org.jetbrains.kotlin.idea.util.IdeDescriptorRenderers
import org.jetbrains.kotlin.idea.util.resolveToKotlinType
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtProperty
import java.util.LinkedHashMap

class KtEntityWriter(
    private val project: Project
) : EntityWriter {
    /**
     * Dispatches on the active Kotlin plugin mode, because K1 resolves types through descriptors
     * and K2 through the Analysis API; the when covers both modes, so a new mode must be added
     * here.
     */
    private fun EntityAttribute.getTypeFqn(nullable: Boolean = true, context: KtElement) =
        when (KotlinPluginModeProvider.currentPluginMode) {
            KotlinPluginMode.K1 -> getTypeFqnK1(nullable, context)
            KotlinPluginMode.K2 -> getTypeFqnK2(nullable, context)
        }


    private fun EntityAttribute.getTypeFqnK1(nullable: Boolean = true, context: KtElement) : String {
        val psiType = javaPsiFacade.parserFacade.createTypeFromText(EntityWriterUtils.getTypeFqn(this), null)
        val type = psiType.resolveToKotlinType(KotlinCacheService.getInstance(project).getResolutionFacade(listOf(context)))
        val str = IdeDescriptorRenderers.SOURCE_CODE_TYPES.renderType(type)
        // With nullable true, a type rendered as "String" becomes "String?".
        return if(nullable) "$str?" else str
    }

    /**
     * Analysis is normally forbidden inside write actions and on the EDT; both permissions are
     * granted because this may run while writing to the file from the UI thread.
     */
    private fun EntityAttribute.getTypeFqnK2(nullable: Boolean = true, context: KtElement) = allowAnalysisFromWriteAction {
        allowAnalysisOnEdt {
            analyze(context) {
                // The label selects the EntityAttribute receiver, since inside analyze "this" is
                // the analysis session.
                val typePsi = javaPsiFacade.parserFacade.createTypeFromText(EntityWriterUtils.getTypeFqn(this@getTypeFqnK2), null)
                // Types that can't be mapped fall back to Any
                val ka = typePsi.asKaType(context)?:builtinTypes.any
                val str = renderType(ka)
                if(nullable) "$str?" else str
            }
        }
    }

    /**
     * Returns attributes with no existing property, keeping the entity's attribute order; an empty
     * entity yields an empty list.
     */
    private fun getPropsToInsert(entity: Entity, existingProps: LinkedHashMap<EntityAttribute, KtProperty>): MutableList<EntityAttribute> {
        val props = mutableListOf<EntityAttribute>()
        entity.attributes.forEach {
            if(!existingProps.containsKey(it))
                props.add(it)
        }
        return props
    }
}
