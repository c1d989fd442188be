/*
 * Holds the current search engine address in memory. It takes the address from a fresh server list
 * when one arrives, and otherwise from the engine table or the built-in default.
 */
package com.seldeno.next.search.searcher.server.engine.data;

import android.text.TextUtils;

import com.seldeno.next.bean.EngineListBean;
import com.seldeno.next.database.SearchDao;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前搜索引擎：服务端列表的第一个，存进 engine_table，没有网络时用上次存的，都没有时用百度
 */
public class EngineDataStore {
    public static final String DEFAULT_ENGINE_ADDRESS = "https://m.baidu.com/s?word=";
    private String engineAddress;

    /**
     * Entries without a URL are dropped; if none remain, nothing changes, neither the address nor
     * the table.
     */
    public void updateEngineData(List<EngineListBean.EngineBean> engines) {
        final List<EngineListBean.EngineBean> valid = new ArrayList<>();
        for (EngineListBean.EngineBean engine : engines) {
            if (!TextUtils.isEmpty(engine.getUrl())) {
                valid.add(engine);
            }
        }
        if (valid.isEmpty()) {
            return;
        }
        // The address is set at once on the caller's thread, while the table write is queued on
        // the single scheduler.
        engineAddress = valid.get(0).getUrl();
        Schedulers.single().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                SearchDao.getInstance().saveEngines(valid);
            }
        });
    }

    /** 搜索词直接拼在这个地址后面 */
    public String getEngineAddress() {
        // The database is read only while no address is set; after that, only updateEngineData
        // changes the address.
        if (engineAddress == null) {
            List<String> saved = SearchDao.getInstance().queryEngineUrls();
            engineAddress = saved.isEmpty() ? DEFAULT_ENGINE_ADDRESS : saved.get(0);
        }
        return engineAddress;
    }
}
