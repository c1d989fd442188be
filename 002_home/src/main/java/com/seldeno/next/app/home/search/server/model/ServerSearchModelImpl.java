/*
 * Supplies search suggestions from two sources: a network query whose nested groups are flattened
 * into one list, and an offline query over hot words stored locally through SearchDao. The offline
 * store is refreshed by a pair of calls. updateSearchHotOfflineData sends the config string saved
 * in preferences to the server, and saveUpdateOfflineData then stores the new config string and
 * inserts the returned hot words. The preference key "configjson_key" is the state shared between
 * those two methods.
 */
package com.seldeno.next.app.home.search.server.model;

import android.text.TextUtils;

import com.seldeno.next.app.home.api.Api;
import com.seldeno.next.app.home.api.ApiConstants;
import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.OffLineMatchedBean;
import com.seldeno.next.bean.OnLineMatchedBean;
import com.seldeno.next.bean.SearchMatchedBean;
import com.seldeno.next.app.home.search.db.SearchDao;
import com.seldeno.next.app.home.search.server.contract.ServerSearchContract;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerSearchModelImpl implements ServerSearchContract.Model {


    @Override
    public Flowable<List<BaseSearchBean>> querySearchHotOnlineData(String text) {
        return Api.getDefault(ApiConstants.HOME_HOST).getSearchHotOnlineData(Api.getCacheControl(),
                text)
                .map(new Function<OnLineMatchedBean, List<BaseSearchBean>>() {
                    @Override
                    public List<BaseSearchBean> apply(OnLineMatchedBean onLineMatchedBean) throws Exception {
                        List<BaseSearchBean> onLineMatchedList = new ArrayList<>();
                        onLineMatchedList.clear();
                        // Flattens two levels: each matched key carries its own group of beans,
                        // and they are appended key by key in their received order.
                        for (OnLineMatchedBean.MatchedKey key : onLineMatchedBean.getGroup()) {

                            for (BaseSearchBean searchBean : key.getGroup()) {
                                onLineMatchedList.add(searchBean);
                            }
                        }
                        return onLineMatchedList;
                    }
                }).compose(RxSchedulers.<List<BaseSearchBean>>io_main());
    }

    @Override
    public Observable<List<BaseSearchBean>> querySearchHotOfflineData(final String searchStr) {
        return Observable.create(new ObservableOnSubscribe<List<BaseSearchBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BaseSearchBean>> emitter) throws Exception {

                List<BaseSearchBean> matchedList = new ArrayList<>();
                matchedList.clear();

                // Each map entry pairs a hot-word title with a type number, which becomes the
                // bean's type. The list follows the map's iteration order.
                Map<String, Integer> matchedHotWordsMap = SearchDao.getSingleton().queryRelatedHotWords(searchStr);
                for (Map.Entry<String, Integer> entry : matchedHotWordsMap.entrySet()) {
                    SearchMatchedBean searchMatchedBean = new SearchMatchedBean();
                    searchMatchedBean.setTitle(entry.getKey());
                    searchMatchedBean.setType(entry.getValue());
                    LogUtils.logd("离线类型：type=" + entry.getValue());
                    matchedList.add(searchMatchedBean);
                }
                emitter.onNext(matchedList);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Flowable<OffLineMatchedBean> updateSearchHotOfflineData() {

        String jsonStr = PrefsUtil.getInstance().getString("configjson_key");
        // With no saved config string, the hot-word table is emptied before the request, so the
        // words saved from the reply are written into an empty table.
        if (TextUtils.isEmpty(jsonStr)) {
            SearchDao.getSingleton().deleteTableRecord("hotword_table");
        }
        return Api.getDefault(ApiConstants.HOME_HOST).getSearchHotOfflineData(Api.getCacheControl(), jsonStr)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

    @Override
    public void saveUpdateOfflineData(OffLineMatchedBean offLineMatchedBean) {


        // The bean is serialized back to JSON only to read its "ConfigJson" field. If that field
        // is missing, getString throws JSONException, configJson stays null, and null is what gets
        // passed to putString.
        String jsonStr = JsonUtils.toJson(offLineMatchedBean);
        String configJson = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            configJson = jsonObject.getString("ConfigJson");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        PrefsUtil.getInstance().putString("configjson_key", configJson);

        // Rows are inserted only when the group list is non-null and non-empty. Each row records
        // the group's keyword, the word's title and its type.
        if (offLineMatchedBean.getGroup() != null && offLineMatchedBean.getGroup().size() > 0) {
            LogUtils.logi("本次更离线新热词库：" + offLineMatchedBean.getGroup().size() + "条");
            for (OffLineMatchedBean.KeyGroups keyGroups : offLineMatchedBean.getGroup()) {
                for (SearchMatchedBean searchMatchedBean : keyGroups.getGroup()) {
                    LogUtils.logd("保存---------" + searchMatchedBean.getTitle());
                    SearchDao.getSingleton().insertHotWordRecord(keyGroups.getKeyword(),
                            searchMatchedBean.getTitle(), searchMatchedBean.getType());
                }
            }
        }
    }

}
