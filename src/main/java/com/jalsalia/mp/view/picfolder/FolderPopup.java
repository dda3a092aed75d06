/*
 * Popup that lists picture folders, marks one as selected and reports the chosen index to its
 * host. The context must be a BaseActivity that implements OnFolderSelectedListener, because the
 * click handler and setBackgroundAlpha both cast it.
 */
package com.jalsalia.mp.view.picfolder;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.PicFolderItem;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.adapter.PicFolderAdapter;

import java.util.List;

public class FolderPopup extends PopupWindow {

	private PicFolderAdapter adapter;
	private ListView listView;
	private Context context;
	private List<PicFolderItem> folders;
	private int selectedPosition;
	public FolderPopup(Context context, List<PicFolderItem> folders, int width, int height, int selectedPosition) {
		super(context);
		this.context = context;
		this.folders = folders;
		this.selectedPosition = selectedPosition;
		this.setWidth(width);
		this.setHeight(height);

		initView();
		initListener();
	}

	private void initView() {

		View view = View.inflate(context, R.layout.select_pic_folder_popup, null);
		adapter = new PicFolderAdapter(context, folders, selectedPosition);

		listView = view.findViewById(R.id.lv_folder_pop);
		listView.setAdapter(adapter);

		this.setContentView(view);// 设置View

		this.setBackgroundDrawable(new ColorDrawable(0));// 设置弹出窗体的背景
		this.setFocusable(true);// 设置弹出窗体可获得焦点
		// With a non-null background and focus, a tap outside dismisses the popup.
		this.setOutsideTouchable(true);
		this.update();
	}

	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Updates the highlight, passes the list position to the host, then closes.
				adapter.setSelectedIndex(position);
				((OnFolderSelectedListener)context).onFolderSelected(position);
				dismiss();
			}
		});
	}

	/**
	 * Sets the host window's alpha, where 1 is opaque and lower values such as 0.5 dim it; the
	 * value stays until it is set again.
	 */
	public void setBackgroundAlpha(float alpha){
		BaseActivity activity = (BaseActivity)context;
		//设置透明度
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	public interface OnFolderSelectedListener{
		public void onFolderSelected(int pos);
	}
}
