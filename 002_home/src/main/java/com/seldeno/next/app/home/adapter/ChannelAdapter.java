/*
 * Shows news channels as text tiles in a drag-sortable list. Channels whose fixed value is 1 get a
 * different color, skip the click callback, and can be neither dragged nor swapped with. convert
 * sets the title and color and attaches touch and click listeners. On touch, long-press dragging
 * on the shared ItemDragHelperCallback is switched on or off; onItemMove swaps list entries and
 * tells the moved listener. Listeners and the drag callback must be set before rows are bound,
 * because convert attaches only those already present.
 */
package com.seldeno.next.app.home.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.seldeno.next.app.home.R;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.app.home.ui.widget.ItemDragHelperCallback;
import com.seldeno.next.common.commonwidget.OnNoDoubleClickListener;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.CommonRecycleViewAdapter;

import java.util.Collections;

public class ChannelAdapter extends CommonRecycleViewAdapter<NewsChannelBean.ChannelBean> implements ItemDragHelperCallback.ItemMoveListener {
	private OnItemClickListener itemClickListener;
	private OnItemMovedListener itemMovedListener;
	private ItemDragHelperCallback dragHelperCallback;

	public ChannelAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public void convert(final ViewHolderHelper helper, final NewsChannelBean.ChannelBean channelEntity) {
		helper.setText(R.id.news_channel_tv, channelEntity.getTitle());
		// Fixed channels use the search_top_bg_end color; all others use all_black_text.
		if (channelEntity.getFixed() == 1) {
			helper.setTextColor(R.id.news_channel_tv, ContextCompat.getColor(mContext, R.color.search_top_bg_end));
		} else {
			helper.setTextColor(R.id.news_channel_tv, ContextCompat.getColor(mContext, R.color.all_black_text));
		}
		bindDragListener(helper, channelEntity);
		bindClickListener(helper, channelEntity);
	}

	private void bindDragListener(final ViewHolderHelper helper, final NewsChannelBean.ChannelBean channel) {
		if (dragHelperCallback != null) {
			helper.itemView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 上下固定位置的频道，不可以拖拽排序
					dragHelperCallback.setLongPressEnabled(channel.getFixed() != 1);
					// Returning false leaves the touch unconsumed, so long press and click
					// handling still receive it.
					return false;
				}
			});
		}
	}

	private void bindClickListener(final ViewHolderHelper helper, final NewsChannelBean.ChannelBean channel) {
		if (itemClickListener != null) {
			// OnNoDoubleClickListener filters out repeated clicks before onNoDoubleClick runs.
			helper.itemView.setOnClickListener(new OnNoDoubleClickListener() {
				@Override
				protected void onNoDoubleClick(View v) {
					if (channel.getFixed() != 1) {
						// The layout position is read at click time, so it stays correct after
						// tiles have been moved.
						itemClickListener.onItemClick(v, helper.getLayoutPosition());
					}
				}
			});
		}
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// A move from or onto a fixed channel is refused and returns false without changing the
		// list.
		if (hasFixedChannel(fromPosition, toPosition)) {
			return false;
		} else {
			// Entries are swapped, so dragging from 2 to 3 exchanges the channels at 2 and 3
			// before the view is notified.
			Collections.swap(getAll(), fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);
			// itemMovedListener must be set before any drag, because it is called here without a
			// null check.
			itemMovedListener.onItemMoved(fromPosition, toPosition);
			return true;
		}
	}

	private boolean hasFixedChannel(int fromPosition, int toPosition) {
		// Both ends are checked, so a free channel cannot be swapped onto a fixed slot either.
		return getAll().get(fromPosition).getFixed() == 1 || getAll().get(toPosition).getFixed() == 1;
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setOnItemMovedListener(OnItemMovedListener listener) {
		itemMovedListener = listener;
	}

	public void setItemDragHelperCallback(ItemDragHelperCallback dragHelperCallback) {
		this.dragHelperCallback = dragHelperCallback;
	}

	public interface OnItemMovedListener {
		void onItemMoved(int fromPosition, int toPosition);
	}

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}
}
