/*
 * Sends one HTTP request per call and returns its outcome in a Bundle. sendRequest2 builds a fresh
 * client through createHttpClient. It puts GET parameters in the query string and other methods'
 * parameters in a UTF-8 form body, adds headers and executes. It stores the status under code and
 * the UTF-8 body under response. The client's connection manager is shut down in finally, so
 * connections are not reused between calls.
 */
package com.velvovik.library.net;

import android.os.Bundle;

import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.UrlU;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class NetConnection {

    public static Bundle sendRequest2(String url, String method,
                                      List<? extends NameValuePair> params, List<? extends NameValuePair> headParams) {
        DebugLog.logInfo("NetConnection",
                "sendRequest(): url is: " + url + " " + params);
        Bundle result = new Bundle();
        HttpClient client = createHttpClient();
        try {
            if (client == null)
                throw new Exception("client is null");
            // add url params and encode
            if (method.equals("GET") && params != null && params.size() > 0) {
                // Only the values pass through UrlU.encodeURIComponent, and pairs are joined by &.
                // For a=1 and b=2 the url gains ?a=1&b=2.
                url += "?";
                for (int i = 0; i < params.size(); i++) {
                    url += params.get(i).getName() + "="
                            + UrlU.encodeURIComponent(params.get(i).getValue())
                            + (i == params.size() - 1 ? "" : "&");
                }
            }

            HttpMethodRequest httpMethodRequest = new HttpMethodRequest(url);
            httpMethodRequest.setMethod(method);
            String systemAgent = System.getProperties().getProperty(
                    "http.agent");
            // The system http.agent value is prefixed directly to GK_ANDROID, with no separator.
            String userAgent = systemAgent + "GK_ANDROID";
            httpMethodRequest.addHeader("User-Agent", userAgent);
            // Non-GET requests carry parameters as a UTF-8 form-encoded body instead of in the
            // url.
            if (!method.equals("GET")) {
                if (params != null && !params.isEmpty()) {
                    DebugLog.logInfo("NetConnection",
                            "sendRequest(): params is: " + params.toString());
                    httpMethodRequest.setEntity(new UrlEncodedFormEntity(params,
                            "UTF-8"));
                }
            }
            if (headParams != null && !headParams.isEmpty()) {
                DebugLog.logInfo("NetConnection",
                        "sendRequest(): headParams is: " + headParams.toString());
                for (NameValuePair param : headParams) {
                    // addHeader appends rather than replaces, so a caller-supplied User-Agent is
                    // sent alongside the one added above.
                    httpMethodRequest.addHeader(param.getName(), param.getValue());
                }
            }
            if (Locale.getDefault().toString().contains("")) {
                httpMethodRequest.addHeader("Accept-Language",
                        "");
            } else {
                httpMethodRequest.addHeader("Accept-Language",
                        "");
            }

            final HttpResponse response = client.execute(httpMethodRequest);
            // The status code is stored before the body is read, so a failure while reading leaves
            // code set without response.
            result.putInt("code", response.getStatusLine().getStatusCode());
            final HttpEntity entity = response.getEntity();
            // A response with no entity yields an empty string.
            String str = entity == null ? "" : EntityUtils.toString(entity,
                    "UTF-8");
            result.putString("response", str);
            return result;
        } catch (Exception e) {
            DebugLog.logInfo("NetConnection",
                    "sendRequest(): Exception is: " + e.toString());
        } catch (OutOfMemoryError error) {
            DebugLog.logError("NetConnection", "out of Memory " + error.toString());
        } finally {
            // Each call owns its client, so shutting the manager here closes that call's
            // connections.
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Configures a client with 60-second connect and read timeouts, HTTP/1.1, UTF-8 content and
     * 8192-byte socket buffers. It serves http on port 80 and https on 443 through a thread-safe
     * connection manager and adds one request and one response interceptor. If one of the four
     * caught security exceptions is raised, the stack trace is printed and null is returned.
     */
    private static HttpClient createHttpClient() {
        DefaultHttpClient client = null;
        try {
            SSLSocketFactory sf = new SSLSocketFactory((KeyStore) null);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            final BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 1000 * 60);
            HttpConnectionParams.setSoTimeout(params, 1000 * 60);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpConnectionParams.setSocketBufferSize(params, 8192);
            HttpProtocolParams.setUserAgent(params, "GK_ANDROID");

            final SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));
            final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                    params, schemeRegistry);

            client = new DefaultHttpClient(manager, params);
            client.addRequestInterceptor(new AcceptEncodingInterceptor());
            client.addResponseInterceptor(new GzipResponseInterceptor());
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return client;
    }

}
