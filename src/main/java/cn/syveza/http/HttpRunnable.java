/*
 * Performs one request on a worker thread and reports to a Handler. It posts START, then either
 * uploads a file through FileUpload or issues a GET, and finally posts FINISH with the reply text
 * in obj. The host prefix is added here, so callers pass only a path and query. The GET appends
 * ver and plat with '&', so urlStr must already carry a '?' query.
 */
package cn.syveza.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.syveza.updata.FileUpload;
import cn.syveza.utils.SystemUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRunnable implements Runnable {
    /**
     * Message codes that HandlerEx and its subclasses switch on in dispatchMessage.
     */
    public static final int START_DOWNLOAD_MESSAGE = 1;
    public static final int FINISH_DOWNLOAD_MESSAGE = 2;
    public static final int ERROR_DOWNLOAD_MESSAGE = 3;
    public static final String host = "http://api.backend.example/";
    Handler handle;
    String urlStr;
    String filePath;
    String fileFlg;
    String queryStr;
    private Context context;
    public HttpRunnable(String url,Handler handle, Context context) {
        this.urlStr = url;
        this.handle = handle;//获取调用这个线程Handler
        this.context = context;
    }

    /**
     * The upload constructor: a non-empty filePath selects the FileUpload branch in run. context
     * is not set by this constructor.
     */
    public HttpRunnable(String url,Handler handle,String filePath,String fileFlg,String queryStr) {
        this.urlStr = url;
        this.handle = handle;
        this.filePath = filePath;
        this.fileFlg = fileFlg;
        this.queryStr = queryStr;
    }

    @Override
    public void run() {
        handle.sendEmptyMessage(START_DOWNLOAD_MESSAGE);
        // The message is obtained up front and filled only after the request. arg1 records the
        // branch taken: 1 for upload, 2 for GET.
        Message msg = handle.obtainMessage();
        InputStream in = null;
        BufferedReader reader = null;
        String result = null;
        if (!TextUtils.isEmpty(filePath)) {
            byte[] replyBytes = FileUpload.getInstance().upload(host+ urlStr,queryStr,fileFlg,filePath);//字节转为字符串
            // The bytes are turned into a string using the platform default charset.
            result = new String(replyBytes);
            msg.arg1 = 1;
        }else{
            msg.arg1 = 2;
            StringBuffer sb = new StringBuffer();
            try {
                // For example, memebers.php?uid=7&token=t&fid=3 becomes host +
                // memebers.php?uid=7&token=t&fid=3&ver=<versionName>&plat=1.
                URL url = new URL(host + urlStr+"&ver="+ SystemUtil.getVersionName(context)+"&plat=1");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                // Timeouts of 15 seconds each, for connecting and for reading, limit how long the
                // worker thread can block.
                con.setConnectTimeout(15000);
                con.setReadTimeout(15000);
                in = con.getInputStream(); //读取到返回内容的输入流
                reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // readLine drops line breaks, so a reply with several lines is joined with no
                // separators.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
                // After ERROR is sent, execution still falls through to send FINISH with a null
                // result, so the handler receives both messages.
                handle.sendEmptyMessage(ERROR_DOWNLOAD_MESSAGE);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // FINISH is sent after either branch completes and carries the reply text, or null when
        // the GET failed.
        msg.what = FINISH_DOWNLOAD_MESSAGE;
        msg.obj = result;
        handle.sendMessage(msg);
    }

}
