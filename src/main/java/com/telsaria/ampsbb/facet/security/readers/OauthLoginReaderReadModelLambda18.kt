/*
 * Wraps each received string in BeanCreatorModel.OldValue and stores it as the model's fourth bean
 * value.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.oauth.OauthLoginModel
import org.jetbrains.uast.UCallExpression

/**
 * Calls forward to the delegated lambda, which captures the model given to the constructor.
 */
private class OauthLoginReaderReadModelLambda18(
        private val model: OauthLoginModel
): (UCallExpression, String) -> Unit by ({ expression: UCallExpression, s: String ->
    model.setFourthBeanValue(BeanCreatorModel.OldValue(s));
})
