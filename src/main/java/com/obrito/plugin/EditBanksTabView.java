/*
 * Hosts two bank-editing pages in a ViewPager behind a TabLayout: the add-bank form at position 0
 * and the delete-bank view at position 1. Tab selections are forwarded as tracking calls to the
 * presenter set through setListener. Until setListener is called, selections are not tracked.
 * applyStrings supplies tab titles, margins and page strings from the config. The inner adapter
 * keeps the pages' view hierarchy state and the form's field values across page destruction and
 * across save and restore of the pager.
 */
package com.obrito.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obrito.plugin.utility.SypiLog;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class EditBanksTabView extends LinearLayout {

	public TabLayout tabLayout;
	public ViewPager pager;
	public DeleteBankView deleteBankView;
	public BankAccountFormView addBankView;
	/**
	 * Created at field initialization, so the adapter exists before init fills its page list.
	 */
	public EditBanksPagerAdapter pagerAdapter = new EditBanksPagerAdapter();

	public EditBanksPresenter listener;

	public EditBanksTabView(Context context) {
		this(context, null);
	}

	public EditBanksTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EditBanksTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSaveEnabled(true);
		init(context);
	}

	public final void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.sypi_payment_editbanks_tab, this, true);

		setSaveEnabled(true);

		tabLayout = findViewById(R.id.tabLayout);
		pager = findViewById(R.id.pagerAddBank);

		deleteBankView  = new DeleteBankView(context);

		addBankView = new BankAccountFormView(context);

		// The add order fixes page positions: 0 is the add form and 1 is delete. The tab switch
		// below and the title order in applyStrings both rely on this.
		pagerAdapter.views.add(addBankView);
		pagerAdapter.views.add(deleteBankView);

		// With only two pages, a limit of 1 keeps both pages instantiated whichever tab is shown.
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(pagerAdapter);
		// Creates one tab per adapter page. The adapter supplies no titles, so the text comes from
		// applyStrings.
		tabLayout.setupWithViewPager(pager);


		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if(null != listener) {
					switch (tab.getPosition()) {
						case 0: {
							listener.trackSelectAddBank();
							break;
						}
						case 1: {
							listener.trackSelectDelete();
							// Moving to the delete page hides any keyboard left open by the add
							// form's inputs.
							ViewAccessibility.hideKeyboard();
							break;
						}
						default:
						    break;
					}
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {}
		});
	}

	public DeleteBankView getDeleteBankView() {
		return deleteBankView;
	}

	public BankAccountFormView getPaymentAddBankView(){
		return addBankView;
	}

	public void setListener(EditBanksPresenter listener) {
		this.listener = listener;
		deleteBankView.setListener(listener);
		addBankView.setListener(listener);
	}

	public void showBank(BillingAccount billingAccount, int tabPosition){
		deleteBankView.updateBanks(billingAccount);
		try {
			// getTabAt returns null for a position outside the tabs, for example 2 when there are
			// two tabs. The resulting exception is caught and logged, and no tab is selected.
			tabLayout.getTabAt(tabPosition).select();
		} catch(Throwable t){
			SypiLog.logStackTrace(t);
		}
	}

	public void applyStrings(ConfigManager2 plm) {
		if (null != plm && null != plm.getStyles()) {
			plm.getStyles().applyTo(tabLayout);

			// Titles are read by tab index, so this list's order must match the page order and
			// cover every tab.
			ArrayList<String> tabs = new ArrayList<>();

			// add bank
			tabs.add(plm.getContent("payment", "editBanks", "addBank", "screenTitle").getText());

			//delete bank
			tabs.add(plm.getContent("payment", "editBanks", "deleteBank", "screenTitle").getText());

			for(int i = 0; i < tabLayout.getTabCount(); i++) {
				TabLayout.Tab tab = tabLayout.getTabAt(i);
				if(null != tab) {
					tab.setText(tabs.get(i));


					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.view.getLayoutParams();
					int margin = (int) getResources().getDimension(R.dimen.sypi_tab_margin);
					// The first tab gets a start margin and every later tab an end margin, spacing
					// the strip's outer edges.
					if(i == 0){
						lp.setMarginStart(margin);
					}else{
						lp.setMarginEnd(margin);
					}
					tab.view.setLayoutParams(lp);
				}
			}

			deleteBankView.bindTracking(plm);

			addBankView.bindStrings(plm);
		}
	}

	public void selectFirstTab(){
		TabLayout.Tab tab = tabLayout.getTabAt(0);
		if(null != tab) {
			tab.select();
		}

	}

	/**
	 * savedStates is shared by all pages and keyed by view IDs. Each page's state is written when
	 * it is destroyed or saved and read back when it is instantiated.
	 */
	public class EditBanksPagerAdapter extends PagerAdapter {

		public ArrayList<View> views = new ArrayList<>();
		public SparseArray<Parcelable> savedStates = new SparseArray<>();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View)object;
			// State is captured before removal so the page can be restored when it is instantiated
			// again.
			view.saveHierarchyState(savedStates);
			container.removeView(view);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			view.restoreHierarchyState(savedStates);
			if(view instanceof BankAccountFormView){
				// Field values kept by the form itself are reapplied on top of the restored
				// hierarchy state.
				addBankView.restoreValues();
			}
			container.addView(view, layoutParams);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (View)object == view;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			Bundle bundle = (Bundle)state;
			bundle.setClassLoader(loader);
			// Replaces the shared state array so that pages instantiated afterwards restore from
			// the saved bundle. The keys must match those written in saveState.
			savedStates = bundle.getSparseParcelableArray("tagViews");
			ArrayList<String> bankDetails = bundle.getStringArrayList("savedValues");
			addBankView.setValues(bankDetails);
		}

		@Override
		public Parcelable saveState() {
			int currentItem = pager.getChildCount();
			// Only children attached to the pager are saved here. Pages removed earlier already
			// saved their state in destroyItem.
			for(int i=0; i<currentItem; i++) {
				View child = pager.getChildAt(i);
				if(child.isSaveFromParentEnabled()) {
					child.saveHierarchyState(savedStates);
				}
			}
			// The form stores its current values before they are read, so the bundle holds what
			// was last typed.
			addBankView.saveValues();
			ArrayList<String> bankDetails = addBankView.getValues();
			Bundle bundle = new Bundle();
			bundle.putParcelable("instanceState", super.saveState());
			bundle.putSparseParcelableArray("tagViews", savedStates);
			bundle.putStringArrayList("savedValues", bankDetails);
			return bundle;
		}
	}
}
