/*
 * Builds one object that serves as the CommonComponent by combining many separate module
 * implementations through Kotlin interface delegation. Each module interface is paired with a
 * no-argument implementation, and every call on the component for that interface's members is
 * forwarded to that implementation. The class has no body, so every abstract member of
 * CommonComponent must be supplied by one of these delegates or by a default in the interface.
 * Otherwise the class would not compile. Callers see a single object, while the behaviour stays
 * split across the module classes.
 */
package com.galrivo.android.common

import com.galrivo.android.common.modules.android.AndroidModule
import com.galrivo.android.common.modules.android.AndroidModuleImpl
import com.galrivo.android.common.modules.android.ContextModule
import com.galrivo.android.common.modules.android.ContextModuleImpl
import com.galrivo.android.common.modules.converter.ConverterModule
import com.galrivo.android.common.modules.converter.ConverterModuleImpl
import com.galrivo.android.common.modules.device.DeviceIdGeneratorModule
import com.galrivo.android.common.modules.device.DeviceIdGeneratorModuleImpl
import com.galrivo.android.common.modules.encoder.EncoderModule
import com.galrivo.android.common.modules.encoder.EncoderModuleImpl
import com.galrivo.android.common.modules.internal.amazon.AmazonModule
import com.galrivo.android.common.modules.internal.amazon.AmazonModuleImpl
import com.galrivo.android.common.modules.internal.broadcast.BroadcastModule
import com.galrivo.android.common.modules.internal.broadcast.BroadcastModuleImpl
import com.galrivo.android.common.modules.internal.network.CacheModule
import com.galrivo.android.common.modules.internal.network.CacheModuleImpl
import com.galrivo.android.common.modules.internal.network.ImagesApiModule
import com.galrivo.android.common.modules.internal.network.ImagesApiModuleImpl
import com.galrivo.android.common.modules.internal.network.JsonMapperModule
import com.galrivo.android.common.modules.internal.network.JsonMapperModuleImpl
import com.galrivo.android.common.modules.internal.network.NetworkConfigModule
import com.galrivo.android.common.modules.internal.network.NetworkConfigModuleImpl
import com.galrivo.android.common.modules.internal.network.OkHttpModule
import com.galrivo.android.common.modules.internal.network.OkHttpModuleImpl
import com.galrivo.android.common.modules.internal.network.TrafficApiModule
import com.galrivo.android.common.modules.internal.network.TrafficApiModuleImpl
import com.galrivo.android.common.modules.internal.network.TrafficConfigModule
import com.galrivo.android.common.modules.internal.network.TrafficConfigModuleImpl
import com.galrivo.android.common.modules.internal.settings.SettingsModule
import com.galrivo.android.common.modules.internal.settings.SettingsModuleImpl
import com.galrivo.android.common.modules.notification.NotificationsModule
import com.galrivo.android.common.modules.notification.NotificationsModuleImpl
import com.galrivo.android.common.modules.permissions.PermissionsModule
import com.galrivo.android.common.modules.permissions.PermissionsModuleImpl
import com.galrivo.android.common.modules.reactive.SchedulersModule
import com.galrivo.android.common.modules.reactive.SchedulersModuleImpl
import com.galrivo.android.common.modules.routing.RoutingModule
import com.galrivo.android.common.modules.routing.RoutingModuleImpl
import com.galrivo.android.common.modules.sdk.controller.SdkControllersModule
import com.galrivo.android.common.modules.sdk.controller.SdkControllersModuleImpl
import com.galrivo.android.common.modules.threading.ThreadingModule
import com.galrivo.android.common.modules.threading.ThreadingModuleImpl
import com.galrivo.android.common.modules.tracking.TrackingModule
import com.galrivo.android.common.modules.tracking.TrackingModuleImpl
import com.galrivo.android.common.modules.view.FormatterModule
import com.galrivo.android.common.modules.view.FormatterModuleImpl
import com.galrivo.android.common.modules.view.ViewConfigModule
import com.galrivo.android.common.modules.view.ViewConfigModuleImpl

/**
 * Each `by` expression runs once when the component is constructed, and the resulting instance is
 * kept for that component's lifetime. So every new CommonComponentImpl gets its own fresh set of
 * module instances. Because the implementations are built without arguments, this class does not
 * pass the component or the other modules into them. If two delegated interfaces ever declare the
 * same member, Kotlin requires an explicit override here. Any override added here changes only
 * calls made through the component, because a delegate calling its own members internally still
 * runs its own code.
 */
internal class CommonComponentImpl :
    CommonComponent,
    JsonMapperModule by JsonMapperModuleImpl(),
    AmazonModule by AmazonModuleImpl(),
    ThreadingModule by ThreadingModuleImpl(),
    ContextModule by ContextModuleImpl(),
    AndroidModule by AndroidModuleImpl(),
    BroadcastModule by BroadcastModuleImpl(),
    ConverterModule by ConverterModuleImpl(),
    DeviceIdGeneratorModule by DeviceIdGeneratorModuleImpl(),
    EncoderModule by EncoderModuleImpl(),
    CacheModule by CacheModuleImpl(),
    ImagesApiModule by ImagesApiModuleImpl(),
    NetworkConfigModule by NetworkConfigModuleImpl(),
    TrafficApiModule by TrafficApiModuleImpl(),
    TrafficConfigModule by TrafficConfigModuleImpl(),
    SettingsModule by SettingsModuleImpl(),
    NotificationsModule by NotificationsModuleImpl(),
    PermissionsModule by PermissionsModuleImpl(),
    RoutingModule by RoutingModuleImpl(),
    TrackingModule by TrackingModuleImpl(),
    FormatterModule by FormatterModuleImpl(),
    ViewConfigModule by ViewConfigModuleImpl(),
    SchedulersModule by SchedulersModuleImpl(),
    OkHttpModule by OkHttpModuleImpl(),
    SdkControllersModule by SdkControllersModuleImpl()
