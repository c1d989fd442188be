/*
 * Shows a list of pushed news items in one of four row layouts: an image with a source line, title
 * only, one wide image, or three images. A single adapter-wide view type, set by the caller
 * through setViewType, picks the layout for every row. getView builds or reuses a holder for that
 * type, then binds the item at the position. Row clicks and "ignore" clicks go to the
 * PushNewsItemClickListener, which receives the bean, the clicked view, a fixed event id and a
 * "pushHotNews.<position>" tag. setData and setViewType must both be called before the list asks
 * for views, and the owner must call notifyDataSetChanged afterwards.
 */
package com.seldeno.next.pushnews.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.ImageLoaderUtils;
import com.seldeno.next.pushnews.listener.PushNewsItemClickListener;

import java.util.List;

public class PushNewsAdapter2 extends BaseAdapter {

    /**
     * The constant values match the ad types the popup passes straight to setViewType, so 0, 1, 2
     * and 4 are the only types with a layout; 3 is skipped here because the popup shows a banner
     * for it instead.
     */
    public static final int TYPE_PIC         = 0;
    public static final int TYPE_NO_PIC      = 1;
    public static final int TYPE_BIG_PIC     = 2;
    public static final int TYPE_THREE_PIC   = 4;
    private Context context;
    private final String pushSource = "pushHotNews";
    private List<NewsMixedListBean.NewsMixedBean> newsList;

    /**
     * ListView requires every getItemViewType result to be below this count, so 5 is the smallest
     * value that makes TYPE_THREE_PIC (4) valid.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * One type applies to all rows, because getItemViewType ignores the position.
     */
    private int viewType = TYPE_PIC;
    private PushNewsItemClickListener itemClickListener;

    public PushNewsAdapter2(Context context) {
        this.context = context;
    }

