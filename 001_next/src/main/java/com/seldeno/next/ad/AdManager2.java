/*
 * Keeps one shared registry that turns a list of ad configurations into ad presenters cached by
 * placeID, and answers lookups for presenters and configurations. notifyAdConfigChanged is the
 * entry point. It raises the notifying flag, empties both maps and records each named config. It
 * then sorts the sources of open ad places into default, video default and other lists, and
 * creates presenters in that order. While notifying is set, getAdProvider and getAdConfig return
 * null. checkAdTimeOut later walks the sources gathered in adSources on a background thread,
 * resetting each matching presenter and asking it to load again.
 */
package com.seldeno.next.ad;

import android.text.TextUtils;

import com.seldeno.next.AggHomeApplication;
import com.seldeno.next.ad.baidu.model.BaiduAdModelImpl;
import com.seldeno.next.ad.baidu.presenter.BaiduAdPresenterImpl;
import com.seldeno.next.ad.baidu.view.BaiduAdViewModel;
import com.seldeno.next.ad.gdt.model.GdtAdModelImpl;
import com.seldeno.next.ad.gdt.presenter.GdtAdPresenterImpl;
import com.seldeno.next.ad.gdt.view.GdtAdViewModel;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.AdSourceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

//广告工厂，所有的广告都由工厂创建，然后由工厂进行广告对象的生命周期管理
public class AdManager2 {

    /**
     * getInstance uses double-checked locking, which relies on this field being volatile so that
     * no thread sees a partly built instance.
     */
    public static volatile AdManager2 instance = null;

    //用来存放已经缓存的广告对象
    private ConcurrentHashMap<String, AdPresenter> adProviders = new ConcurrentHashMap<String,AdPresenter>();
    //广告的配置列表
    private ConcurrentHashMap<String, AdConfigBean> adConfigs = new ConcurrentHashMap<String,AdConfigBean>();
    //默认广告的配置信息
    private AdConfigBean defaultConfig = null;
    //视频默认广告的配置信息
    private AdConfigBean videoDefaultConfig = null;
    //正在刷新的标记
    private boolean notifying = false;

    /**
     * Holds each source from the open places of processed configs, except hot_news_ad_config and
     * topics_ad_config, deduplicated by equals. clearAll leaves this list untouched, so sources
     * from earlier configuration lists stay in it.
     */
    private List<AdSourceBean> adSources = new CopyOnWriteArrayList<>();

    private AdManager2(){
        adProviders.clear();
        adConfigs.clear();
    }

    public static AdManager2 getInstance(){
        if(instance == null){
            synchronized (AdManager2.class){
                if(instance == null){
                    instance = new AdManager2();
                }
            }
        }

        return instance;
    }


    //是否管理器已经没有了待管理的广告
    public boolean isManagerEmpty(){
        // True only when no reload is running and both the presenter cache and the config map are
        // empty; adSources and the two default configs are not checked.
        return !notifying && adProviders.size() == 0 && adConfigs.size() == 0;
    }

