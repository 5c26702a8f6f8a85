// Stand-in for the TapTap SDK's service injection helper (outside code): a lazy lookup in
// ServiceManager, null when no module offers the service.
package com.taptap.sdk.servicemanager.utils

import com.taptap.sdk.servicemanager.ServiceManager

object ServiceManagerComponent {
    inline fun <reified T> injectOrNull(): Lazy<T?> = lazy { ServiceManager.getService(T::class.java) }
}
