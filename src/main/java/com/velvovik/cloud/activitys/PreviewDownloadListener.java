/*
 * Handles the reply to a request for a file's download URIs. If the network is unavailable, it
 * falls back to the cached PDF for the file's hash. On a 200 reply it opens the cached PDF if one
 * exists. Otherwise it builds a signed query against AppConfig.backupHost and opens a socket.io
 * connection whose "progress" and "err" events go to the activity's callbacks. Each failure branch
 * ends in a message on the activity.
 */
package com.velvovik.cloud.activitys;

import com.github.nkzawa.socketio.client.IO;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.UriResult;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.FileNameUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class PreviewDownloadListener implements ApiCallback {
    
    final PreviewActivity activity;

    PreviewDownloadListener(PreviewActivity previewactivity)
    {
        activity = previewactivity;
    }

    
    @Override
    public void onResult(int i, Object obj, int j)
    {
        // A j of 1 is handled as no network. Any cached PDF is opened, and the network-unavailable
        // message is shown whether or not a cached file existed.
        if (j == 1)
        {
            String s = AppConfig.getPdfCachePath(activity.fileInfo.getFileHash());
            if ((new File(s)).exists())
            {
                activity.openLocalFile(s);
            }
            activity.showMessage(R.string.tip_net_is_not_available);
            return;
        }
        if (obj != null)
        {
            UriResult uriresult = (UriResult)obj;
            if (uriresult.getCode() == 200)
            {
                String s1 = AppConfig.getPdfCachePath(activity.fileInfo.getFileHash());
                String s2;
                ArrayList arraylist;
                // A PDF already cached under this file hash is opened directly and no server
                // connection is made.
                if ((new File(s1)).exists())
                {
                    activity.openLocalFile(s1);
                    return;
                }
                // Only the first URI in the result is sent to the server. An empty or null URI
                // array is treated as a connection failure below.
                if (uriresult.getUris() != null && uriresult.getUris().length > 0)
                {
                    arraylist = new ArrayList();
                    s2 = AppConfig.backupHost;
                    arraylist.add(new BasicNameValuePair("ext", StringUtils.getExtension(activity.fileInfo.getFileName())));
                    arraylist.add(new BasicNameValuePair("filehash", activity.fileHash));
                    arraylist.add(new BasicNameValuePair("url", uriresult.getUris()[0]));
                    // The signature is computed over the three pairs added so far (ext, filehash
                    // and url) with PreviewActivity.signKey. It is then appended as the fourth
                    // pair.
                    arraylist.add(new BasicNameValuePair("sign", CloudClient.getInstance().getSign(arraylist, PreviewActivity.signKey, false)));
                    DebugLog.logTrace(activity.logTag, (new StringBuilder()).append("params:").append(arraylist).toString());
                    if (arraylist.size() > 0)
                    {
                        s2 = s2 + "?";
                        // Each value is URL-encoded, and an '&' follows every pair except the
                        // last. This gives, for example, backupHost +
                        // "?ext=doc&filehash=...&url=...&sign=...".
                        for (int k = 0; k < arraylist.size(); k++)
                        {
                            NameValuePair namevaluepair = (NameValuePair)arraylist.get(k);
                            s2 = (new StringBuilder()).append(s2).append(namevaluepair.getName()).append("=").append(FileNameUtil.urlEncode(namevaluepair.getValue())).append(k == arraylist.size() - 1 ? "" : "&").toString();
                        }

                    }
                    try
                    {
                        DebugLog.logTrace(activity.logTag, (new StringBuilder()).append("connect url:").append(s2).toString());
                        IO.Options options = new IO.Options();
                        // forceNew makes socket.io open a fresh manager instead of reusing one
                        // cached for the same URL.
                        options.forceNew = true;
                        activity.downloader = IO.socket(s2, options);
                        // Both listeners are registered before connect, so events that arrive
                        // early still reach the activity's callbacks.
                        activity.downloader.on("progress", activity.progressCallback);
                        activity.downloader.on("err", activity.errorCallback);
                        activity.downloader.connect();
                        // Sends what 0 to the activity's handler; in PreviewHandler that code sets
                        // connected.
                        activity.handler.sendEmptyMessage(0);
                        return;
                    }
                    catch (URISyntaxException urisyntaxexception)
                    {
                        // A malformed URL is only printed, and no message is shown to the user.
                        urisyntaxexception.printStackTrace();
                    }
                    return;
                } else
                {
                    activity.showMessage(R.string.tip_connect_server_failed);
                    return;
                }
            } else
            {
                // A non-200 reply shows the error text supplied in the result.
                activity.showMessage(uriresult.getErrorMsg());
                return;
            }
        } else
        {
            activity.showMessage(R.string.tip_connect_server_failed);
            return;
        }
    }
}
