/*
 * Builds a BarcodePickView whose internal wiring depends on the subtype of the highlight style in
 * the view settings. Dot and Rectangular styles go to BasicHighlightViewFactory. The two icon
 * styles and the custom-view style each build their own object graph: an overlay, a wrapped
 * capture view, an elements cache, a world-facing camera manager, a combined drawer, shutter and
 * exit buttons, and a guidance handler. All of these go into the BarcodePickView constructor.
 * Within a branch, the overlay, view wrapper, elements cache and drawer factory are single
 * instances shared by several consumers, so each must exist before the pieces that receive it.
 */
package com.belritra.datacapture.barcode

import android.view.ViewGroup
import com.belritra.datacapture.barcode.internal.module.pick.ui.BarcodePickBasicOverlay
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.BarcodePickDrawer
import com.belritra.datacapture.barcode.internal.sdk.pick.ui.BarcodePickViewSettingsDefaults
import com.belritra.datacapture.barcode.pick.capture.BarcodePick
import com.belritra.datacapture.barcode.pick.ui.BarcodePickView
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewSettings
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.common.geometry.Size2
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp
import com.belritra.datacapture.core.source.CameraPosition
import com.belritra.datacapture.core.source.CameraSettings

/**
 * Stateless holder for the one factory method; every call builds a fresh set of collaborators, so
 * nothing is shared between two created views.
 */
object BarcodePickViewFactory {

