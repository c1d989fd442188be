/*
 * Presenter for the web search page; it adds nothing to what it inherits.
 */
package com.seldeno.next.app.home.search.web.presenter;

import com.seldeno.next.app.home.search.web.contract.WebSearchContract;

public class  WebSearchPresenterImpl extends WebSearchContract.Presenter  {
    public WebSearchPresenterImpl() {
    }
}
