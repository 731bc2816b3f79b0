/*
 * Declares the accessor contract for React Native feature flags. It extends
 * ReactNativeFeatureFlagsProvider and redeclares each flag as a parameterless Boolean getter
 * marked @DoNotStrip. That annotation keeps the methods from being removed or renamed when the
 * code is shrunk, so they can still be found by name.
 */
package com.facebook.react.internal.featureflags

import com.facebook.proguard.annotations.DoNotStrip

public interface ReactNativeFeatureFlagsAccessor : ReactNativeFeatureFlagsProvider {
  /**
   * Redeclaring an override without a body in a Kotlin interface makes it abstract here, so every
   * implementation must supply each getter itself, even if the provider had a default.
   */
  @DoNotStrip override public fun commonTestFlag(): Boolean

  @DoNotStrip override public fun disableMountItemReorderingAndroid(): Boolean

  @DoNotStrip override public fun enableAccumulatedUpdatesInRawPropsAndroid(): Boolean

  @DoNotStrip override public fun enableBridgelessArchitecture(): Boolean

  @DoNotStrip override public fun enableCppPropsIteratorSetter(): Boolean

  @DoNotStrip override public fun enableEagerRootViewAttachment(): Boolean

  @DoNotStrip override public fun enableFabricLogs(): Boolean

  @DoNotStrip override public fun enableFabricRenderer(): Boolean

  @DoNotStrip override public fun enableIOSViewClipToPaddingBox(): Boolean

  @DoNotStrip override public fun enableImagePrefetchingAndroid(): Boolean

  @DoNotStrip override public fun enableJSRuntimeGCOnMemoryPressureOnIOS(): Boolean

  @DoNotStrip override public fun enableLayoutAnimationsOnAndroid(): Boolean

  @DoNotStrip override public fun enableLayoutAnimationsOnIOS(): Boolean

  @DoNotStrip override public fun enableLongTaskAPI(): Boolean

  @DoNotStrip override public fun enableNativeCSSParsing(): Boolean

  @DoNotStrip override public fun enableNewBackgroundAndBorderDrawables(): Boolean

  @DoNotStrip override public fun enablePreciseSchedulingForPremountItemsOnAndroid(): Boolean

  @DoNotStrip override public fun enablePropsUpdateReconciliationAndroid(): Boolean

  @DoNotStrip override public fun enableReportEventPaintTime(): Boolean

  @DoNotStrip override public fun enableSynchronousStateUpdates(): Boolean

  @DoNotStrip override public fun enableUIConsistency(): Boolean

  @DoNotStrip override public fun enableViewCulling(): Boolean

  @DoNotStrip override public fun enableViewRecycling(): Boolean

  @DoNotStrip override public fun enableViewRecyclingForText(): Boolean

  @DoNotStrip override public fun enableViewRecyclingForView(): Boolean

  @DoNotStrip override public fun excludeYogaFromRawProps(): Boolean

  /**
   * Some declarations are split across lines only for length; each still returns a plain Boolean
   * and carries the same annotation as the one-line members.
   */
  @DoNotStrip
  override public fun fixDifferentiatorEmittingUpdatesWithWrongParentTag(): Boolean

  @DoNotStrip
  override public fun fixMappingOfEventPrioritiesBetweenFabricAndReact(): Boolean

  @DoNotStrip
  override public fun fixMountingCoordinatorReportedPendingTransactionsOnAndroid(): Boolean

  @DoNotStrip override public fun fuseboxEnabledRelease(): Boolean

  @DoNotStrip override public fun fuseboxNetworkInspectionEnabled(): Boolean

  @DoNotStrip override public fun lazyAnimationCallbacks(): Boolean

  @DoNotStrip override public fun removeTurboModuleManagerDelegateMutex(): Boolean

  @DoNotStrip
  override public fun throwExceptionInsteadOfDeadlockOnTurboModuleSetupDuringSyncRenderIOS():
      Boolean

  @DoNotStrip override public fun traceTurboModulePromiseRejectionsOnAndroid(): Boolean

  @DoNotStrip override public fun updateRuntimeShadowNodeReferencesOnCommit(): Boolean

  @DoNotStrip override public fun useAlwaysAvailableJSErrorHandling(): Boolean

  @DoNotStrip override public fun useEditTextStockAndroidFocusBehavior(): Boolean

  @DoNotStrip override public fun useFabricInterop(): Boolean

  @DoNotStrip override public fun useNativeViewConfigsInBridgelessMode(): Boolean

  @DoNotStrip override public fun useOptimizedEventBatchingOnAndroid(): Boolean

  @DoNotStrip override public fun useRawPropsJsiValue(): Boolean

  @DoNotStrip override public fun useShadowNodeStateOnClone(): Boolean

  @DoNotStrip override public fun useTurboModuleInterop(): Boolean

  @DoNotStrip override public fun useTurboModules(): Boolean
}
