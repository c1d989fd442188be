/*
 * Lists news items in one of three row layouts and opens an item's detail page in the in-app web
 * activity when tapped. The type-support callback maps each bean's own type to a layout. bindView
 * then switches on the holder's layout id to decide how many images to load. Title, time and
 * source are filled for every layout, but image slots only for the single-image and three-image
 * layouts. The label id given at construction is kept for click reporting, and 0 means no report.
 */
package com.seldeno.next.app.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.bean.SearchNewsBean;
import com.seldeno.next.app.home.search.web.ui.WebSearchActivity;
import com.seldeno.next.app.home.util.ReportUtils;
import com.seldeno.next.common.commonutils.TimeUtil;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemRecycleViewAdapter;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemTypeSupport;

import java.util.List;

public class NewListAdapter extends MultiItemRecycleViewAdapter<SearchNewsBean.NewsBean> {

    /**
     * Category label sent with click reports; 0 turns reporting off.
     */
    private int labelId = 0;

    public NewListAdapter(Context context, List<SearchNewsBean.NewsBean> newsList, int labelId) {
        super(context, newsList, new MultiItemTypeSupport<SearchNewsBean.NewsBean>() {
            @Override
            public int getLayoutId(int viewType) {
                // ITEM_PHOTO maps to the three-image layout and ITEM_NEWS to the single-image
                // layout. Any other bean type falls through to the article layout, which gets no
                // images in bindView.
                if (viewType == SearchNewsBean.ITEM_PHOTO) {
                    return R.layout.item_news_photo;
                } else if (viewType == SearchNewsBean.ITEM_NEWS) {
                    return R.layout.item_news;
                }
                return R.layout.item_news_article;
            }

            @Override
            public int getItemViewType(int position, SearchNewsBean.NewsBean newsBean) {
                return newsBean.getBeanType();
            }
        });
        this.labelId = labelId;
    }

    @Override
    public void convert(ViewHolderHelper helper, final SearchNewsBean.NewsBean bean) {
        bindView(helper, bean, getPosition(helper));
    }

    /**
     * 适配布局类型
     */
    private void bindView(ViewHolderHelper helper, final SearchNewsBean.NewsBean bean, int position) {
        // Title and source are trimmed directly, so both must be non-null for every bean.
        String title = bean.getTitle().trim();
        String ptime = TimeUtil.formatDate(bean.getCreateTime());
        String digest = bean.getSource().trim();
        helper.setText(R.id.news_summary_title_tv, title);
        helper.setText(R.id.news_summary_ptime_tv, ptime);
        helper.setText(R.id.news_summary_digest_tv, digest);
        // The switch keys on the inflated layout rather than the bean type, so it follows whatever
        // getLayoutId chose above.
        int type = helper.getLayoutId();
        // 2130837586: placeholder/error image resource
        switch (type) {
            case R.layout.item_news:
                helper.setImageUrl(R.id.news_summary_photo_iv, bean.getImgRes().length > 0 ? bean.getImgRes()[0] : "",2130837586,2130837586);
                break;
            case R.layout.item_news_photo:
                // Each slot takes the image at its index when the array is long enough, and
                // otherwise an empty URL with the fallback drawable. For example, a bean with two
                // images fills left and middle and leaves the right slot on the fallback.
                helper.setImageUrl(R.id.news_summary_photo_iv_left, bean.getImgRes().length > 0 ? bean.getImgRes()[0] : "",2130837586,2130837586);
                helper.setImageUrl(R.id.news_summary_photo_iv_middle, bean.getImgRes().length > 1 ? bean.getImgRes()[1] : "",2130837586,2130837586);
                helper.setImageUrl(R.id.news_summary_photo_iv_right, bean.getImgRes().length > 2 ? bean.getImgRes()[2] : "",2130837586,2130837586);
                break;
        }
        helper.setOnClickListener(R.id.layout_root, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WebSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", bean.getDetailUrl());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                // Only adapters built with a non-zero label id report the click, and they send the
                // item's ID rather than its title.
                if (labelId != 0) {
                    ReportUtils.reportWebsiteClick("新闻", bean.getID(), labelId);
                }
            }
        });
    }

}
