/*
 * A vertical bottom-sheet menu with a title and a list of tappable rows. initView inflates the
 * layout, finds the title and wires a RecyclerView to the inner MenuAdapter, which owns the item
 * list. addItems appends to that list, and each bound row shows its item's title and icon and
 * reports clicks to the current selection listener. applyTheme stores the on-surface colour in
 * titleColor, which setTitleText and every row bind apply. Anything bound before applyTheme keeps
 * its default text colour until it is bound again.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BottomMenu extends LinearLayout {

	/**
	 * Null until applyTheme runs; while it is null, applyTitleColor leaves text colours untouched.
	 */
	@ColorInt public Integer titleColor;

	public TextView titleView;

	public OnItemSelectedListener selectionListener;

	public MenuAdapter menuAdapter;

	public BottomMenu(Context context) {
		this(context, null);
	}

	public BottomMenu(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BottomMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public final void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.sypi_bottom_menu, this, true);

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		setId(R.id.sypi_bottomMenu);

		titleView = findViewById(R.id.sypi_bottom_menu_title);

		menuAdapter = new MenuAdapter();
		RecyclerView list = findViewById(R.id.sypi_bottom_menu_list);
		list.setLayoutManager(new LinearLayoutManager(getContext()));
		list.setAdapter(menuAdapter);
	}

	public void applyTheme(ConfigManager2 contents) {
		FormStyle styles = contents.getStyles();

		titleColor = styles.getOnSurfaceColor();

		setBackground(getContext().getResources().getDrawable(R.drawable.sypi_bottom_sheet_background));
		setBackgroundTintList(ColorStateList.valueOf(styles.getSurfaceColor()));
	}

	public void setTitleText(String text) {
		titleView.setText(text);
		applyTitleColor(titleView);

		// TextUtils.isEmpty is true for both null and "", so either one hides the title row
		// completely instead of leaving a blank line.
		if (TextUtils.isEmpty(text)) {
			titleView.setVisibility(GONE);
		} else {
			titleView.setVisibility(VISIBLE);
		}
	}

	public void addItems(@Nullable List<BottomMenuItem> items) {
		// Null is ignored. Items are appended, never replacing earlier ones, so passing the same
		// list twice shows every entry twice.
		if (items == null) return;

		menuAdapter.items.addAll(items);
		// Rebinds every row, which also applies a titleColor set since the last bind.
		menuAdapter.notifyDataSetChanged();
	}

	public void setSelectionListener(OnItemSelectedListener listener) {
		// Rows read the listener only when they are bound. A listener set after binding reaches
		// existing rows only once they are rebound, for example after the next addItems.
		selectionListener = listener;
	}

	public final void applyTitleColor(TextView textView) {
		if (titleColor != null) {
			textView.setTextColor(titleColor);
		}
	}

	public interface OnItemSelectedListener {
		void onItemSelected(BottomMenuItem item);
	}

	public static class BottomMenuItem implements Serializable {

		/**
		 * No constructor sets this, so it stays 0 unless assigned, and 0 given to
		 * setCompoundDrawablesWithIntrinsicBounds means no icon is drawn.
		 */
		public int iconRes;
		public int id;
		public String title;

		public BottomMenuItem(int id, String title) {
			this.id = id;
			this.title = title;
		}

		public int getIconRes() {
			return iconRes;
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}
	}

	/**
	 * Non-static so that bind can call the enclosing menu's applyTitleColor.
	 */
	public class MenuItemViewHolder extends RecyclerView.ViewHolder {

		public View itemView;
		public TextView nameView;

		public MenuItemViewHolder(View itemView) {
			super(itemView);

			this.itemView = itemView;
			nameView = itemView.findViewById(R.id.sypi_menu_item_name);
		}

		public void bind(BottomMenuItem item, OnItemSelectedListener listener){
			itemView.setId(item.getId());
			nameView.setText(item.getTitle());
			applyTitleColor(nameView);
			nameView.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0 ,0);

			// Item and listener are captured for each bind, so a recycled row always reports the
			// item it was most recently bound to.
			itemView.setOnClickListener(v -> {
				listener.onItemSelected(item);
			});
		}

	}

	public class MenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

		/**
		 * Within this class, entries are only ever added, through addItems.
		 */
		public final List<BottomMenuItem> items = new ArrayList<>();

		@NonNull
		@Override
		public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(BottomMenu.this.getContext());
			return new MenuItemViewHolder(inflater.inflate(R.layout.sypi_bottom_menu_item, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position) {
			holder.bind(items.get(position), BottomMenu.this.selectionListener);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}
}
