/*
 * When the wanted type is Spring Data's Example, offers one UnboxExampleTypeWrapper carrying the
 * type unwrapped from it; any other type gives an empty list.
 */
package com.telsaria.ampsbb.delegate.type.loader

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.UnboxExampleTypeWrapper
import com.telsaria.ampsbb.delegate.type.TypeLoader

class UnboxExampleTypeLoader(
    val context: DelegationContext,
    private val typeWrapper: PsiTypeWrapper
) : TypeLoader {

    override fun load(): List<TypeWrapper> {
        val type = typeWrapper.type
        val externalFullName = Fqn.ofType(type).externalFullName
        // The check is an exact string match on the external full name taken from Fqn, not an
        // assignability test, so subtypes of Example are not matched.
        if (externalFullName != "org.springframework.data.domain.Example") {
            return emptyList()
        }
        val unbox = type.unwrapType(context.project)
        return listOf(UnboxExampleTypeWrapper(unbox))
    }
}
