/*
 * Pairs an app error's code, connection state and message with device, locale and user context
 * from an EventDetailsProvider. Unlike the API variant, it has no HTTP code, host or request
 * fields.
 */
package com.melmenex.myhealth.models.analytics

data class AppErrorDetails(val code:String, val connectionState:String, override val deviceModel:String, val error:String, override val individualId:String?, override val locale:String, override val org:String?, override val osVersion:String, override val userId:String?) : Details()
{
    companion object
    {
        fun create(provider:EventDetailsProvider, code:String, connectionState:String, error:String) : AppErrorDetails
        {
            // The positional arguments follow the constructor order. The nullable individualId,
            // org and userId are passed through as the provider returns them.
            return AppErrorDetails(code,
                connectionState,
                provider.deviceModel,
                error,
                provider.individualId,
                provider.locale,
                provider.org,
                provider.osVersion,
                provider.userId)
        }
    }
}
