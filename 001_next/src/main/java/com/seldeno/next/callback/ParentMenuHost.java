/*
 * Host actions for searching news or the web by keyword, URL or numeric entrance, and for showing
 * a word in the search bar.
 */
package com.seldeno.next.callback;

import android.os.Bundle;

public interface ParentMenuHost {
     void searchNews(String searchWord, Bundle bundle);
     void searchKeyWordWithWeb(String url, Bundle bundle, boolean isNewTab);
     void searchUrlWithWeb(String url,Bundle bundle);
     void searchByEntrance(int entrance);
     void showWordInSearchBar(String word);
}
