/*
 * Declares four web search callbacks, each given a URL or key plus an isInputkey flag; the
 * hot-word callback also takes the content.
 */
package com.seldeno.next.app.home.callback;

public interface ItemDeleteListener {
   public void  searchWebUrl(String url,boolean isInputkey);
   public void searchHotWordWebUrl(String url,String content,boolean isInputkey);
   public void searchKeyWordWithWeb(String key,boolean isInputkey);
   public void searchInputKeyWithWeb(String key,boolean isInputkey);
}
