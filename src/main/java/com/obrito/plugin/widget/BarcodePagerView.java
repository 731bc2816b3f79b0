/*
 * Shows up to two barcode pages in a ViewPager: a rewards page built from the partner id, then a
 * credit-card page built from the card barcode key. setBarcodes rebuilds the inner adapter's view
 * list and shows the swipe label, indicator and page subtitles only when there are two pages. It
 * then notifies the adapter and fires the page-change listener for page 0. init inflates the
 * layout, wires the pager, stores the title height in a static and records this view in a static
 * weak reference. The static updateLayoutParams uses that reference to size the pager container
 * from BarcodeImageView's maximum dimensions.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrito.plugin.Analytics;
import com.obrito.plugin.ConfigManager;
import com.obrito.plugin.R;
import com.obrito.plugin.UiThreadHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BarcodePagerView extends LinearLayout {

  public PagerContainer pagerContainer;
  public CircleIndicator pageIndicator;
  public TextView swipeLabel;

  public final BarcodePagerAdapter adapter = new BarcodePagerAdapter();

  public ViewPager viewPager;

  /**
   * These four strings are the state that onSaveInstanceState writes and onRestoreInstanceState
   * reads back; restoring them does not rebuild the pages.
   */
  public String cardBarcodeKey = null;
  public String partnerId = null;
  public String barcodeType = null;
  public String partnerIdBcType = null;
  /**
   * Static, so the value read by the most recently initialised view is shared by every instance;
   * updateLayoutParams adds it to the tallest barcode height.
   */
  public static int titleHeight = 0;

  /**
   * One flag per page index, and setBarcodes adds at most two pages per call; onPageSelected uses
   * the same index into pageLabels.
   */
  public boolean[] pageVisited = new boolean[]{false, false};
  public ArrayList<String> pageLabels = new ArrayList<>();
  public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override public void onPageScrolled(int i, float v, int i1) {

    }

    // Moves the indicator on every selection, but sends the analytics event only the first time
    // each page index is selected.
    @Override public void onPageSelected(int i) {
      pageIndicator.setCurrentPage(i);
      if (!pageVisited[i]){
        Analytics.trackEvent("Digital Card", "Pay View", pageLabels.get(i));
        pageVisited[i] = true;
      }
    }

    @Override public void onPageScrollStateChanged(int i) {

    }
  };

  public BarcodePagerView(Context context) {
    super(context);
    init();
  }

  public BarcodePagerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BarcodePagerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public void setBarcodes(String barcodeKey, String barcodeType, String partnerId, String partnerIdBcType) {
    cardBarcodeKey = barcodeKey;
    this.partnerId = partnerId;
    this.barcodeType = barcodeType;
    this.partnerIdBcType = partnerIdBcType;

    // Clearing first means each call builds the pages from scratch; the rewards page is added
    // first, so when present it is index 0.
    adapter.views.clear();

    final ConfigManager configManager = ConfigManager.getInstance();
    final LayoutInflater inflater = LayoutInflater.from(getContext());
    // A page is added only when both its value and its type are non-empty; for example, a partner
    // id with an empty type produces no rewards page.
    if (!TextUtils.isEmpty(this.partnerId) && !TextUtils.isEmpty(this.partnerIdBcType)) {
      String rcTitle = configManager.getString("card_rewards_barcode_label_text", "Rewards Card Barcode");
      addBarcodeView(inflater, this.partnerId, this.partnerIdBcType,
          rcTitle, R.id.sypi_rwCrdBc);
      pageLabels.add(rcTitle);
    }

    if (!TextUtils.isEmpty(this.cardBarcodeKey) && !TextUtils.isEmpty(this.barcodeType)) {
      String ccTitle = configManager.getString("card_cc_barcode_label_text", "Credit Card Barcode");
      addBarcodeView(inflater, this.cardBarcodeKey, this.barcodeType,
          ccTitle, R.id.sypi_crdcdBc);
      pageLabels.add(ccTitle);
    }

    // Subtitles are shown only with two pages; a single page hides its title.
    adapter.updateSubtitleVisibility();

    if (adapter.views.size() > 1) {
      swipeLabel.setVisibility(VISIBLE);
      pageIndicator.setVisibility(VISIBLE);
    } else {
      swipeLabel.setVisibility(GONE);
      pageIndicator.setVisibility(GONE);
    }

    // The adapter's override updates the indicator's dot count before the pager refreshes.
    adapter.notifyDataSetChanged();

    // Calling the listener directly moves the indicator to page 0 and sends the first view event
    // for that page without any swipe.
    if (!adapter.views.isEmpty()) {
      pageChangeListener.onPageSelected(0);
    }
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // Any state that is not a Bundle did not come from onSaveInstanceState here, so it goes
    // straight to the superclass.
    if(!(state instanceof Bundle)){
      super.onRestoreInstanceState(state);
      return;
    }

    Bundle bundle = (Bundle) state;
    cardBarcodeKey = bundle.getString("sypi.dcBarcodeKey");
    barcodeType = bundle.getString("sypi.dcBarcodeType");
    partnerId = bundle.getString("sypi.partnerIdKey");
    partnerIdBcType = bundle.getString("sypi.partnerIdbcTypeKey");

    // onSaveInstanceState nested the superclass state under this key, so it is unwrapped before
    // being passed up.
    Parcelable superState = bundle.getParcelable("saved_instance");
    super.onRestoreInstanceState(superState);
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    Parcelable superState = super.onSaveInstanceState();
    bundle.putParcelable("saved_instance", superState);

    bundle.putString("sypi.dcBarcodeKey", cardBarcodeKey);
    bundle.putString("sypi.dcBarcodeType", barcodeType);
    bundle.putString("sypi.partnerIdKey", partnerId);
    bundle.putString("sypi.partnerIdbcTypeKey", partnerIdBcType);

    return bundle;
  }

  /**
   * Static: it acts on whichever view init stored last and returns quietly if that view has been
   * collected. The height is the tallest barcode plus the title, for example 300 + 48 = 348 px,
   * and the width always matches the parent.
   */
  public static void updateLayoutParams() {
    UiThreadHelper.runOnUiThread(new Runnable() {
      @Override public void run() {
        BarcodePagerView view = instanceRef.get();
        if (view == null) {
          return;
        }

        ViewGroup.LayoutParams lps = view.pagerContainer.getLayoutParams();
        // Only index 1, the height, is used.
        int[] maxBcDim = BarcodeImageView.getMaxDimensions();

        if (lps == null) {
          lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxBcDim[1] + titleHeight);
        } else {
          lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
          lps.height = maxBcDim[1] + titleHeight;
        }

        view.pagerContainer.setLayoutParams(lps);
      }
    });
  }

  /**
   * Inflated without attaching to this view, because instantiateItem adds the page to the pager.
   * The image view's id is replaced with one id per page kind, so the two pages never share an id.
   */
  public void addBarcodeView(LayoutInflater inflater, String barcodeValue, String barcodeType,
                              String pageLabel, int barcodeId) {
    View barcodePage = inflater.inflate(R.layout.sypi_barcode_image_view, this, false);
    ((TextView)barcodePage.findViewById(R.id.barcodeSubtitle)).setText(pageLabel);
    BarcodeImageView barcodeView = barcodePage.findViewById(R.id.sypi_barcodeImageView);
    barcodeView.setId(barcodeId);
    adapter.views.add(barcodePage);
    barcodeView.setBarcodeValues(barcodeValue, barcodeType);
  }

  public class BarcodePagerAdapter extends PagerAdapter {

    /**
     * The page views themselves serve as the adapter's item objects.
     */
    public final ArrayList<View> views = new ArrayList<>();

    public void updateSubtitleVisibility() {
      boolean showSubtitle = views.size() > 1;
      for (View view : views) {
        View subTitle = view.findViewById(R.id.barcodeSubtitle);
        subTitle.setVisibility(showSubtitle ? VISIBLE : GONE);
      }
    }

    /**
     * Only detaches the view from the pager; it stays in the list and can be added again by
     * instantiateItem.
     */
    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override public int getCount() {
      return views.size();
    }

    /**
     * Views still in the list keep their index. Any other object is reported as removed.
     */
    @Override public int getItemPosition(Object object) {
      for (int i = 0; i < views.size(); i++) {
        if (views.get(i) == object) {
          return i;
        }
      }
      // After setBarcodes clears the list, the old pages fall through to here, so
      // notifyDataSetChanged makes the pager destroy them.
      return POSITION_NONE;
    }

    /**
     * Adds the stored view at full size and returns that same view as the item key, which
     * isViewFromObject compares by identity.
     */
    @Override public Object instantiateItem(ViewGroup container, int position) {
      View view = views.get(position);
      container.addView(view, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      return view;
    }

    @Override public boolean isViewFromObject(View view, Object o) {
      return o == view;
    }

    @Override public void notifyDataSetChanged() {
      pageIndicator.setCount(views.size());
      super.notifyDataSetChanged();
    }
  }

  /**
   * Fades pages linearly with distance from the centre: alpha is 1.0 at position 0, 0.65 at ±0.5,
   * and 0.3 at or beyond ±1.
   */
  public class FadePageTransformer implements ViewPager.PageTransformer {
    @Override public void transformPage(View page, float position) {
      if (position < 0) {
        position = position * -1;
      }

      float modAlpha = position > 1.0f ? 1.0f : position;
      float alpha = -0.7f * (modAlpha) + 1.0f;

      page.setAlpha(alpha);
    }
  }

  /**
   * Runs from both constructor paths. setBarcodes, the adapter and the listener use
   * pagerContainer, pageIndicator and swipeLabel without null checks, so these lookups must
   * succeed here.
   */
  public final void init() {
    setOrientation(VERTICAL);

    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.sypi_view_barcode_pager, this, true);
    pagerContainer = (PagerContainer)contentView.findViewById(R.id.pagerContainer);
    pageIndicator = (CircleIndicator)contentView.findViewById(R.id.pageIndicator);
    swipeLabel = (TextView)contentView.findViewById(R.id.swipeLabel);

    viewPager = pagerContainer.getViewPager();
    viewPager.setAdapter(adapter);
    viewPager.setPageTransformer(false, new FadePageTransformer());
    // A limit of 3 exceeds the most pages there can be, so every page stays instantiated.
    viewPager.setOffscreenPageLimit(3);
    viewPager.addOnPageChangeListener(pageChangeListener);
    viewPager.setPageMargin(0);

    // Overwrites the shared static height on every init.
    titleHeight = getResources().getDimensionPixelSize(R.dimen.sypi_bcTitleHeight);

    // Points the shared reference at the newest view, replacing any earlier one.
    instanceRef = new WeakReference<>(this);
  }

  /**
   * Sets the swipe text from configuration, falling back to the built-in English string.
   */
  public void updateSwipeLabel() {

    ConfigManager configManager = ConfigManager.getInstance();
    String swipeInstructionsLabel = configManager.getString(
      "card_swipe_instructions_label_text",
      "Swipe right to left to view your other cards "
    );
    swipeLabel.setText(swipeInstructionsLabel);

  }

  /**
   * Weak, so holding the last view here does not keep it alive; it starts empty, so
   * updateLayoutParams does nothing before any init.
   */
  public static WeakReference<BarcodePagerView> instanceRef = new WeakReference<>(null);
}
