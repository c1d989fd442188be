/*
 * Supplies keyword suggestions from two sources and keeps the offline source current. Online
 * queries flatten the server's nested groups into one list, and offline queries read the local hot
 * word table through SearchDao. An update reads the last saved ConfigJson, may empty the table,
 * and asks the server for newer groups. saveUpdateOfflineData then writes the words and the new
 * ConfigJson, so the next update sends that value back.
 */
package com.seldeno.next.search.searcher.server.netsearch.model;

import android.text.TextUtils;

import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.OffLineMatchedBean;
import com.seldeno.next.bean.OnLineMatchedBean;
import com.seldeno.next.bean.SearchMatchedBean;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.database.SearchDao;
import com.seldeno.next.search.searcher.server.netsearch.contract.NetSearchContract;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class NetSearchModelImpl implements NetSearchContract.Model {
    /**
     * Preferences key for the serialized ConfigJson; only saveUpdateOfflineData writes it and only
     * updateSearchHotOfflineData reads it.
     */
    private static final String CONFIG_JSON_KEY = "configjson_key";

    @Override
    public Flowable<List<BaseSearchBean>> querySearchHotOnlineData(String keyword) {
        return Api.getDefault(HostType.RELEASE_HOST).getSearchHotOnlineData(Api.getCacheControl(), keyword)
                .map(new Function<OnLineMatchedBean, List<BaseSearchBean>>() {
                    @Override
                    public List<BaseSearchBean> apply(OnLineMatchedBean bean) throws Exception {
                        // Flattens two levels: a response whose keys hold 2 and 1 beans yields 3
                        // beans, in response order. Null groups at either level are skipped, so a
                        // response without groups gives an empty list.
                        List<BaseSearchBean> matched = new ArrayList<>();
                        if (bean.getGroup() != null) {
                            for (OnLineMatchedBean.MatchedKey key : bean.getGroup()) {
                                if (key.getGroup() != null) {
                                    matched.addAll(key.getGroup());
                                }
                            }
                        }
                        return matched;
                    }
                }).compose(RxSchedulers.<List<BaseSearchBean>>io_main());
    }

    // Offline rows are hot words only (Type 1), found by keyword or by the word itself.
    @Override
    public Flowable<List<BaseSearchBean>> querySearchHotOfflineData(final String keyword) {
        return Flowable.fromCallable(new Callable<List<BaseSearchBean>>() {
            @Override
            public List<BaseSearchBean> call() throws Exception {
                List<BaseSearchBean> matched = new ArrayList<>();
                // Each map entry becomes one bean, with the title from the key and the type from
                // the value; the list follows the iteration order of the map SearchDao returns.
                for (Map.Entry<String, Integer> entry : SearchDao.getInstance().queryHotWords(keyword).entrySet()) {
                    SearchMatchedBean bean = new SearchMatchedBean();
                    bean.setTitle(entry.getKey());
                    bean.setType(entry.getValue());
                    matched.add(bean);
                }
                return matched;
            }
        }).compose(RxSchedulers.<List<BaseSearchBean>>io_main());
    }

    // Without a saved ConfigJson the server sends every group, so the table starts empty.
    @Override
    public Flowable<OffLineMatchedBean> updateSearchHotOfflineData() {
        // Read when the method is called, not when the Flowable is subscribed, so one value drives
        // both the clear check and the request.
        final String configJson = PrefsUtil.getInstance().getString(CONFIG_JSON_KEY);
        return Flowable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (TextUtils.isEmpty(configJson)) {
                    SearchDao.getInstance().clearHotWords();
                }
                // The returned value is unused; the callable only places the optional clear before
                // the network call.
                return "";
            }
        }).flatMap(new Function<String, Flowable<OffLineMatchedBean>>() {
            @Override
            public Flowable<OffLineMatchedBean> apply(String s) throws Exception {
                // The request runs on the io scheduler, while the clear above and delivery of the
                // response happen on the single scheduler.
                return Api.getDefault(HostType.RELEASE_HOST).getSearchHotOfflineData(Api.getCacheControl(), configJson)
                        .subscribeOn(Schedulers.io());
            }
        }).subscribeOn(Schedulers.single()).observeOn(Schedulers.single());
    }

    // Runs on the single thread: the groups go to hotword_table, then the ranges they cover are kept.
    @Override
    public void saveUpdateOfflineData(OffLineMatchedBean data) {
        if (data.getGroup() != null) {
            for (OffLineMatchedBean.KeyGroups group : data.getGroup()) {
                if (group.getGroup() == null) {
                    continue;
                }
                for (SearchMatchedBean word : group.getGroup()) {
                    // Rows of type 2 and rows without a title are skipped, so the table receives
                    // only the remaining types.
                    if (word.getType() != 2 && !TextUtils.isEmpty(word.getTitle())) {
                        SearchDao.getInstance().saveHotWord(group.getKeyword(), word.getTitle(), word.getType());
                    }
                }
            }
        }
        // Saved after the words: if writing them throws, the old ConfigJson stays and the next
        // update asks for the same groups again. A null ConfigJson leaves the stored one
        // unchanged.
        if (data.getConfigJson() != null) {
            PrefsUtil.getInstance().putString(CONFIG_JSON_KEY, JsonUtils.toJson(data.getConfigJson()));
        }
    }
}
