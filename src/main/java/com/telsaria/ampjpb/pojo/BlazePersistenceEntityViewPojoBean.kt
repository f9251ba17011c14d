/*
 * Treats a PsiClass carrying Blaze-Persistence's @EntityView annotation as a pojo bean whose id
 * attribute is borrowed from the entity class named in that annotation.
 */
package com.telsaria.ampjpb.pojo

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.findPsiClass
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.psi.PsiClassType

/**
 * The entity is resolved once, when the object is built. It is found only when the annotation's
 * value is a class literal whose type resolves to a PsiClass in the view's project. Any other
 * value leaves entity null.
 */
class BlazePersistenceEntityViewPojoBean(psiClass: PsiClass) : PsiClassPojoBean(psiClass) {
    // Entity referenced by the value of the @EntityView annotation
    val entity: EntityPsi? = psiClass.getAnnotation("com.blazebit.persistence.view.EntityView")
        ?.findAttributeValue("value")
        ?.let { entityValue ->
            (entityValue as? PsiClassObjectAccessExpression)
                ?.operand
                ?.type
                ?.let { it as? PsiClassType }
                ?.let { it.findPsiClass(psiClass.project) }
        }
        ?.let { EntityPsi.getInstance(it) }

    /**
     * Null whenever the view's entity could not be resolved.
     */
    override val idAttributeOrNull: EntityAttribute?
        get() = entity?.idAttributeOrNull
}
