/*
 * Click callbacks taking an index, one for each layout area.
 */
package cn.syveza.http;

public interface OilCallback {
    void oilLayout(int index);// 中间布局点击事件
    void oilNavigationLayout(int index);// 下面导航布局点击事件
}
