/*
 * Checks for a newer app version and drives its download and install. request reads the installed
 * versionName and, when one is found, sends update.php with the stored uid, token, the version and
 * plat on a worker thread. HandlerUpdate receives the reply on the main looper. ret 0 means the
 * app is current, and a toast appears only when my is 1; any other ret stores title, info and url
 * and shows a dialog whose confirm button hands url to UpdateManager. downLoadApk,
 * getFileFromServer and installApk form a separate path that downloads to external storage with
 * progress and then launches the package installer.
 */
package cn.syveza.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.syveza.utils.SystemUtil;
import cn.syveza.utils.UpdateManager;
import cn.syveza.view.PaymentDialog;
import cn.syveza.view.PaymentDialogListener;
import cn.syveza.winnerc.entity.UserInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Update {
    RequestCallback callback;
    Context context;
    String url;
    String title;
    String info;
    /**
     * A value of 1 marks a check that toasts when the app is already current. The four-argument
     * request leaves this field as an earlier call set it.
     */
    int my=0;

    public void request(Context context,RequestCallback cb,boolean isShowLoadding,String plat){
        this.context =context;
        callback=cb;
        String ver =getVersionName(context);
        // When the version name cannot be read, nothing is sent and the callback is never reached.
        if(!TextUtils.isEmpty(ver)){
            StringBuffer url = new StringBuffer("update.php");
            url.append("?uid=");
            url.append(UserInfo.getInstance(this.context).uid);
            url.append("&token=");
            url.append(UserInfo.getInstance(this.context).token);
            url.append("&ver=");
            url.append(ver);
            url.append("&pkg=");
            url.append(plat);
            Thread thread = new Thread(new HttpRunnable(url.toString(), new HandlerUpdate(context,isShowLoadding),this.context));
            thread.start();
        }
    }

    /**
     * The same request as above, except that it first sets my so the reply can toast when no
     * update exists.
     */
    public void request(Context context,RequestCallback cb,boolean isShowLoadding,String plat,int my){
        this.context =context;
        callback=cb;
        this.my = my;
        String ver = getVersionName(context);
        if(!TextUtils.isEmpty(ver)){
            StringBuffer url = new StringBuffer("update.php");
            url.append("?uid=");
            url.append(UserInfo.getInstance(this.context).uid);
            url.append("&token=");
            url.append(UserInfo.getInstance(this.context).token);
            url.append("&ver=");
            url.append(ver);
            url.append("&pkg=");
            url.append(plat);
            Thread thread = new Thread(new HttpRunnable(url.toString(), new HandlerUpdate(context,isShowLoadding),this.context));
            thread.start();
        }

    }

    /**
     * Returns null if the PackageManager lookup throws; both request methods treat null or empty
     * as a reason not to send.
     */
    private String getVersionName(Context context) {
        String name = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 获取升级文件
     * @param path
     * @param pd
     * @return
     * @throws Exception
     */
    public File getFileFromServer(String path, ProgressDialog pd) throws Exception{
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // This code runs only when external storage is mounted; otherwise the method returns
            // null, and downLoadApk then installs nothing.
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            //获取到文件的大小
            pd.setMax(conn.getContentLength());
            // pd's maximum was set from the Content-Length, which HttpURLConnection reports as -1
            // when the server does not send it.
            InputStream is = conn.getInputStream();
            // Each download writes over the same updata.apk at the root of external storage.
            File file = new File(Environment.getExternalStorageDirectory(), "updata.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            // Data is read in chunks of up to 1024 bytes. total counts the bytes written so pd
            // tracks them; after three full reads it is 3072.
            byte[] buffer = new byte[1024];
            int len ;
            int total=0;
            try {
                while((len =bis.read(buffer))!=-1){
                    fos.write(buffer, 0, len);
                    total+= len;
                    //获取当前下载量
                    pd.setProgress(total);
                }
            } finally {
                // The file and both streams are closed whether the copy ends normally or throws,
                // and any exception still reaches the caller.
                fos.close();
                bis.close();
                is.close();
            }
            return file;
        }
        else{
            return null;
        }
    }

    /**
     * 弹出对话框通知用户更新程序
     */
    protected void showUpdataDialog() {
        // The dialog shows info from the reply. Only the right button acts, passing url from the
        // same reply to UpdateManager; the left handler is empty.
        PaymentDialog dialog=new PaymentDialog(context,info,new PaymentDialogListener(){
            @Override
            public void onListClickLeft(View view) {
                //返回

            }
            @Override
            public void onListClickRight(View arg1) {
                UpdateManager manager = new UpdateManager(context,url);
                manager.checkUpdateInfo();
            }
        });
        dialog.setS_left("取消");
        dialog.setS_right("确认");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The context must be an Activity, because it is cast for SystemUtil.setDialog.
        SystemUtil.setDialog(dialog,(Activity) context);
    }

    protected void downLoadApk() {
        final ProgressDialog pd;    //进度条对话框
        // The progress dialog is created and shown on the caller's thread, before the download
        // thread starts.
        pd = new  ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        //显示更新下载进度条对话框
        new Thread(){
            @Override
            public void run() {
                try {
                    // url must already hold the address from a reply. A null file means storage
                    // was not mounted, and then no install is attempted.
                    File file = getFileFromServer(url, pd);
                    sleep(3000);
                    if (file != null) {
                        installApk(file);
                    }
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // This dismissal runs after both success and failure, so the dialog closes even
                // when the download throws.
                pd.dismiss();
            }}.start();
    }


    protected void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK allows the installer to start from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        context.startActivity(intent);
    }
    private class HandlerUpdate extends HandlerEx{
        public HandlerUpdate(Context context, boolean isShowLoadding) {
            super(context, isShowLoadding);
        }
        @Override
        public void dispatchMessage(Message msg) {
            // Base handling runs first: the progress dialog, the tip toast, the login redirect on
            // -1, and the token save.
            super.dispatchMessage(msg);
            // ERROR gets no extra handling here. A failed request also delivers FINISH with a null
            // reply, which fails to parse and is caught.
            switch (msg.what) {
                case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
                    String reply = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(reply);
                        int ret = json.getInt("ret");

                        if (ret == 0) {
                            if(my == 1){
                                Toast toast=Toast.makeText(context,"已经是最新版本了",Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } else {
                            // getString throws if title, info or url is missing, so the dialog
                            // appears only when all three are present.
                            title = json.getString("title");
                            info = json.getString("info");
                            url = json.getString("url");
                            showUpdataDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

}
