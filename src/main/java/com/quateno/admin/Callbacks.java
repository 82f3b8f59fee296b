/*
 * The hooks a screen gets from one request: preexecute first, processResponse while the response
 * is still open, and postexecute last with the outcome, while preparePostData shapes a POST before
 * it is sent.
 */
package com.quateno.admin;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * What a screen hears from GetRequest and PostRequest: preexecute and postexecute run on the UI
 * thread, processResponse and preparePostData in the background.
 */
public interface Callbacks {

    void preexecute(String url);

    /**
     * GetRequest calls this before it shuts the client down, so the body must be read here.
     */
    void processResponse(HttpResponse response, String url);

    /**
     * url is the requested address, or "failed" when the request threw.
     */
    void postexecute(String url, int responseCode);

    /**
     * May fill or replace the request; null sends it as it is.
     */
    HttpPost preparePostData(String url, HttpPost post);
}
