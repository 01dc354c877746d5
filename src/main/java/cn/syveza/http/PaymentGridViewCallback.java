/*
 * Callbacks that increase or decrease the item at a grid position.
 */
package cn.syveza.http;

public interface PaymentGridViewCallback {

	void add(int position);

	void subtract(int position);
}
