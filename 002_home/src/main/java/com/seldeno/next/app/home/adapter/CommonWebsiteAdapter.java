/*
 * Shows website groups as identical icon-and-name tiles and opens the tapped site in the in-app
 * web activity. The base adapter calls convert for each row. convert fills the tile and attaches a
 * click handler. The handler starts the web activity with the group's click URL under the "webUrl"
 * key, then records the click for reporting and analytics. The presenter passed in is kept on the
 * instance.
 */
package com.seldeno.next.app.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.bean.CommonWebsiteBean;
import com.seldeno.next.app.home.search.web.ui.WebSearchActivity;
import com.seldeno.next.app.home.util.AnalyticsUtils;
import com.seldeno.next.app.home.util.ReportUtils;
import com.seldeno.next.app.home.website.contract.CommonWebsiteContract;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemRecycleViewAdapter;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemTypeSupport;

import java.util.List;

public class CommonWebsiteAdapter extends MultiItemRecycleViewAdapter<CommonWebsiteBean.GroupBean> {

	private CommonWebsiteContract.Presenter presenter;

	public CommonWebsiteAdapter(Context context, List<CommonWebsiteBean.GroupBean> dataList,
								CommonWebsiteContract.Presenter presenter) {
		// Every group uses the same layout, so the view type is always 0 and getLayoutId ignores
		// its argument.
		super(context,dataList,new MultiItemTypeSupport<CommonWebsiteBean.GroupBean>() {
			@Override
			public int getLayoutId(int viewType) {
				return R.layout.website_item_layout;
			}

			@Override
			public int getItemViewType(int position, CommonWebsiteBean.GroupBean groupBean) {
				return 0;
			}
		});
		this.presenter = presenter;
	}

	@Override
	public void convert(final ViewHolderHelper helper, final CommonWebsiteBean.GroupBean bean) {
		bindView(helper,bean);
	}
	
	private void bindView(ViewHolderHelper helper, final CommonWebsiteBean.GroupBean bean) {
		
		// The same gray rounded-rectangle drawable is passed for both fallback arguments, so a
		// missing or failing icon still leaves a tile of the expected shape.
		helper.setImageUrl(R.id.website_item_icon,bean.getIcon(),R.drawable.default_corner_gray_rectangle,R.drawable.default_corner_gray_rectangle);

		helper.setText(R.id.website_item_name,bean.getTitle());

		// The listener goes on the whole row view and captures this row's bean, so rebinding a
		// recycled row replaces it with one for the new bean.
		helper.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,WebSearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("webUrl",bean.getClickUrl());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				// The click is reported only after the activity is started, under a fixed category
				// string with the group's title and label id.
				ReportUtils.reportWebsiteClick("导航",bean.getTitle(),bean.getLableID());
				AnalyticsUtils.onEvent(mContext,"um_search_h5_click");
			}
		});
	}

}