    /**
     * 通知广告管理器广告配置信息发生变化，需要进行重加载
     * --该方法内部会首先回收已有的广告
     * --然后根据新的配置加载新的广告
     */
    public void notifyAdConfigChanged(List<AdConfigBean> configBeanList){
        // A null list only lowers the flag and returns, leaving existing presenters and configs in
        // place.
        if(configBeanList == null){
            notifying = false;
            return;
        }

        // Raising the flag before clearAll makes getAdProvider and getAdConfig return null while
        // the maps are rebuilt.
        notifying = true;
        clearAll();

        List<AdSourceBean> primaryAdList = new ArrayList<>();//所有的【普通】广告列表
        List<AdSourceBean> defaultAdList = new ArrayList<>();//所有的【默认】广告列表
        List<AdSourceBean> videoDefaultAdList = new ArrayList<>();//所有的【视频默认】广告列表

        primaryAdList.clear();
        defaultAdList.clear();
        videoDefaultAdList.clear();

        // Every config with a non-empty name is stored, including news, video and splash configs
        // that get no presenters below, so getAdConfig can still find them; a later config with
        // the same name replaces an earlier one.
        for(AdConfigBean adConfigBean:configBeanList){
            //保存广告的配置信息
            if(!TextUtils.isEmpty(adConfigBean.getName()))
                adConfigs.put(adConfigBean.getName(),adConfigBean);

            //获取默认的广告配置
            if("default".equals(adConfigBean.getName())){
                // clearAll does not reset defaultConfig or videoDefaultConfig, so a list without
                // these names keeps the values from the previous list.
                defaultConfig = adConfigBean;
            }

            //获取视频默认的广告配置
            if("video_default".equals(adConfigBean.getName())){
                videoDefaultConfig = adConfigBean;
            }

            //是否为首页所需要的配置信息，如果是首页所需要的，则不需要进行过多的处理
            boolean isPrimaryConfig = isPrimaryAdConfig(adConfigBean.getName());
            // Configs named news_ad_config, video_ad_config or splash_ad_config stop here, so
            // their places add nothing to adSources or to any load list.
            if(isPrimaryConfig){
                continue;
            }

            //遍历每个广告位的逻辑单元（加载它）
            List<AdConfigBean.AdPlaceInfo> adCfgPlaceInfoList = adConfigBean.getList();

            for(AdConfigBean.AdPlaceInfo adPlaceInfo:adCfgPlaceInfoList){
                // Only places whose isClosed is 0 contribute sources; any other value skips the
                // whole place.
                if(adPlaceInfo.getIsClosed() == 0){

                    //每个广告位中的逻辑单元列表（每条数据代表一个广告资源）
                    List<AdSourceBean> adSourceBeanList = adPlaceInfo.getList();

                    // 热点和专题配置的广告资源不加入超时检查列表
                    if (!"hot_news_ad_config".equals(adConfigBean.getName()) && !"topics_ad_config".equals(adConfigBean.getName()))
                    {
                        // contains uses AdSourceBean equality, so a source listed under several
                        // places or configs is added once.
                        for (int i = 0; i < adSourceBeanList.size(); i++)
                        {
                            //判断所有广告配置的相同广告ID 的数据是否包含
                            if (!adSources.contains(adSourceBeanList.get(i)))
                            {
                                adSources.add(adSourceBeanList.get(i));
                            }
                        }
                    }

                    // Sources of default and video_default are appended without a duplicate check;
                    // loadAdProvider's placeID lookup still prevents a second presenter for a
                    // repeated placeID.
                    if("default".equals(adConfigBean.getName()))//默认广告
                    {
                        defaultAdList.addAll(adPlaceInfo.getList());
                    }else if("video_default".equals(adConfigBean.getName())){//视频默认广告
                        videoDefaultAdList.addAll(adPlaceInfo.getList());
                    }
                    else//其他普通广告
                    {
                        // The loads below run default first, then video default, then this list,
                        // and loadAdProvider skips a placeID already cached. A placeID shared with
                        // default therefore keeps the presenter built from the default source.
                        for (int i = 0; i < adSourceBeanList.size(); i++)
                        {
                            //判断所有广告配置的相同广告ID 的数据是否包含
                            if (!primaryAdList.contains(adSourceBeanList.get(i)))
                            {
                                primaryAdList.add(adSourceBeanList.get(i));
                            }
                        }
                    }
                }
            }
        }

        //先加载默认广告，再加载其他广告
        //针对首页以外的，加载需要全部加载的广告
        loadAdProviders(defaultAdList,true);
        //针对首页以外的，加载需要全部加载的广告
        loadAdProviders(videoDefaultAdList,true);
        //针对非首页以外的，加载需要分开加载的广告
        loadAdProviders(primaryAdList,false);
        // Lowered only after all three lists are loaded, so lookups resume once every presenter
        // has been created and given its source.
        notifying = false;

    }

    /**
     * 加载一个指定的广告对象，根据提供的广告对象据信息
     * @param adSourceBean 用来创建广告对象的原始数据
     */
    private void loadAdProvider(AdSourceBean adSourceBean,boolean isLoadAll){

        // Returns early for a null bean or for a placeID that already has a presenter, so within
        // one reload the first source seen for a placeID wins.
        if(adSourceBean == null){
            return;
        }

        AdPresenter adPresenter = adProviders.get(adSourceBean.getPlaceID());

        if(adPresenter != null)
            return;

        // Type 2 builds a BaiduAdPresenterImpl and type 1 a GdtAdPresenterImpl, each with a new
        // view model, a new model and the application context. Any other type leaves adPresenter
        // null, and nothing is cached.
        if(adSourceBean.getType() == 2){
            adPresenter = new BaiduAdPresenterImpl();
            ((BaiduAdPresenterImpl)adPresenter).setVM(new BaiduAdViewModel(),new BaiduAdModelImpl());
            ((BaiduAdPresenterImpl)adPresenter).mContext = AggHomeApplication.getAppContext();
        }else if(adSourceBean.getType() == 1){
            adPresenter = new GdtAdPresenterImpl();
            ((GdtAdPresenterImpl)adPresenter).setVM(new GdtAdViewModel(),new GdtAdModelImpl());
            ((GdtAdPresenterImpl)adPresenter).mContext = AggHomeApplication.getAppContext();
        }

        if(adPresenter != null){
            // restoreAdInfo runs before the presenter is put in the map; for the Baidu presenter
            // it starts the first request for this placeID.
            adPresenter.restoreAdInfo(adSourceBean);
            adProviders.put(adSourceBean.getPlaceID(),adPresenter);
        }

    }

