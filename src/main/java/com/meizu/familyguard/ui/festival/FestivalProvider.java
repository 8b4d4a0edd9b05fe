package com.meizu.familyguard.ui.festival;

/**
 * What the festival page can call on the screen through the JavaScript object "mzJs". Configs are
 * JSON texts of FestivalConfig, FestivalDialogConfig and FestivalListDialogConfig; answers come
 * back through the page's functions onDialogResult(requestId, which) and
 * onHttpResult(requestId, response).
 */
public interface FestivalProvider {

    /** Closes the page. */
    void exit();

    /** Title, bars, theme and back handling of the screen. */
    void setConfig(String config);

    void showAlertDialog(String requestId, String config);

    void showListDialog(String requestId, String config);

    /** Fetches url; the body (empty when the request fails) goes back to onHttpResult. */
    void httpGet(String requestId, String url);
}
