/*
 * Reads the serial and password typed into the card form, finding the fields by resource name, and
 * wraps them with the order manager in a new CardOrder. A missing field yields null for that
 * value, and an empty field yields an empty string.
 */
package cn.m4399.recharge.pay.card;

import android.view.View;
import android.widget.EditText;

import cn.m4399.recharge.model.order.CardOrder;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.util.ResUtils;

public class CardOrderBuilder {

    public OrderManager buildCardOrder(OrderManager orderManager, View parent) {
        EditText editTextSerial = (EditText) parent.findViewById(ResUtils.getViewId("serial"));
        String serial = editTextSerial != null ? editTextSerial.getText().toString() : null;
        EditText editTextPasswd = (EditText) parent.findViewById(ResUtils.getViewId("passwd"));
        String passwd = editTextPasswd != null ? editTextPasswd.getText().toString() : null;
        return new CardOrder(orderManager, serial, passwd);
    }
}
