/*
 * Adapts an EntityAttribute into a QueryEntityAttribute and resolves its PSI type once, when the
 * object is built.
 */
package com.telsaria.ampsbb.spring.data.query.method

import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType

class QueryEntityAttributeAdapter(
  entityAttribute: EntityAttribute,
  entityPsiClass: PsiClass,
  override val owningEntity: QueryEntityClass
) : QueryEntityAttribute {

  override val name: String = entityAttribute.name
  override val type: PsiType
  init {
    // The type comes from the dto type's fully qualified name, looked up in the entity class's
    // resolve scope.
    type = PsiType.getTypeByName(entityAttribute.dtoType.fqn, entityPsiClass.project, entityPsiClass.resolveScope)
  }
}
