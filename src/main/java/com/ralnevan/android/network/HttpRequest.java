/*
 * Serializable description of an HTTP call: method, path, query parameters, headers and an
 * optional body. getUriRequest turns it into an Apache request by appending the path and the
 * URL-encoded query to a base URL. The body entity is transient and is serialized by hand in
 * writeObject and readObject as its full bytes plus its content type, so a deserialized request
 * carries a BasicHttpEntity over an in-memory copy. An unset or unrecognized method is sent as
 * GET. Headers live in a ConcurrentHashMap and query parameters in an ordered list that keeps
 * duplicate names.
 */
package com.ralnevan.android.network;

import com.ralnevan.android.network.util.FormEntity;
import com.ralnevan.android.utils.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;

public class HttpRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    
    public static final String DELETE = "DELETE";
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";

    private transient HttpEntity body; // handled by readObject/writeObject
    /**
     * ConcurrentHashMap rejects null keys and values, so setHeader with a null name or value
     * throws NullPointerException.
     */
    private ConcurrentHashMap requestHeaders;
    /**
     * Null until setMethod is called; getMethod and getUriRequest both treat null as GET.
     */
    private String requestMethod;
    private String requestPath;
    /**
     * Holds Pair entries in insertion order; adding ids=1 and then ids=2 yields the query
     * ids=1&ids=2.
     */
    private ArrayList queryParams;
    
    public HttpRequest() {
    	queryParams = new ArrayList();
        requestHeaders = new ConcurrentHashMap();
        requestPath = "";
    }
    
    /**
     * Encodes each name and value as UTF-8 with URLEncoder and appends name=value& for every pair;
     * for example, (q, a b) and (n, 1) give q=a+b&n=1& before the last character is removed.
     */
    private String buildQueryString() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Iterator iterator = queryParams.iterator(); iterator.hasNext(); ) {
            Pair pair = (Pair) iterator.next();
            sb.append(URLEncoder.encode((String)pair.first, "UTF-8"))
            .append("=");
            sb.append(URLEncoder.encode((String)pair.second, "UTF-8"))
            .append("&");
        }

        // Strips the trailing ampersand; on an empty list this index would be -1 and throw, which
        // is why getUriRequest only calls it when parameters exist.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * A null entity leaves the request with no body rather than setting an empty one.
     */
    private static HttpEntityEnclosingRequestBase attachEntity(HttpEntityEnclosingRequestBase httpentityenclosingrequestbase, HttpEntity httpentity) {
        if (httpentity != null) {
            httpentityenclosingrequestbase.setEntity(httpentity);
        }
        return httpentityenclosingrequestbase;
    }

    /**
     * Reads in the same order writeObject writes: the default fields, then a byte array or null,
     * then a content type string only when bytes were present.
     */
    private void readObject(ObjectInputStream objectinputstream) throws IOException, ClassNotFoundException {
        objectinputstream.defaultReadObject();
        byte abyte0[] = (byte[])objectinputstream.readObject();
        if (abyte0 != null) {
            body = new BasicHttpEntity();
            // An empty string is turned back into a null content type, the reverse of how
            // writeObject stores an entity without one.
            String contentType = objectinputstream.readUTF();
            ((BasicHttpEntity)body).setContentType(contentType.length() != 0 ? contentType : null);
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
            ((BasicHttpEntity)body).setContent(bytearrayinputstream);
            // Closing a ByteArrayInputStream has no effect, so the entity's content stays
            // readable; BasicHttpEntity is not repeatable, though, so that content can be consumed
            // only once.
            bytearrayinputstream.close();
        }
    }

    private void writeObject(ObjectOutputStream objectoutputstream) throws IOException {
        objectoutputstream.defaultWriteObject();
        if (body != null) {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            // Copies the whole body into memory so it can be stored as a single byte array.
            body.writeTo(bytearrayoutputstream);
            objectoutputstream.writeObject(bytearrayoutputstream.toByteArray());
            bytearrayoutputstream.close();
            // Written after the bytes because readObject reads it in that order.
            // An entity without a content type is written as an empty string.
            objectoutputstream.writeUTF(body.getContentType() != null ? body.getContentType().getValue() : "");
        } else {
            // A null array tells readObject that no body and no content type string follow.
            objectoutputstream.writeObject(null);
        }
    }

    public void addQueryParam(String s, String s1) {
        queryParams.add(new Pair(s, s1));
    }

    public void clearHeaders() {
        requestHeaders.clear();
    }

    public void clearQueryParams() {
        queryParams.clear();
    }

    public HttpEntity getBody() {
        return body;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it alter this request.
     */
    public ConcurrentHashMap getHeaders() {
        return requestHeaders;
    }

    public String getMethod() {
        return requestMethod != null ? requestMethod : "GET";
    }

    public String getPath() {
        return requestPath;
    }

    /**
     * Returns the live list, so callers can add or remove parameters directly.
     */
    public ArrayList getQueryParams() {
        return queryParams;
    }

    /**
     * The base string must not be null, since the buffer is built from it; AsyncHttpClient passes
     * its baseUrl, which starts out empty.
     */
    public HttpUriRequest getUriRequest(String s) {
        StringBuffer stringbuffer = new StringBuffer(s);
        stringbuffer.append(requestPath);
        if (queryParams != null && queryParams.size() != 0)
        {
            stringbuffer.append("?");
            try {
            	stringbuffer.append(buildQueryString());
            } catch (UnsupportedEncodingException e) {
            	throw new RuntimeException("Unsupported encoding used while encoding");
            }
        }
        Object localHttpRequestBase;
        // Method names are compared with case, so a lowercase post falls through to GET; only POST
        // and PUT carry the body, while DELETE and GET ignore it.
        if(POST.equals(requestMethod)) {
        	localHttpRequestBase = attachEntity(new HttpPost(stringbuffer.toString()), body);
        } else if(PUT.equals(requestMethod)) {
        	localHttpRequestBase = attachEntity(new HttpPut(stringbuffer.toString()), body);
        } else if(DELETE.equals(requestMethod)) {
        	localHttpRequestBase = new HttpDelete(stringbuffer.toString());
        } else {
        	localHttpRequestBase = new HttpGet(stringbuffer.toString());
        }
        // setHeader replaces any header of the same name already on the request, so each stored
        // header is sent once.
        if (requestHeaders.size() > 0) {
            Map.Entry entry;
            for (Iterator iterator = requestHeaders.entrySet().iterator(); iterator.hasNext(); ((HttpUriRequest) localHttpRequestBase).setHeader((String)entry.getKey(), (String)entry.getValue())) {
                entry = (Map.Entry)iterator.next();
            }
        }
        return (HttpUriRequest) localHttpRequestBase;
    }

    public void removeHeader(String s) {
        requestHeaders.remove(s);
    }

    /**
     * FormEntity builds the entity; an encoding failure there is rethrown unchecked so callers
     * need no throws clause.
     */
    public void setBody(FormEntity formentity) {
        try {
            body = formentity.getEntity();
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
        	unsupportedEncodingException.printStackTrace();
            throw new RuntimeException("Used an unsupported enconding type in FormEntity");
        }
    }

    public void setBody(HttpEntity httpentity) {
        body = httpentity;
    }

    public void setHeader(String s, String s1) {
        requestHeaders.put(s, s1);
    }

    public void setMethod(String s) {
        requestMethod = s;
    }

    public void setPath(String s) {
        requestPath = s;
    }
}