    /**
     * 根据广告的逻辑单元来加载广告（将其中的所有的逻辑单元都进行加载创建新的广告）
     * @param adSourceBeanList 用来创建广告对象的所有的原始数据
     */
    private void loadAdProviders(List<AdSourceBean> adSourceBeanList,boolean isLoadAll){
        // A null list is ignored; loadAdProvider handles null entries and placeIDs that are
        // already cached.
        if(adSourceBeanList == null)
            return;
        for(AdSourceBean adSourceBean:adSourceBeanList){
            loadAdProvider(adSourceBean,isLoadAll);
        }
    }

    /**
     * 关闭并清理指定的广告对象
     * @param adSourceBean
     */
    private void removeAdProvider(AdSourceBean adSourceBean){
        if(adSourceBean == null)
            return;

        // Drops the cached presenter for this placeID without calling onAdPresenterDestroy on it.
        adProviders.remove(adSourceBean.getPlaceID());
    }

    /**
     * 关闭所有的广告
     */
    private void clearAll(){
        //清空 Map里面的缓存广告
        adProviders.clear();
        // The cleared presenters receive no onAdPresenterDestroy call.
        adConfigs.clear();

    }

    /**
     * 广告配置信息是否是首页所需要的
     * @param key 广告配置的唯一标识
     */
    private boolean isPrimaryAdConfig(String key){
        //TODO 优化判断更合理的依据，目前根据Key值进行判断的肯定是不合适的
        if("news_ad_config".equals(key)
                || "video_ad_config".equals(key)
                || "splash_ad_config".equals(key)){
            // Names must match exactly; a null key returns false.
            return true;
        }else{
            return false;
        }
    }

    /**
     * 获取指定的广告对象
     * @param adSourceBean 需要获取的广告原始数据
     * @return 广告提供者（如果没有则返回null）
     */
    public AdPresenter getAdProvider(AdSourceBean adSourceBean){

        // Returns null during a reload, for a null bean, and for any type other than 1 or 2.
        if(notifying || adSourceBean == null)
            return null;

        if(adSourceBean.getType() == 2 || adSourceBean.getType() == 1)
            return adProviders.get(adSourceBean.getPlaceID());

        return null;
    }

    /**
     * 获取指定的广告配置信息
     * @param key 广告配置的名称
     * @return 对应的配置，找不到时返回默认配置
     */
    public AdConfigBean getAdConfig(String key){

        // Returns null during a reload or for an empty key.
        if(notifying || TextUtils.isEmpty(key))
            return null;

        AdConfigBean configBean = null;
        if("default".equals(key)){
            configBean = defaultConfig;
        }else if("video_default".equals(key)){
            configBean = videoDefaultConfig;
        }else{
            // For example, a missing key video_list contains video_ and falls back to
            // videoDefaultConfig, while a missing key article falls back to defaultConfig. Either
            // fallback is null if no such config has been loaded.
            configBean = adConfigs.get(key);//无数据的话，获取默认配置

            if(configBean == null){
                if(!TextUtils.isEmpty(key) && key.contains("video_")){
                    configBean = videoDefaultConfig;
                }else{
                    configBean = defaultConfig;
                }
            }
        }

        return configBean;
    }

    /**
     * 在Presenter销毁时调用操作
     */
    public void onAdPresenterDestroy() {

        // Forwards the call to every cached presenter; the presenters stay in the map afterwards.
        for (Map.Entry<String, AdPresenter> entry: adProviders.entrySet()) {
            entry.getValue().onAdPresenterDestroy();
        }

    }


    /**
     * 重置各广告的请求状态，并重新触发预加载
     */
    public synchronized void checkAdTimeOut() {
        // Each call starts a new thread. synchronized covers only starting it, and the loop runs
        // outside the lock.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < adSources.size(); i++)
                {
                    AdSourceBean adSourceBean = adSources.get(i);

                    if (adSourceBean == null)
                    {
                        continue;
                    }

                    // getAdProvider returns null while a reload is running, so sources are skipped
                    // during that window.
                    AdPresenter adPresenter = getAdProvider(adSourceBean);
                    if (adPresenter != null) {
                        // The reset comes first so the in-flight flag is cleared before
                        // restoreAdInfo; otherwise a request that never reported back would block
                        // the new one.
                        adPresenter.resetRequestStatus();

                        //触发广告预加载
                        adPresenter.restoreAdInfo(adSourceBean);
                    }
                }
            }
        }).start();


    }
}
