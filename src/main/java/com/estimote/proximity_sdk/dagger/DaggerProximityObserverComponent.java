/*
 * Assembles the object graph behind ProximityObserverBuilder: six modules come in through a
 * Builder, each binding gets one provider, and a members injector sets the observer on a builder.
 * The constructor runs initialize once, creating every provider in dependency order. Each binding
 * is wrapped in DoubleCheck, making it a lazy per-component singleton, so nothing is built until
 * inject reaches the observer provider. Data flows from the scanner, clouds, database and
 * analytics into the observation use case and telemetry, and from those into the
 * ProximityObserver.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.cloud_plugin.api.DeviceInfo;
import com.estimote.cloud_plugin.api.SdkInfo;
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter;
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud;
import com.estimote.internal_plugins_api.common.Timer;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.internal_plugins_api.scanning.EstimoteLocation;
import com.estimote.proximity_sdk.monitoring.EstimoteMonitor;
import com.estimote.proximity_sdk.monitoring.MonitoringUseCaseFactory;
import com.estimote.proximity_sdk.proximity.ProximityObservationUseCase;
import com.estimote.proximity_sdk.proximity.ProximityObserver;
import com.estimote.proximity_sdk.proximity.ProximityObserverBuilder;
import com.estimote.proximity_sdk.proximity.ProximityObserverBuilder_MembersInjector;
import com.estimote.proximity_sdk.proximity.cloud.ProximityCloud;
import com.estimote.proximity_sdk.proximity.cloud.SecureCloud;
import com.estimote.proximity_sdk.proximity.cloud.model.ResolvedEstimoteLocation;
import com.estimote.proximity_sdk.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver;
import com.estimote.proximity_sdk.proximity.repository.ProximityRepository;
import com.estimote.proximity_sdk.proximity.repository.database.ProximityRoomDatabase;
import com.estimote.proximity_sdk.telemetry_reporter.TelemetryReporter;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerProximityObserverComponent
  implements ProximityObserverComponent {
  private Provider<BluetoothScanner> provideBluetoothScannerProvider;

  private Provider<MonitoringUseCaseFactory<String, EstimoteLocation>>
      provideEstimoteMonitoringUseCaseFactoryProvider;

  private Provider<SdkInfo> provideSdkInfoProvider;

  /**
   * Cloud-plugin DeviceInfo, shared by all three cloud factories.
   */
  private Provider<DeviceInfo> provideDeviceInfoProvider;

  private Provider<SecureCloud<ResolvedEstimoteLocation>> provideSecureCloudProvider;

  private Provider<EstimoteLocationSecurePacketResolver>
      provideSecurePacketResolverProvider;

  private Provider<EstimoteMonitor> provideEstimoteMonitorProvider;

  private Provider<ProximityRoomDatabase> provideProximityRoomDatabaseProvider;

  private Provider<ProximityCloud> provideProximityCloudProvider;

  private Provider<ProximityRepository> provideProximityRepositoryProvider;

  /**
   * Analytics-plugin DeviceInfo, a different type from provideDeviceInfoProvider despite the
   * similar name; only the analytics reporter uses it.
   */
  private Provider<com.estimote.analytics_plugin.common.DeviceInfo>
      provideDeviceInfoProvider2;

  /**
   * One AnalyticsCloud provider used both by the analytics reporter and by the telemetry reporter.
   */
  private Provider<AnalyticsCloud> provideAnalyticsCloudProvider;

  private Provider<ProximityAnalyticsReporter>
      provideProximityAnalyticsReporterProvider;

  private Provider<ProximityObservationUseCase>
      provideEstimoteProximityUseCaseProvider;

  private Provider<Timer> providesTimerProvider;

  private Provider<TelemetryReporter> providesTelemetryReporterProvider;

  private Provider<ProximityObserver> provideEstimoteProximityObserverProvider;

  /**
   * Assigned last in initialize because it needs the observer provider.
   */
  private MembersInjector<ProximityObserverBuilder>
      proximityObserverBuilderMembersInjector;

  /**
   * Private, so instances come only from Builder.build, which has already checked that every
   * module is set.
   */
  private DaggerProximityObserverComponent(Builder builder) {

    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: factories capture the provider references they are given at creation, so
   * each provider must be assigned before any later one receives it. Reordering would pass null
   * providers in, and the failure would appear only when get() is first called.
   */
  private void initialize(final Builder builder) {
    // The Estimote monitor and the proximity observer both receive this memoized provider, so they
    // share one scanner.
    this.provideBluetoothScannerProvider =
        DoubleCheck.provider(
            SecureMonitorModule_ProvideBluetoothScannerFactory
                .create(builder.secureMonitorModule));
    this.provideEstimoteMonitoringUseCaseFactoryProvider =
        DoubleCheck.provider(
            SecureMonitorModule_ProvideEstimoteMonitoringUseCaseFactoryFactory
                .create(builder.secureMonitorModule));
    // SdkInfo and device info come first because the secure, proximity and analytics cloud
    // factories all take them.
    this.provideSdkInfoProvider =
        DoubleCheck.provider(CloudModule_ProvideSdkInfoFactory.create(builder.cloudModule));
    this.provideDeviceInfoProvider =
        DoubleCheck.provider(CloudModule_ProvideDeviceInfoFactory.create(builder.cloudModule));
    // Secure-scanning chain: the secure cloud feeds the packet resolver, which together with the
    // scanner and monitoring factory produces the Estimote monitor.
    this.provideSecureCloudProvider =
        DoubleCheck.provider(
            CloudModule_ProvideSecureCloudFactory.create(
                builder.cloudModule, provideSdkInfoProvider, provideDeviceInfoProvider));
    this.provideSecurePacketResolverProvider =
        DoubleCheck.provider(
            CloudModule_ProvideSecurePacketResolverFactory.create(
                builder.cloudModule, provideSecureCloudProvider));
    this.provideEstimoteMonitorProvider =
        DoubleCheck.provider(
            SecureMonitorModule_ProvideEstimoteMonitorFactory.create(
                builder.secureMonitorModule,
                provideBluetoothScannerProvider,
                provideEstimoteMonitoringUseCaseFactoryProvider,
                provideSecurePacketResolverProvider));
    // The repository needs both the room database and the proximity cloud, so both are created
    // just before it.
    this.provideProximityRoomDatabaseProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideProximityRoomDatabaseFactory.create(
                builder.repositoryModule));
    this.provideProximityCloudProvider =
        DoubleCheck.provider(
            CloudModule_ProvideProximityCloudFactory.create(
                builder.cloudModule, provideSdkInfoProvider, provideDeviceInfoProvider));
    this.provideProximityRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideProximityRepositoryFactory.create(
                builder.repositoryModule,
                provideProximityRoomDatabaseProvider,
                provideProximityCloudProvider));
    // This device info comes from AnalyticsModule, not CloudModule; the two DeviceInfo types are
    // distinct.
    this.provideDeviceInfoProvider2 =
        DoubleCheck.provider(
            AnalyticsModule_ProvideDeviceInfoFactory.create(builder.analyticsModule));
    // Built from the cloud module's SdkInfo and device info, then reused by telemetry below.
    this.provideAnalyticsCloudProvider =
        DoubleCheck.provider(
            CloudModule_ProvideAnalyticsCloudFactory.create(
                builder.cloudModule, provideSdkInfoProvider, provideDeviceInfoProvider));
    this.provideProximityAnalyticsReporterProvider =
        DoubleCheck.provider(
            AnalyticsModule_ProvideProximityAnalyticsReporterFactory.create(
                builder.analyticsModule,
                provideDeviceInfoProvider2,
                provideAnalyticsCloudProvider));
    // Combines the monitor, repository and analytics reporter, the results of the three chains
    // above.
    this.provideEstimoteProximityUseCaseProvider =
        DoubleCheck.provider(
            ProximityObserverModule_ProvideEstimoteProximityUseCaseFactory.create(
                builder.proximityObserverModule,
                provideEstimoteMonitorProvider,
                provideProximityRepositoryProvider,
                provideProximityAnalyticsReporterProvider));
    // The timer and the shared AnalyticsCloud feed the telemetry reporter.
    this.providesTimerProvider =
        DoubleCheck.provider(TelemetryModule_ProvidesTimerFactory.create(builder.telemetryModule));
    this.providesTelemetryReporterProvider =
        DoubleCheck.provider(
            TelemetryModule_ProvidesTelemetryReporterFactory.create(
                builder.telemetryModule, provideAnalyticsCloudProvider, providesTimerProvider));
    // The observer is the root of the graph; its first get() creates every binding in this
    // component, each once.
    this.provideEstimoteProximityObserverProvider =
        DoubleCheck.provider(
            ProximityObserverModule_ProvideEstimoteProximityObserverFactory.create(
                builder.proximityObserverModule,
                provideEstimoteProximityUseCaseProvider,
                provideBluetoothScannerProvider,
                providesTelemetryReporterProvider));
    // Receives the memoized observer provider, so the observer it supplies is the single instance
    // held by this component.
    this.proximityObserverBuilderMembersInjector =
        ProximityObserverBuilder_MembersInjector.create(
            provideEstimoteProximityObserverProvider);
  }

  @Override
  public void inject(ProximityObserverBuilder proximityObserverBuilder) {
    // The first injection triggers creation of the observer and its whole dependency chain; later
    // injections reuse those instances.
    proximityObserverBuilderMembersInjector.injectMembers(proximityObserverBuilder);
  }

  /**
   * Collects the six modules. Each setter rejects null at once and returns the builder for
   * chaining, and setting the same module twice keeps the last value.
   */
  public static final class Builder {
    private SecureMonitorModule secureMonitorModule;

    private CloudModule cloudModule;

    private RepositoryModule repositoryModule;

    private AnalyticsModule analyticsModule;

    private ProximityObserverModule proximityObserverModule;

    private TelemetryModule telemetryModule;

    private Builder() {}

    /**
     * Every module is required, and the first unset one stops the build with an
     * IllegalStateException naming its class. The checks run in this order: secure monitor, cloud,
     * repository, analytics, proximity observer, telemetry. For example, if only cloudModule was
     * forgotten, the message names CloudModule.
     */
    public ProximityObserverComponent build() {
      if (secureMonitorModule == null) {
        throw new IllegalStateException(SecureMonitorModule.class.getCanonicalName()
            + " must be set");
      }
      if (cloudModule == null) {
        throw new IllegalStateException(CloudModule.class.getCanonicalName() + " must be set");
      }
      if (repositoryModule == null) {
        throw new IllegalStateException(RepositoryModule.class.getCanonicalName()
            + " must be set");
      }
      if (analyticsModule == null) {
        throw new IllegalStateException(AnalyticsModule.class.getCanonicalName()
            + " must be set");
      }
      if (proximityObserverModule == null) {
        throw new IllegalStateException(ProximityObserverModule.class.getCanonicalName()
            + " must be set");
      }
      if (telemetryModule == null) {
        throw new IllegalStateException(TelemetryModule.class.getCanonicalName()
            + " must be set");
      }
      return new DaggerProximityObserverComponent(this);
    }

    /**
     * A null here throws a NullPointerException immediately rather than surfacing later in build.
     */
    public Builder analyticsModule(AnalyticsModule analyticsModule) {
      this.analyticsModule = Preconditions.checkNotNull(analyticsModule);
      return this;
    }

    public Builder cloudModule(CloudModule cloudModule) {
      this.cloudModule = Preconditions.checkNotNull(cloudModule);
      return this;
    }

    public Builder telemetryModule(TelemetryModule telemetryModule) {
      this.telemetryModule = Preconditions.checkNotNull(telemetryModule);
      return this;
    }

    public Builder secureMonitorModule(SecureMonitorModule secureMonitorModule) {
      this.secureMonitorModule = Preconditions.checkNotNull(secureMonitorModule);
      return this;
    }

    public Builder proximityObserverModule(ProximityObserverModule proximityObserverModule) {
      this.proximityObserverModule = Preconditions.checkNotNull(proximityObserverModule);
      return this;
    }

    public Builder repositoryModule(RepositoryModule repositoryModule) {
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }
  }
}
