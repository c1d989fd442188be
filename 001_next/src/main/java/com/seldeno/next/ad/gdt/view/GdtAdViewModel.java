package com.seldeno.next.ad.gdt.view;

import com.seldeno.next.ad.gdt.contract.GdtAdContract;

/**
 * 广点通广告的 View：广告数据经 AdLoadCallback 和缓存交给调用方，这里没有要展示的
 */
public class GdtAdViewModel implements GdtAdContract.View {
}
