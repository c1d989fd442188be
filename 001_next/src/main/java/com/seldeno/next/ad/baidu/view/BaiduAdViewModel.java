package com.seldeno.next.ad.baidu.view;

import com.seldeno.next.ad.baidu.contract.BaiduAdContract;

/**
 * 百度广告的 View：广告数据经 AdLoadCallback 和缓存交给调用方，这里没有要展示的
 */
public class BaiduAdViewModel implements BaiduAdContract.View {
}