    @JvmStatic
    fun createView(
        parentView: ViewGroup,
        dataCaptureContext: DataCaptureContext,
        mode: BarcodePick,
        viewSettings: BarcodePickViewSettings,
        cameraSettings: CameraSettings
    ): BarcodePickView = when (val highlightStyle = viewSettings.highlightStyle) {
        is BarcodePickViewHighlightStyle.Dot -> BasicHighlightViewFactory.createView(
            parentView,
            dataCaptureContext,
            mode,
            viewSettings,
            cameraSettings,
            highlightStyle
        )
        is BarcodePickViewHighlightStyle.Rectangular -> BasicHighlightViewFactory.createView(
            parentView,
            dataCaptureContext,
            mode,
            viewSettings,
            cameraSettings,
            highlightStyle
        )
        is BarcodePickViewHighlightStyle.DotWithIcons -> {
            // Every child view in this branch is built from the parent's context, so the pick view
            // and its parts share that context's lifecycle and resources.
            val context = parentView.context
            // One overlay instance is handed to the icon drawer, the filter drawer, the legacy
            // drawer item and the final view, so they all draw into the same layer.
            val overlay = BarcodePickBasicOverlay(context, mode, viewSettings)

            // The wrapped capture view is the single source for every view provider created below
            // (icon drawer, filter drawer, viewfinder). Replacing it in one place would leave the
            // providers pointing at different views.
            val dataCaptureViewWrapper = DataCaptureViewWrapperFactory.create(
                context,
                DataCaptureViewFactory.create(context),
                viewSettings
            )
            highlightStyle.asyncStyleProvider
            val styleResponseCacheEnabled = highlightStyle.styleResponseCacheEnabled
            // The cache combines a provider of style elements and an icon provider built from the
            // style's icon holder, and honours the style's response-cache flag. The same cache is
            // later read by the icon drawer, the legacy drawer item, the viewfinder and the view
            // itself.
            val elementsCache = ElementsCacheFactory.create(
                null,
                StyleElementsProviderFactory.create(highlightStyle),
                IconsProviderFactory.create(
                    highlightStyle._iconsHolder,
                    IconStyleProviderFactory.create(highlightStyle)
                ),
                styleResponseCacheEnabled
            )
            // The mapper is only used once below, to turn the concrete highlight style into the
            // provider the legacy drawer item needs.
            val highlightStyleMapper = HighlightStyleMapperFactory.create()
            // The camera position is fixed to world-facing here; only the supplied CameraSettings
            // vary between calls.
            val cameraManager = CameraManagerFactory.create(CameraPosition.WORLD_FACING, cameraSettings)
            // A single drawer factory is passed to every drawer and drawer item in this branch so
            // they are created consistently.
            val drawerFactory = BarcodePickDrawer.factory

            // The first Size2 is the tap area: each minimum highlight dimension times the default
            // factor. For example, a factor of 2 with a 40 px minimum width gives an 80 px tap
            // width. Icon sizes and padding are converted from dp to px here, so the drawer works
            // only in pixels. The second Size2 is the unscaled minimum highlight size.
            val dotDrawer = IconHighlightDrawerFactory.create(
                drawerFactory,
                overlay,
                DotWithIconsModeProvider(mode),
                highlightStyle,
                DotWithIconsViewProvider(dataCaptureViewWrapper),
                IconHighlightDrawerSettings(
                    viewSettings.drawDebugInfo,
                    Size2(
                        BarcodePickViewSettingsDefaults.highlightSizeToTapAreaFactor *
                            viewSettings.minimumHighlightWidthPx,
                        BarcodePickViewSettingsDefaults.highlightSizeToTapAreaFactor *
                            viewSettings.minimumHighlightHeightPx
                    ),
                    viewSettings.maxIconSize().pxFromDp(),
                    viewSettings.minIconSize().pxFromDp(),
                    BarcodePickViewSettingsDefaults.iconPadding.pxFromDp(),
                    Size2(viewSettings.minimumHighlightWidthPx, viewSettings.minimumHighlightHeightPx),
                    0
                ),
                elementsCache
            )

            // The filter drawer gets only the minimum highlight size and the filter highlight
            // settings from the view settings; it does not use the elements cache.
            val spotDrawer = FilterHighlightDrawerFactory.create(
                drawerFactory,
                overlay,
                DotWithIconsFilterViewProvider(dataCaptureViewWrapper),
                FilterHighlightDrawerSettings(
                    Size2(viewSettings.minimumHighlightWidthPx, viewSettings.minimumHighlightHeightPx),
                    viewSettings.filterHighlightSettings
                )
            )

            // Mapping is done once per view, after the style is known, and the result is reused by
            // the legacy drawer item.
            val highlightStyleProvider = highlightStyleMapper.map(highlightStyle)

            // The combined drawer holds the icon drawer, the filter drawer and a legacy item. The
            // legacy item bundles the mapped style provider, the shared cache and a dot-icons
            // viewfinder that reads icons from the same cache and wrapper.
            val drawer = MultiBarcodePickDrawerItem.create(
                drawerFactory,
                dotDrawer,
                spotDrawer,
                LegacyBarcodePickDrawerItem.create(
                    drawerFactory,
                    overlay,
                    highlightStyleProvider,
                    elementsCache,
                    highlightStyle,
                    DotIconsViewfinderFactory.create(
                        context,
                        DotWithIconsIconViewProvider(dataCaptureViewWrapper),
                        elementsCache,
                        highlightStyle
                    )
                )
            )

            // Both button settings are derived from the same defaults instance; only the shutter
            // settings also depend on the view settings.
            val buttonDefaults = ButtonStyleDefaults.instance
            val shutterButtonWrapper = ShutterButtonWrapperFactory.create(
                ShutterButtonViewFactory.create(parentView.context),
                ShutterButtonSettingsFactory.create(buttonDefaults, viewSettings)
            )
            val exitButtonWrapper = ExitButtonWrapperFactory.create(
                ExitButtonViewFactory.create(parentView.context),
                ExitButtonSettingsFactory.create(buttonDefaults)
            )
            // Guidance texts come from the view settings, so text changes belong there rather than
            // in the handler or its view.
            val guidanceViewHandler = GuidanceHandlerFactory.create(
                parentView.context,
                GuidanceTextsFactory.create(context, viewSettings),
                GuidanceViewFactory.create(parentView.context)
            )

            // Everything built above is passed in here, including the elements cache and overlay
            // that the drawers already hold. The view therefore shares those instances rather than
            // receiving copies made here.
            BarcodePickView(
                context,
                parentView,
                dataCaptureContext,
                mode,
                viewSettings,
                cameraManager,
                elementsCache,
                drawer,
                dataCaptureViewWrapper,
                shutterButtonWrapper,
                exitButtonWrapper,
                guidanceViewHandler,
                overlay
            )
        }
        is BarcodePickViewHighlightStyle.RectangularWithIcons -> {
            // This branch repeats the DotWithIcons wiring. It differs only in the mode provider,
            // the view providers and the viewfinder placed in the legacy drawer item.
            val context = parentView.context
            val overlay = BarcodePickBasicOverlay(context, mode, viewSettings)

            val dataCaptureViewWrapper = DataCaptureViewWrapperFactory.create(
                context,
                DataCaptureViewFactory.create(context),
                viewSettings
            )
            highlightStyle.asyncStyleProvider
            val styleResponseCacheEnabled = highlightStyle.styleResponseCacheEnabled
            // Built exactly as in the DotWithIcons branch: style elements, icons from the style's
            // holder, and the style's response-cache flag.
            val elementsCache = ElementsCacheFactory.create(
                null,
                StyleElementsProviderFactory.create(highlightStyle),
                IconsProviderFactory.create(
                    highlightStyle._iconsHolder,
                    IconStyleProviderFactory.create(highlightStyle)
                ),
                styleResponseCacheEnabled
            )
            val highlightStyleMapper = HighlightStyleMapperFactory.create()
            val cameraManager = CameraManagerFactory.create(CameraPosition.WORLD_FACING, cameraSettings)
            val drawerFactory = BarcodePickDrawer.factory

            // Drawer settings match the DotWithIcons branch: the tap area is the scaled minimum
            // highlight size, and icon sizes and padding are converted from dp to px. Only the
            // rectangular mode and view providers differ.
            val rectDrawer = IconHighlightDrawerFactory.create(
                drawerFactory,
                overlay,
                RectangularWithIconsModeProvider(mode),
                highlightStyle,
                RectangularWithIconsViewProvider(dataCaptureViewWrapper),
                IconHighlightDrawerSettings(
                    viewSettings.drawDebugInfo,
                    Size2(
                        BarcodePickViewSettingsDefaults.highlightSizeToTapAreaFactor *
                            viewSettings.minimumHighlightWidthPx,
                        BarcodePickViewSettingsDefaults.highlightSizeToTapAreaFactor *
                            viewSettings.minimumHighlightHeightPx
                    ),
                    viewSettings.maxIconSize().pxFromDp(),
                    viewSettings.minIconSize().pxFromDp(),
                    BarcodePickViewSettingsDefaults.iconPadding.pxFromDp(),
                    Size2(viewSettings.minimumHighlightWidthPx, viewSettings.minimumHighlightHeightPx),
                    0
                ),
                elementsCache
            )

            val spotDrawer = FilterHighlightDrawerFactory.create(
                drawerFactory,
                overlay,
                RectangularWithIconsFilterViewProvider(dataCaptureViewWrapper),
                FilterHighlightDrawerSettings(
                    Size2(viewSettings.minimumHighlightWidthPx, viewSettings.minimumHighlightHeightPx),
                    viewSettings.filterHighlightSettings
                )
            )

            val highlightStyleProvider = highlightStyleMapper.map(highlightStyle)

            // Unlike the dot branch, the rectangular viewfinder is sized from the minimum
            // highlight dimensions and reads through the wrapper only; it is not given the
            // elements cache.
            val drawer = MultiBarcodePickDrawerItem.create(
                drawerFactory,
                rectDrawer,
                spotDrawer,
                LegacyBarcodePickDrawerItem.create(
                    drawerFactory,
                    overlay,
                    highlightStyleProvider,
                    elementsCache,
                    highlightStyle,
                    RectangularIconsViewfinderFactory.create(
                        Size2(viewSettings.minimumHighlightWidthPx, viewSettings.minimumHighlightHeightPx),
                        RectangularWithIconsIconViewProvider(dataCaptureViewWrapper)
                    )
                )
            )

            val buttonDefaults = ButtonStyleDefaults.instance
            val shutterButtonWrapper = ShutterButtonWrapperFactory.create(
                ShutterButtonViewFactory.create(parentView.context),
                ShutterButtonSettingsFactory.create(buttonDefaults, viewSettings)
            )
            val exitButtonWrapper = ExitButtonWrapperFactory.create(
                ExitButtonViewFactory.create(parentView.context),
                ExitButtonSettingsFactory.create(buttonDefaults)
            )
            val guidanceViewHandler = GuidanceHandlerFactory.create(
                parentView.context,
                GuidanceTextsFactory.create(context, viewSettings),
                GuidanceViewFactory.create(parentView.context)
            )

            BarcodePickView(
                context,
                parentView,
                dataCaptureContext,
                mode,
                viewSettings,
                cameraManager,
                elementsCache,
                drawer,
                dataCaptureViewWrapper,
                shutterButtonWrapper,
                exitButtonWrapper,
                guidanceViewHandler,
                overlay
            )
        }
        is BarcodePickViewHighlightStyle.CustomView -> {
            // The custom-view branch keeps the same shared overlay, wrapper, camera manager and
            // drawer factory, but swaps icon drawing for custom views.
            val context = parentView.context
            val overlay = BarcodePickBasicOverlay(context, mode, viewSettings)

            val dataCaptureViewWrapper = DataCaptureViewWrapperFactory.create(
                context,
                DataCaptureViewFactory.create(context),
                viewSettings
            )
            highlightStyle.asyncCustomViewProvider
            // Here the cache is created from the null argument alone, with no style-element or
            // icon providers, because highlights come from custom views rather than icons.
            val elementsCache = ElementsCacheFactory.create(null)

            val highlightStyleMapper = HighlightStyleMapperFactory.create()
            val cameraManager = CameraManagerFactory.create(CameraPosition.WORLD_FACING, cameraSettings)
            val drawerFactory = BarcodePickDrawer.factory

            // This local value is used for the drawer, while the sizer and the viewfinder choice
            // below read the same property directly from the style.
            val fitViewsToBarcode = highlightStyle.fitViewsToBarcode
            val customViewDrawerSettings = CustomViewDrawerSettings(viewSettings)
            // The sizer uses the minimum highlight size, the fit-to-barcode flag and the wrapper
            // to decide how big each custom view is drawn.
            val customViewSizer = CustomViewSizerFactory.create(
                Size2(viewSettings.minimumHighlightWidthPx, viewSettings.minimumHighlightHeightPx),
                highlightStyle.fitViewsToBarcode,
                CustomViewSizeViewProvider(dataCaptureViewWrapper),
                viewSettings
            )
            // The custom-view drawer takes the fit flag, settings derived from the view settings,
            // the sizer and the shared cache, so all custom views pass through one drawer.
            val customViewDrawer = CustomViewDrawerFactory.create(
                drawerFactory,
                overlay,
                fitViewsToBarcode,
                CustomViewModeProvider(mode),
                highlightStyle,
                customViewDrawerSettings,
                customViewSizer,
                elementsCache
            )

            val spotDrawer = FilterHighlightDrawerFactory.create(
                drawerFactory,
                overlay,
                CustomViewFilterViewProvider(dataCaptureViewWrapper),
                FilterHighlightDrawerSettings(
                    Size2(viewSettings.minimumHighlightWidthPx, viewSettings.minimumHighlightHeightPx),
                    viewSettings.filterHighlightSettings
                )
            )

            val highlightStyleProvider = highlightStyleMapper.map(highlightStyle)

            // The viewfinder depends on the fit flag. When true, a fitted-views viewfinder is
            // sized by the minimum highlight dimensions. When false, a cached-views viewfinder is
            // backed by the shared elements cache.
            val viewfinderHolder = when (highlightStyle.fitViewsToBarcode) {
                true -> FittedViewsViewfinderFactory.create(
                    Size2(viewSettings.minimumHighlightWidthPx, viewSettings.minimumHighlightHeightPx),
                    CustomViewFittedViewProvider(dataCaptureViewWrapper)
                )
                false -> CachedViewsViewfinderFactory.create(
                    CustomViewCachedViewProvider(dataCaptureViewWrapper),
                    elementsCache
                )
            }

            // As in the other branches, the combined drawer pairs the main drawer with the filter
            // drawer and a legacy item. Here the legacy item holds the viewfinder chosen just
            // above.
            val drawer = MultiBarcodePickDrawerItem.create(
                drawerFactory,
                customViewDrawer,
                spotDrawer,
                LegacyBarcodePickDrawerItem.create(
                    drawerFactory,
                    overlay,
                    highlightStyleProvider,
                    elementsCache,
                    highlightStyle,
                    viewfinderHolder
                )
            )

            val buttonDefaults = ButtonStyleDefaults.instance
            val shutterButtonWrapper = ShutterButtonWrapperFactory.create(
                ShutterButtonViewFactory.create(parentView.context),
                ShutterButtonSettingsFactory.create(buttonDefaults, viewSettings)
            )
            val exitButtonWrapper = ExitButtonWrapperFactory.create(
                ExitButtonViewFactory.create(parentView.context),
                ExitButtonSettingsFactory.create(buttonDefaults)
            )
            val guidanceViewHandler = GuidanceHandlerFactory.create(
                parentView.context,
                GuidanceTextsFactory.create(context, viewSettings),
                GuidanceViewFactory.create(parentView.context)
            )

            // The same constructor is used in every hand-built branch. Only the drawer and the
            // cache contents differ, so changes to BarcodePickView's parameters must be made in
            // all three places.
            BarcodePickView(
                context,
                parentView,
                dataCaptureContext,
                mode,
                viewSettings,
                cameraManager,
                elementsCache,
                drawer,
                dataCaptureViewWrapper,
                shutterButtonWrapper,
                exitButtonWrapper,
                guidanceViewHandler,
                overlay
            )
        }
    }
}
