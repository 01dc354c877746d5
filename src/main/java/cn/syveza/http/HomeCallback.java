/*
 * Click callbacks for events, buttons and list items, each given an index.
 */
package cn.syveza.http;

public interface HomeCallback {
    void EventClick(int index);// 事件
    void BtnClick(int index);// 应用点击
    void ListViewClick(int index);
}
