/*
 * Registers the AWS Cognito OAuth provider, handing OauthConfigurationProvider its provider
 * constant and default presentation. It also passes a block that sets scope on its receiver from
 * the default Cognito model.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.security.oauth.DefaultOauthPresentations
import com.telsaria.ampsbb.security.oauth.DefaultOauthProviderModels
import com.intellij.openapi.project.Project

class AwsCognitoOauthConfigurationProvider(
        project: Project
) : OauthConfigurationProvider(
        project,
        OauthProvider.AWS_COGNITO,
        DefaultOauthPresentations.AWS_COGNITO,
        {
            this.scope = DefaultOauthProviderModels.AWS_COGNITO.scope
        }
)
