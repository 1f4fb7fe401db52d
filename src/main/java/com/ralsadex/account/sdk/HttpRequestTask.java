/*
 * Runs one HTTP request on an AsyncTask worker thread and returns the HttpResponse as the task
 * result. Only the first RequestParams element is used; a null element, an empty array or any
 * exception gives null.
 */
package com.ralsadex.account.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.ralsadex.account.sdk.network.HttpUtil;
import com.ralsadex.account.sdk.network.RequestParams;

import org.apache.http.HttpResponse;

public final class HttpRequestTask extends AsyncTask{

    private Context context;
    private ResponseListener listener;

    public HttpRequestTask(Context context, ResponseListener responselistener){
        this.context = context;
        listener = responselistener;
    }

    private HttpResponse executeRequest(RequestParams[] array){
        HttpResponse response = null;
        try {
            RequestParams params = array[0];
            if(params != null){
                response = HttpUtil.execute2(HttpUtil.buildRequest(context, params));
            }
        }catch(Exception exception){
            Log2.logException(exception);
        }

        return response;
    }

    @Override
    protected final Object doInBackground(Object aobj[]){
        return executeRequest((RequestParams[])aobj);
    }
}
