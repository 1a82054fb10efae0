/*
 * Supplies rows for a menu list from a fixed string array. Each row gets a title from the array
 * and an icon chosen by its position. The row whose position equals the selected position held by
 * the shared DataManager singleton is highlighted. The selection is read while each row is bound,
 * so notifyDataSetChanged after changing it in DataManager redraws the highlight.
 */
package com.obtenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtenex.mgr.DataManager;
import com.obtenex.widget.LogUtils;
import com.alvatia.winmoney.R;

public class MenuAdapter extends BaseAdapter {
	private LayoutInflater myInflater;
	private Context ctx;
	private String[] list = null;
	/**
	 * The selection state is kept in this shared singleton, not in the adapter.
	 */
	protected DataManager da = DataManager.getInstance();

	public MenuAdapter(Context ctxt, String[] list) {
		this.ctx = ctxt;

		myInflater = LayoutInflater.from(ctxt);
		this.list = list;
	}

	public int getCount() {
		return list.length;
	}

	public String getItem(int position) {
		return list[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is not reused, so each row starts
		// with the layout's default background and icon.
		View v = myInflater.inflate(R.layout.menu_item, null);

		RelativeLayout rlItem = (RelativeLayout) v.findViewById(R.id.rlItem);
		TextView title = (TextView) v.findViewById(R.id.txtTitle);
		ImageView icon = (ImageView) v.findViewById(R.id.imgItem);
		title.setText(getItem(position));

		int selectedPosition = da.getSelectedPosition();
		// An out-of-range selection, such as -1, skips the background step for every row, so all
		// rows keep the layout's default background.
		if (selectedPosition >= 0 && selectedPosition < getCount()) {
			if (position == selectedPosition) {
				LogUtils.i("", "getView orange. position:" + position
						+ " selectedPosition:" + selectedPosition);
				rlItem.setBackgroundResource(R.drawable.bg_menu_item_highlight);
			} else {
				LogUtils.i("", "getView white. position:" + position
						+ " selectedPosition:" + selectedPosition);
				rlItem.setBackgroundResource(R.drawable.bg_menu_item);
			}
		}

		// Icons exist only for positions 0 to 7, and rows past 7 keep the default icon. The array
		// order must therefore match this icon order.
		switch (position) {
		case 0:
			icon.setImageResource(R.drawable.btn_menu_01_home);
			break;
		case 1:
			icon.setImageResource(R.drawable.btn_menu_02_news);
			break;
		case 2:
			icon.setImageResource(R.drawable.btn_menu_03_notification);
			break;
		case 3:
			icon.setImageResource(R.drawable.btn_menu_04_buy);
			break;
		case 4:
			icon.setImageResource(R.drawable.btn_menu_05_about);
			break;
		case 5:
			icon.setImageResource(R.drawable.btn_menu_06_tnc);
			break;
		case 6:
			icon.setImageResource(R.drawable.btn_menu_07_setting);
			break;
		case 7:
			icon.setImageResource(R.drawable.btn_menu_08_sharing);
			break;
		}

		return v;
	}

	class ViewTag {
		TextView title;
		ImageView icon;

		public ViewTag(TextView title, ImageView icon) {
			this.title = title;
			this.icon = icon;
		}
	}


}
