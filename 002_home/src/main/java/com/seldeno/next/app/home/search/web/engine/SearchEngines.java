/*
 * Lists three search engines as parallel arrays, so the name resource at index i belongs with the
 * query URL prefix at the same index.
 */
package com.seldeno.next.app.home.search.web.engine;

import com.seldeno.next.app.home.R;

/**
 * 搜索引擎列表: 名称与地址按顺序一一对应
 */
public class SearchEngines {
    public final static int[] engineNames = {
        R.string.baidu,
        R.string.sougou,
        R.string.search_360,
    };
    
    /**
     * Each prefix ends with its query parameter's "=", so a search term is appended directly after
     * it to form the results URL.
     */
    public final static String[] engineUrls = {
        "http://m.baidu.com/s?from=1015690a&word=",   // 百度
        "https://m.sogou.com/web/searchList.jsp?keyword=", // 搜狗
        "https://m.so.com/s?src=home&srcg=anquanzhuomian_1&q=", // 360
    };
}
