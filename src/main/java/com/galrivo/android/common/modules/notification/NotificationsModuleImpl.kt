/*
 * Creates the NotificationHelperImpl once through provideSingleton with CommonFactory's context,
 * so the factory must hold a context before the first access.
 */
package com.galrivo.android.common.modules.notification

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.factory.provideSingleton
import com.galrivo.android.common.modules.notification.helper.NotificationHelper
import com.galrivo.android.common.modules.notification.helper.NotificationHelperImpl

class NotificationsModuleImpl : NotificationsModule {
    override val notificationHelper: NotificationHelper by provideSingleton { NotificationHelperImpl(CommonFactory.instance.context) }
}
