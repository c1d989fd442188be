/*
 * Empty model for the web search page; it holds no data.
 */
package com.seldeno.next.app.home.search.web.model;

import com.seldeno.next.app.home.search.web.contract.WebSearchContract;

public class WebSearchModelImpl implements WebSearchContract.Model  {
    public WebSearchModelImpl(){}
}
