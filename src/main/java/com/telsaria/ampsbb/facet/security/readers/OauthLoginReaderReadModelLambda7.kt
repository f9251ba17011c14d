/*
 * Each invocation passes the received string unchanged to the model's sixth string setter.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.security.oauth.OauthLoginModel
import org.jetbrains.uast.UCallExpression

/**
 * File-private, and calls forward to the delegated lambda.
 */
private class OauthLoginReaderReadModelLambda7(
        private val model: OauthLoginModel
): (UCallExpression, String) -> Unit by ({ expression: UCallExpression, s: String ->
    model.setSixthStringValue(s);
})
