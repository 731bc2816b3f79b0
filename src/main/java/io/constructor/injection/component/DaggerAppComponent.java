/*
 * Wires the SDK object graph from a single AppModule: initialize() chains provider factories so
 * that the context feeds SharedPreferences, the preferences feed the PreferencesHelper, and the
 * helper together with the config memory holder feeds the request interceptor, then the OkHttp
 * client, Retrofit, the ConstructorApi and finally DataManager. Providers wrapped in DoubleCheck
 * build one instance lazily and keep it for the life of this component, while the context,
 * preferences and PreferencesHelper providers build fresh objects on each request. The component
 * is obtained only through builder(), which requires an AppModule before build().
 */
package io.constructor.injection.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.moshi.Moshi;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.constructor.data.DataManager;
import io.constructor.data.DataManager_Factory;
import io.constructor.data.interceptor.RequestInterceptor;
import io.constructor.data.local.PreferencesHelper;
import io.constructor.data.memory.ConfigMemoryHolder;
import io.constructor.data.remote.ConstructorApi;
import io.constructor.injection.module.ApiModule;
import io.constructor.injection.module.ApiModule_ProvideConstructorApi$library_releaseFactory;
import io.constructor.injection.module.AppModule;
import io.constructor.injection.module.AppModule_ProvideConfigMemoryHolder$library_releaseFactory;
import io.constructor.injection.module.AppModule_ProvideConfigPreferences$library_releaseFactory;
import io.constructor.injection.module.AppModule_ProvideContext$library_releaseFactory;
import io.constructor.injection.module.AppModule_ProvidePreferenceHelper$library_releaseFactory;
import io.constructor.injection.module.NetworkModule;
import io.constructor.injection.module.NetworkModule_ProvideHttpLoggingInterceptor$library_releaseFactory;
import io.constructor.injection.module.NetworkModule_ProvideMoshi$library_releaseFactory;
import io.constructor.injection.module.NetworkModule_ProvideOkHttpClient$library_releaseFactory;
import io.constructor.injection.module.NetworkModule_ProvideRequestInterceptor$library_releaseFactory;
import io.constructor.injection.module.NetworkModule_ProvideRetrofit$library_releaseFactory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Kept so that context() and preferenceHelper() can call the module directly instead of going
   * through the provider fields.
   */
  private final AppModule appModule;

  private Provider<HttpLoggingInterceptor> provideHttpLoggingInterceptor$library_releaseProvider;

  private Provider<PreferencesHelper> providePreferenceHelper$library_releaseProvider;

  private Provider<Context> provideContext$library_releaseProvider;

  private Provider<SharedPreferences> provideConfigPreferences$library_releaseProvider;

  private Provider<ConfigMemoryHolder> provideConfigMemoryHolder$library_releaseProvider;

  private Provider<RequestInterceptor> provideRequestInterceptor$library_releaseProvider;

  private Provider<OkHttpClient> provideOkHttpClient$library_releaseProvider;

  private Provider<Moshi> provideMoshi$library_releaseProvider;

  private Provider<Retrofit> provideRetrofit$library_releaseProvider;

  private Provider<ConstructorApi> provideConstructorApi$library_releaseProvider;

  private Provider<DataManager> dataManagerProvider;

  private DaggerAppComponent(AppModule appModuleParam) {
    this.appModule = appModuleParam;
    // Every provider field is assigned here, once, before any accessor can run, so accessors never
    // see an unset field.
    initialize(appModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Resolves SharedPreferences straight from the module on each call, passing a freshly obtained
   * context, without touching any provider field.
   */
  private SharedPreferences constructorSdkSharedPreferences() {
    return AppModule_ProvideConfigPreferences$library_releaseFactory.provideConfigPreferences$library_release(appModule, AppModule_ProvideContext$library_releaseFactory.provideContext$library_release(appModule));
  }

  /**
   * Order matters: each create() captures providers assigned on earlier lines, so moving a line
   * above one of its inputs would hand a null provider to that factory.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam) {
    this.provideHttpLoggingInterceptor$library_releaseProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideHttpLoggingInterceptor$library_releaseFactory.create());
    this.provideContext$library_releaseProvider = AppModule_ProvideContext$library_releaseFactory.create(appModuleParam);
    this.provideConfigPreferences$library_releaseProvider = AppModule_ProvideConfigPreferences$library_releaseFactory.create(appModuleParam, provideContext$library_releaseProvider);
    this.providePreferenceHelper$library_releaseProvider = AppModule_ProvidePreferenceHelper$library_releaseFactory.create(appModuleParam, provideConfigPreferences$library_releaseProvider);
    // DoubleCheck memoizes: the first get() builds the ConfigMemoryHolder and later calls return
    // that same object, so the request interceptor and configMemoryHolder() share one holder.
    this.provideConfigMemoryHolder$library_releaseProvider = DoubleCheck.provider((Provider) AppModule_ProvideConfigMemoryHolder$library_releaseFactory.create(appModuleParam));
    // The PreferencesHelper provider passed here is not wrapped in DoubleCheck, so each get() on
    // it yields a new helper.
    this.provideRequestInterceptor$library_releaseProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideRequestInterceptor$library_releaseFactory.create(providePreferenceHelper$library_releaseProvider, provideConfigMemoryHolder$library_releaseProvider));
    this.provideOkHttpClient$library_releaseProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideOkHttpClient$library_releaseFactory.create(provideHttpLoggingInterceptor$library_releaseProvider, provideRequestInterceptor$library_releaseProvider));
    this.provideMoshi$library_releaseProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideMoshi$library_releaseFactory.create());
    // Retrofit is built from the single OkHttpClient and Moshi, plus the non-cached
    // PreferencesHelper provider.
    this.provideRetrofit$library_releaseProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideRetrofit$library_releaseFactory.create(provideOkHttpClient$library_releaseProvider, provideMoshi$library_releaseProvider, providePreferenceHelper$library_releaseProvider));
    this.provideConstructorApi$library_releaseProvider = DoubleCheck.provider((Provider) ApiModule_ProvideConstructorApi$library_releaseFactory.create(provideRetrofit$library_releaseProvider));
    // The same memoized Moshi provider feeds both Retrofit and DataManager, so both use one Moshi
    // instance.
    this.dataManagerProvider = DoubleCheck.provider((Provider) DataManager_Factory.create(provideConstructorApi$library_releaseProvider, provideMoshi$library_releaseProvider));
  }

  @Override
  public Context context() {
    // Goes to the module on every call rather than through the provider field; the static helper
    // rejects a null context with NullPointerException.
    return AppModule_ProvideContext$library_releaseFactory.provideContext$library_release(appModule);
  }

  @Override
  public DataManager dataManager() {
    return dataManagerProvider.get();
  }

  @Override
  public PreferencesHelper preferenceHelper() {
    // Builds a new PreferencesHelper on every call through constructorSdkSharedPreferences(),
    // unlike dataManager() and constructorApi(), which return cached instances.
    return AppModule_ProvidePreferenceHelper$library_releaseFactory.providePreferenceHelper$library_release(appModule, constructorSdkSharedPreferences());
  }

  @Override
  public ConfigMemoryHolder configMemoryHolder() {
    // Returns the same memoized holder the request interceptor was built with.
    return provideConfigMemoryHolder$library_releaseProvider.get();
  }

  @Override
  public ConstructorApi constructorApi() {
    return provideConstructorApi$library_releaseProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // Null is rejected here, so build() can rely on a non-null module.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Only checks the argument for null and stores nothing; the factories reach ApiModule through
     * ApiModule.INSTANCE.
     */
    @Deprecated
    public Builder apiModule(ApiModule apiModule) {
      Preconditions.checkNotNull(apiModule);
      return this;
    }

    /**
     * Like apiModule(), this null-checks the NetworkModule and keeps nothing; the factories call
     * NetworkModule.INSTANCE.
     */
    @Deprecated
    public Builder networkModule(NetworkModule networkModule) {
      Preconditions.checkNotNull(networkModule);
      return this;
    }

    public AppComponent build() {
      // Throws IllegalStateException if appModule() was never called, so no component can exist
      // without its module.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(appModule);
    }
  }
}
