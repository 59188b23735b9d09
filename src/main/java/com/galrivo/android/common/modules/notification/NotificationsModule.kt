/*
 * Contract exposing the helper that builds and shows notifications.
 */
package com.galrivo.android.common.modules.notification

import com.galrivo.android.common.modules.notification.helper.NotificationHelper

interface NotificationsModule {
    val notificationHelper: NotificationHelper
}
