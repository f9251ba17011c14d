/*
 * Works out, for each injection point, the name of the bean it would most likely receive. On first
 * access a lazy map is built. Points with a qualifier map straight to it. The others collect every
 * candidate whose generic type their own type is assignable from, and a favorite is picked from
 * each list. The public lookup prefers the point's qualifier and otherwise reads that map.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.palette.bean.InjectedBeanModel
import com.telsaria.ampsbb.service.BeanInfo
import com.intellij.openapi.project.Project
import com.intellij.util.Processor
import com.intellij.util.Query

class InjectionPointFavoriteCandidateNameResolver(
    val project: Project,
    val injectionPoints: List<InjectedBeanModel>,
    val allInjectCandidates: Query<out BeanInfo>
) {

    val injectPointAndCandidateName: MutableMap<InjectedBeanModel, String?> by lazy {
        val injectPointAndCandidateName = mutableMapOf<InjectedBeanModel, String?>()

        // Qualified points are written into the map here as a side effect and left out of the
        // list, so only unqualified points take part in type matching.
        val allInjectionPointAndCandidates: List<Pair<InjectedBeanModel, MutableList<BeanInfo>>> = injectionPoints
            .mapNotNull {
                if (it.qualifierName != null) {
                    injectPointAndCandidateName[it] = it.qualifierName
                    null
                } else {
                    it to mutableListOf<BeanInfo>()
                }
            }

        // Each candidate is tested against every unqualified point; returning true tells the query
        // to keep going.
        allInjectCandidates.forEach(Processor<BeanInfo> { beanDeclarationInfo ->
            val type = beanDeclarationInfo.beanPsiTypeWithGenerics(project)

            if (type != null) {
                for ((injectionPoint, injectCandidates) in  allInjectionPointAndCandidates) {
                    // A point whose type cannot be resolved collects no candidates and so ends up
                    // mapped to null.
                    val psiType = injectionPoint.getPsiType(project) ?: continue
                    if (psiType.isAssignableFrom(type)) {
                        injectCandidates.add(beanDeclarationInfo)
                    }
                }
            }
            true
        })

        for ((injectionPoint, injectCandidates) in allInjectionPointAndCandidates) {
            val favoriteCandidate = resolveFavoriteCandidateName(injectionPoint, injectCandidates)
            injectPointAndCandidateName.put(injectionPoint, favoriteCandidate?.beanName)
        }
        injectPointAndCandidateName
    }

    /**
     * The first call builds the lazy map; a point that was not in injectionPoints gives null.
     */
    fun resolveFavoriteCandidateName(injectPoint: InjectedBeanModel): String? {
        return injectPoint.qualifierName ?: injectPointAndCandidateName.get(injectPoint)
    }

    private fun resolveFavoriteCandidateName(
        injectionPoint: InjectedBeanModel,
        injectCandidates: List<BeanInfo>
    ): BeanInfo? {
        // A single candidate wins outright, whatever its flags or name.
        if (injectCandidates.isEmpty()) {
            return null
        } else if (injectCandidates.size == 1) {
            return injectCandidates.first()
        }

        if (injectionPoint.qualifierName != null) {
            val beansByQualifier = injectCandidates.filter { it.beanName == injectionPoint.qualifierName }
            return if (beansByQualifier.size == 1) {
                beansByQualifier.first()
            } else {
                null
            }
        } else {
            // Example: candidates a (primary) and b give a; two primaries give null; with no
            // primary, the one whose bean name equals the variable name wins if it is the only
            // such match.
            val beansByPrimary = injectCandidates.filter { it.isPrimary }
            if (beansByPrimary.size == 1) {
                return beansByPrimary.first()
            } else if (beansByPrimary.size >= 2) {
                return null
            }

            val beansByMathWithVariableName = injectCandidates.filter { it.beanName == injectionPoint.name }
            if (beansByMathWithVariableName.size == 1) {
                return beansByMathWithVariableName.first()
            }
        }
        return null
    }

}
