/*
 * Runs one blocking HttpClientUtil call on a background thread and hands the reply text to the
 * listener on the UI thread. Subclasses can replace doInBackground and keep this delivery.
 */
package com.cyvanex.park.util;

import android.os.AsyncTask;

import cn.com.pelrara.mobileparklibs.netaccess.HttpClientUtil;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络请求任务: 在后台发送"get"或"post"请求, 在UI线程把响应内容交给ResultListener
 */
public class HttpTask extends AsyncTask<Void, Void, String> {
    protected final String url;
    private final String method;
    protected final List<NameValuePair> params;
    private final ResultListener listener;

    public HttpTask(String url, String method, List<NameValuePair> params, ResultListener listener) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Only the exact string "post" selects POST; any other value, including "POST", sends a
        // GET.
        return "post".equals(method) ? HttpClientUtil.doPost(url, params) : HttpClientUtil.doGet(url, params);
    }

    @Override
    protected void onPostExecute(String result) {
        // A null from a failed request arrives as "", so listeners never get null.
        listener.doPost(result == null ? "" : result);
    }
}
