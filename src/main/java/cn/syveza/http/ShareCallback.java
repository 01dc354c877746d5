/*
 * Callback that receives the content, title and link to share.
 */
package cn.syveza.http;

public interface ShareCallback {
    void Share(String Content,String title,String url);// 事件
}
