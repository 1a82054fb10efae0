/*
 * Binds post items to list rows using a view holder, so a recycled row reuses its cached child
 * views. Each item picks one of two row layouts depending on whether it has a photo. A photo row
 * builds its image URL from the photo path in the section's post data, read from the DataManager
 * singleton under page key "1", and passes it to Universal Image Loader. A text row shows the
 * title and created date. Errors while binding are logged and swallowed.
 */
package com.obtenex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtenex.data.PostData;
import com.obtenex.data.PostItemInfo;
import com.obtenex.mgr.DataManager;
import com.obtenex.widget.LogUtils;
import com.alvatia.winmoney.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

// create an adapter to add data into listview items

public class PostListAdapter extends BaseAdapter {
	/**
	 * The list is held by reference, and getCount and getItem read it on every call.
	 */
	List<PostItemInfo> list = null;
	private LayoutInflater myInflater;
	private Context ctx;
	private ImageLoader imageLoader;
	private String TAG = "PostListAdapter";
	public PostListAdapter(Context ctxt, List<PostItemInfo> list) {
		myInflater = LayoutInflater.from(ctxt);
		this.list = list;
		this.ctx = ctxt;
		imageLoader = ImageLoader.getInstance();


	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PostItemInfo getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused view carries its ViewHolder in its tag, which is set below when the view is
		// first inflated.
		View v = convertView;
		ViewHolder vh = null;

		PostItemInfo record = this.getItem(position);

		if (v == null) {
			vh = new ViewHolder();
			v = myInflater.inflate(R.layout.post_item, null);

			vh.llRow1 = (LinearLayout) v.findViewById(R.id.llRow1);
			vh.llRow2 = (RelativeLayout) v.findViewById(R.id.llRow2);
			vh.txtTitle = (TextView) v.findViewById(R.id.txtTitle);
			vh.txtTitle2 = (TextView) v.findViewById(R.id.txtTitle2);
			vh.txtDate = (TextView) v.findViewById(R.id.txtDate);
			vh.imgThumb = (ImageView) v.findViewById(R.id.imgThumb);
			v.setTag(vh);

		} else {
			vh = (ViewHolder) v.getTag();
		}

		if (vh != null) {
			
			try {
				// Both rows are toggled each time because a recycled view may still show the other
				// layout. A non-empty photo selects the thumbnail row; none at all, the text row.
				if (record.getPhoto() != null && record.getPhoto().length() > 0) {
					vh.llRow1.setVisibility(View.GONE);
					vh.llRow2.setVisibility(View.VISIBLE);

					PostData photo_Info = DataManager.getInstance()
							.getPostData(record.getSectionID()).get("1");
					String strURL = photo_Info.getphotopath() + record.getPhoto();

					LogUtils.i("", "URL: " + strURL);
					vh.imgThumb.setTag(strURL);
					imageLoader.displayImage(strURL, vh.imgThumb);
					// The photo row converts the HTML title to plain text, while the text row
					// below shows the raw title string.
					String title = Html.fromHtml(record.getTitle()).toString();
					vh.txtTitle2.setText(title);
				} else {
					vh.llRow1.setVisibility(View.VISIBLE);
					vh.llRow2.setVisibility(View.GONE);
					vh.txtTitle.setText(record.getTitle());

					vh.txtDate.setText(record.getCreatedDate());
				}
			} catch (Exception e) {

				// Any exception, such as missing section data, is only logged, and the row keeps its
				// earlier content.
				LogUtils.d(TAG, e.getMessage());
			}
		}
		return v;
	}


	/**
	 * Caches a row's child views, so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		public ImageView imgThumb;
		public TextView txtTitle;
		public TextView txtTitle2;
		public TextView txtDate;
		public LinearLayout llRow1;
		public RelativeLayout llRow2;
	}
}
