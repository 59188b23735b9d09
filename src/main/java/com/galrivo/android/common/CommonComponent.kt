/*
 * Combines twenty-four module interfaces into one internal interface. A single implementing object
 * can then stand in wherever any of those modules is expected, and code holding it reaches every
 * member they declare through one reference. The interface adds no members or behaviour of its
 * own. It only merges the listed contracts, so a change in any one module interface also changes
 * what an implementation of this type must provide.
 */
package com.galrivo.android.common

import com.galrivo.android.common.modules.android.AndroidModule
import com.galrivo.android.common.modules.android.ContextModule
import com.galrivo.android.common.modules.converter.ConverterModule
import com.galrivo.android.common.modules.device.DeviceIdGeneratorModule
import com.galrivo.android.common.modules.encoder.EncoderModule
import com.galrivo.android.common.modules.internal.amazon.AmazonModule
import com.galrivo.android.common.modules.internal.broadcast.BroadcastModule
import com.galrivo.android.common.modules.internal.network.CacheModule
import com.galrivo.android.common.modules.internal.network.ImagesApiModule
import com.galrivo.android.common.modules.internal.network.JsonMapperModule
import com.galrivo.android.common.modules.internal.network.NetworkConfigModule
import com.galrivo.android.common.modules.internal.network.OkHttpModule
import com.galrivo.android.common.modules.internal.network.TrafficApiModule
import com.galrivo.android.common.modules.internal.network.TrafficConfigModule
import com.galrivo.android.common.modules.internal.settings.SettingsModule
import com.galrivo.android.common.modules.notification.NotificationsModule
import com.galrivo.android.common.modules.permissions.PermissionsModule
import com.galrivo.android.common.modules.reactive.SchedulersModule
import com.galrivo.android.common.modules.routing.RoutingModule
import com.galrivo.android.common.modules.sdk.controller.SdkControllersModule
import com.galrivo.android.common.modules.threading.ThreadingModule
import com.galrivo.android.common.modules.tracking.TrackingModule
import com.galrivo.android.common.modules.view.FormatterModule
import com.galrivo.android.common.modules.view.ViewConfigModule

/**
 * An implementation must supply every abstract member of all listed interfaces. Where two of them
 * declare the same member, a single override satisfies both. Conflicting default bodies for one
 * member must be resolved by an explicit override. Being internal, the type is visible only within
 * its own module.
 */
internal interface CommonComponent : JsonMapperModule,
    AmazonModule,
    ThreadingModule,
    ContextModule,
    AndroidModule,
    BroadcastModule,
    ConverterModule,
    DeviceIdGeneratorModule,
    EncoderModule,
    CacheModule,
    ImagesApiModule,
    NetworkConfigModule,
    TrafficApiModule,
    TrafficConfigModule,
    SettingsModule,
    NotificationsModule,
    PermissionsModule,
    RoutingModule,
    TrackingModule,
    FormatterModule,
    ViewConfigModule,
    SchedulersModule,
    OkHttpModule,
    SdkControllersModule
