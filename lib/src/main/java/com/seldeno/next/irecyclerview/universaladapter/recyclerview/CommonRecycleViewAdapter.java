package com.seldeno.next.irecyclerview.universaladapter.recyclerview;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldeno.next.irecyclerview.animation.BaseAnimation;
import com.seldeno.next.irecyclerview.bean.PageBean;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 单布局通用 Adapter：持有数据列表，子类在 convert 里绑定一项
 */
public abstract class CommonRecycleViewAdapter<T> extends RecyclerView.Adapter<ViewHolderHelper> {
    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;
    private final PageBean pageBean = new PageBean();
    private BaseAnimation animation;
    private int lastAnimatedPosition = -1;

    public CommonRecycleViewAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    /** datas 直接作为本 Adapter 的数据列表（不复制） */
    public CommonRecycleViewAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas != null ? datas : new ArrayList<T>();
    }

    public abstract void convert(ViewHolderHelper helper, T t);

    @Override
    public ViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHelper(parent, mLayoutId);
    }

    protected ViewHolderHelper createHelper(ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new ViewHolderHelper(mContext, view, layoutId);
    }

    @Override
    public void onBindViewHolder(ViewHolderHelper holder, int position) {
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /** 新出现的项播放动画 */
    public void openLoadAnimation(BaseAnimation animation) {
        this.animation = animation;
    }

    @Override
    public void onViewAttachedToWindow(ViewHolderHelper holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if (animation != null && position > lastAnimatedPosition) {
            for (Animator anim : animation.getAnimators(holder.itemView)) {
                anim.setDuration(300).start();
            }
            lastAnimatedPosition = position;
        }
    }

    /** holder 在 RecyclerView 里的 position；放在 IRecyclerView 里时含前面 2 个头部行 */
    public int getPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    public PageBean getPageBean() {
        return pageBean;
    }

    public List<T> getAll() {
        return mDatas;
    }

    public T get(int position) {
        return mDatas.get(position);
    }

    public int getSize() {
        return mDatas.size();
    }

    public boolean contains(T t) {
        return mDatas.contains(t);
    }

    public void add(T t) {
        mDatas.add(t);
        notifyItemInserted(mDatas.size() - 1);
    }

    public void addAll(List<T> list) {
        int start = mDatas.size();
        mDatas.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void addAllAt(int position, List<T> list) {
        mDatas.addAll(position, list);
        notifyItemRangeInserted(position, list.size());
    }

    public void replaceAll(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        mDatas.clear();
        mDatas.addAll(copy);
        notifyDataSetChanged();
    }

    public void remove(T t) {
        int index = mDatas.indexOf(t);
        if (index >= 0) {
            removeAt(index);
        }
    }

    public void removeAt(int position) {
        mDatas.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }
}