    /**
     * Recycled views are only reused for rows of the same type, which is what makes the getTag
     * casts in the reuse branch match the holder built for the current viewType.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PicHolder picHolder = null;
        NoPicHolder noPicHolder = null;
        BigPicHolder bigPicHolder = null;
        ThreePicHolder threePicHolder = null;

        // Each branch inflates the layout for the type, caches its child views in a holder and
        // stores the holder as the view's tag, so later calls can skip findViewById.
        if (convertView == null) {
            switch (viewType) {
                case TYPE_PIC:
                    convertView = View.inflate(context, R.layout.umeng_push_news_item, null);
                    picHolder = new PicHolder();
                    picHolder.title = convertView.findViewById(R.id.tv_push_news_title);
                    picHolder.fromView = convertView.findViewById(R.id.tv_push_news_from);
                    picHolder.picView =  convertView.findViewById(R.id.iv_push_news_pic);
                    picHolder.container = convertView.findViewById(R.id.rl_push_news);
                    convertView.setTag(picHolder);
                    break;
                case TYPE_NO_PIC:
                    convertView = View.inflate(context, R.layout.umeng_push_news_item_no_pic, null);
                    noPicHolder = new NoPicHolder();
                    noPicHolder.title = convertView.findViewById(R.id.tv_push_news_title);
                    noPicHolder.container =  convertView.findViewById(R.id.rl_push_news_no_pic);
                    convertView.setTag(noPicHolder);
                    break;
                case TYPE_BIG_PIC:
                    convertView = View.inflate(context, R.layout.umeng_push_news_item_big_pic, null);
                    bigPicHolder = new BigPicHolder();
                    bigPicHolder.picView =  convertView.findViewById(R.id.iv_push_news_big_pic);
                    bigPicHolder.title =  convertView.findViewById(R.id.tv_push_news_title);
                    bigPicHolder.ignoreView =  convertView.findViewById(R.id.tv_push_ignore);
                    bigPicHolder.lookupView =  convertView.findViewById(R.id.tv_push_lookup);
                    bigPicHolder.container =  convertView.findViewById(R.id.rl_push_news_big_pic);
                    convertView.setTag(bigPicHolder);
                    break;
                case TYPE_THREE_PIC:
                    convertView = View.inflate(context, R.layout.umeng_push_news_item_three_pic, null);
                    threePicHolder = new ThreePicHolder();
                    threePicHolder.title =  convertView.findViewById(R.id.tv_push_news_title);
                    threePicHolder.fromView =  convertView.findViewById(R.id.tv_push_news_from);
                    threePicHolder.ignoreView =  convertView.findViewById(R.id.tv_push_ignore);
                    threePicHolder.lookupView =  convertView.findViewById(R.id.tv_push_lookup);
                    threePicHolder.picOne =  convertView.findViewById(R.id.iv_push_news_piclist_one);
                    threePicHolder.picTwo =  convertView.findViewById(R.id.iv_push_news_piclist_two);
                    threePicHolder.picThree =  convertView.findViewById(R.id.iv_push_news_piclist_three);
                    threePicHolder.container =  convertView.findViewById(R.id.rl_push_news_three_pic);
                    convertView.setTag(threePicHolder);
                    break;
                default:
                    break;
            }

        } else {
            // Only the holder variable for the current type is set; the other three stay null and
            // are never read in the bind switch below.
            switch (viewType) {
                case TYPE_PIC:
                    picHolder = (PicHolder) convertView.getTag();
                    break;
                case TYPE_NO_PIC:
                    noPicHolder = (NoPicHolder) convertView.getTag();
                    break;
                case TYPE_BIG_PIC:
                    bigPicHolder = (BigPicHolder) convertView.getTag();
                    break;
                case TYPE_THREE_PIC:
                    threePicHolder = (ThreePicHolder) convertView.getTag();
                    break;
                default:
                    break;
            }

        }

        // newsList must be set by now; getCount returns 0 while it is null, so the list never asks
        // for a row before setData.
        final NewsMixedListBean.NewsMixedBean bean = newsList.get(position);

        switch (viewType) {
            case TYPE_PIC:
                ImageLoaderUtils.display(context, picHolder.picView, bean.getImageUrl(), R.drawable.default_gray_rectangle, R.drawable.default_gray_rectangle);
                picHolder.title.setText(bean.getTitle());
                picHolder.fromView.setText(bean.getSource());
                // bean and position are final and captured by the listener, so a click reports the
                // item the row was bound to most recently. For position 2 the tag is
                // "pushHotNews.2"; the id 1000031 is passed through unchanged.
                picHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClickListener(bean, view, 1000031, pushSource + "." + position);
                        }
                    }
                });
                break;
            case TYPE_NO_PIC:
                noPicHolder.title.setText(bean.getTitle());
                noPicHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClickListener(bean, view, 1000031, pushSource + "." + position);
                        }
                    }
                });
                break;
            case TYPE_BIG_PIC:
                // instanceof is false only for a null element, so a null entry leaves the row
                // without text or listeners.
                if(newsList.get(position) instanceof NewsMixedListBean.NewsMixedBean){
                    final ImageView bigImage = bigPicHolder.picView;
                    // When the image loads, the callback resizes the view to a fixed 2:1 box and
                    // ignores the image's own width and height. For example, with a 1080 px screen
                    // and dip2px(24) returning 72, the box is 1008 by 504 px.
                    ImageLoaderUtils.displayWithResScale(context, bigPicHolder.picView, bean.getImageUrl(), R.drawable.default_gray_rectangle, R.drawable.default_gray_rectangle, new ImageLoaderUtils.onResLoadListner() {
                        @Override
                        public void onResLoad(int width, int height) {
                            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) bigImage.getLayoutParams();
                            layoutParam.width = DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(24);
                            int imgWidth = layoutParam.width;
                            layoutParam.height = imgWidth / 2;
                            bigImage.setLayoutParams(layoutParam);
                        }
                    });
                    bigPicHolder.title.setText(bean.getTitle());
                    bigPicHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClickListener(bean, view, 1000031, pushSource + "." + position);
                            }
                        }
                    });
                    // Only the ignore label gets a listener in this layout; the lookup view is not
                    // bound.
                    bigPicHolder.ignoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (itemClickListener != null) {
                                itemClickListener.onIgnoreClickListener();
                            }
                        }
                    });
                }
                break;
                    case TYPE_THREE_PIC:

                        // The views are looked up again from convertView on every bind, so this
                        // branch works even when the holder came from the tag.
                        threePicHolder.title = (TextView) convertView.findViewById(R.id.tv_push_news_title);
                        threePicHolder.fromView = (TextView) convertView.findViewById(R.id.tv_push_news_from);
                        threePicHolder.ignoreView = (TextView) convertView.findViewById(R.id.tv_push_ignore);
                        threePicHolder.lookupView = (TextView) convertView.findViewById(R.id.tv_push_lookup);
                        threePicHolder.picOne = (ImageView) convertView.findViewById(R.id.iv_push_news_piclist_one);
                        threePicHolder.picTwo = (ImageView) convertView.findViewById(R.id.iv_push_news_piclist_two);
                        threePicHolder.picThree = (ImageView) convertView.findViewById(R.id.iv_push_news_piclist_three);
                        threePicHolder.container = (RelativeLayout) convertView.findViewById(R.id.rl_push_news_three_pic);
                        String pushNewsImages = bean.getImageList();
                        threePicHolder.title.setText(bean.getTitle());
                        threePicHolder.fromView.setText(bean.getSource());

                        // getImageList is expected to hold at least three ';'-separated URLs; the
                        // popup only sets type 4 when the split gives three or more parts, and
                        // split[2] would throw with fewer. Any parts past the third are ignored.
                        String[] split = pushNewsImages.split(";");
                        ImageLoaderUtils.display(context, threePicHolder.picOne, split[0], R.drawable.default_gray_rectangle, R.drawable.default_gray_rectangle);
                        ImageLoaderUtils.display(context, threePicHolder.picTwo, split[1], R.drawable.default_gray_rectangle, R.drawable.default_gray_rectangle);
                        ImageLoaderUtils.display(context, threePicHolder.picThree, split[2], R.drawable.default_gray_rectangle, R.drawable.default_gray_rectangle);
                        threePicHolder.ignoreView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (itemClickListener != null) {
                                    itemClickListener.onIgnoreClickListener();
                                }
                            }
                        });
                        threePicHolder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (itemClickListener != null) {
                                    itemClickListener.onItemClickListener(bean, view, 1000031, pushSource + "." + position);
                                }
                            }
                        });
                        break;
                }
                return convertView;
            }

            /**
             * The adapter keeps the caller's list object itself, so changes the caller makes to
             * that list later appear on the next notifyDataSetChanged.
             */
            public void setData(List<NewsMixedListBean.NewsMixedBean> list) {
                this.newsList = list;
            }

