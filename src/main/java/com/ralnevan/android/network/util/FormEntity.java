/*
 * Holds name/value pairs and encodes them only when getEntity is called, so each call yields a
 * fresh entity.
 */
package com.ralnevan.android.network.util;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * A form body: name/value pairs sent as application/x-www-form-urlencoded in UTF-8.
 */
public class FormEntity {

    /**
     * The list is held rather than copied, so later changes to it show up in the next entity.
     */
    private final List params;

    public FormEntity(List params) {
        this.params = params;
    }

    public HttpEntity getEntity() throws UnsupportedEncodingException {
        return new UrlEncodedFormEntity(params, "UTF-8");
    }
}