            @Override
            public int getCount() {
                return newsList == null ? 0 : newsList.size();
            }

            @Override
            public Object getItem(int position) {
                // Unlike getCount, this method does not check for null, so it relies on setData
                // having been called.
                return newsList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0, so stable ids are not used.
                return 0;
            }

            @Override
            public int getItemViewType(int position) {
                return viewType;
            }

            /**
             * This does not refresh the list; the popup calls notifyDataSetChanged right after it.
             */
            public void setViewType(int viewType) {
                this.viewType = viewType;
            }

            /**
             * Each holder keeps the child views of one layout so a reused row can be bound without
             * another findViewById.
             */
            public class PicHolder {
                ImageView picView;
                TextView title;
                TextView fromView;
                RelativeLayout container;
            }

            public class NoPicHolder {
                TextView title;
                RelativeLayout container;
            }

            public class BigPicHolder {
                ImageView picView;
                TextView title;
                TextView ignoreView;
                TextView lookupView;
                RelativeLayout container;
            }

            public class ThreePicHolder {
                TextView title;
                TextView fromView;
                TextView ignoreView;
                TextView lookupView;
                ImageView picOne;
                ImageView picTwo;
                ImageView picThree;
                RelativeLayout container;
            }

            /**
             * A null listener is allowed; every click handler checks for null before calling it.
             */
            public void setOnPushNewsItemClickListener(PushNewsItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }
        }
