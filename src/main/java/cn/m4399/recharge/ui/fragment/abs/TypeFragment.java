/*
 * Base for the payment pages. initFragment copies the shared order and looks up the page's pay
 * type, channel settings and pay flow, and refreshViews fills the common texts from them. The pay
 * button leads through pay() to payWithOrder. setAmount is the path subclasses use to change the
 * amount: it updates the copied order and re-renders the sum and subject, which also recomputes
 * amountText. payWithOrder stamps that text on the order as its subject and forwards the flow's
 * results to the page listener, so showSubject must have run before a payment starts.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.config.PayTypeLoader;
import cn.m4399.recharge.model.PayChannelInfo;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.PayListener;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.pay.channel.PayFlowFactory;
import cn.m4399.recharge.pay.flow.PayFlow;
import cn.m4399.recharge.pay.describe.DescriberFactory;
import cn.m4399.recharge.pay.identity.IdentityInfoFactory;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

/**
 * {@code TypeFragment} is a super class of any payment UI.
 */
public abstract class TypeFragment extends BaseFragment {

    /**
     * Pay type id taken from getFragmentId(); it keys both the type lookup and the pay flow.
     */
    protected int payType;
    protected PayType payInfo;
    /**
     * Flow that runs the payment; when it is null, payWithOrder does nothing.
     */
    protected PayFlow payHandler;

    /**
     * Text from the last showSubject call describing the current amount; null until that call.
     */
    protected String amountText;
    /**
     * Unit text shown next to amounts; set in initFragment and read again in showUnit.
     */
    protected String unit;

    protected Button payButton;

    @Override
    protected void initFragment() {
        // Clone the configured order so this page works on its own copy.
        order = OrderManager.getInstance().clone();
        // The type id must be set first, because both lookups below depend on it.
        payType = getFragmentId();
        payInfo = PayTypeLoader.getType(payType);
        payHandler = PayFlowFactory.create(getActivity(), payType);
        unit = payInfo.channelInfo.unitText;

        // Turns the order amount into the subject text.
        presenter = DescriberFactory.create();

        // Supplies the role info shown on the page.
        payModel = IdentityInfoFactory.createConsoleIdentity();
    }

    /**
     * Takes the order as a parameter so card pages can pass a built order instead of the page
     * copy. Its subject is overwritten with amountText before the flow starts, and each result
     * page the flow produces is passed to the listener with its pay code.
     */
    protected void payWithOrder(OrderManager order) {
        order.setSubject(amountText);
        if (payHandler != null) {
            payHandler.startPay(order, new PayListener() {

                @Override
                public void onFragmentResult(BaseFragment fragment, int payCode) {
                    listener.pushFragment(fragment, payCode);
                }

                @Override
                public void onPayResultFragmentResult(PayResultFragment fragment, int payCode) {
                    listener.pushResFragment(fragment, payCode);
                }
            });
        }
    }

    /**
     * Override this methods in the sub classes.
     */
    public void pay() {
        payWithOrder(order);
    }

    /**
     * Money must be set before showSum and showSubject, since both read it back from the order;
     * showSubject also refreshes the amountText that payWithOrder uses later.
     */
    protected void setAmount(final String amount) {
        order.setMoney(amount);
        showSum();
        showSubject();
    }

    @Override
    protected void bindClickListeners() {
        super.bindClickListeners();
        LinearLayout otherType = (LinearLayout) findView(ResUtils.getViewId("other_type"));
        if (otherType != null) {
            otherType.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        payButton = (Button) findView(ResUtils.getViewId("goto_pay"));
        if (payButton != null) {
            payButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Disabled before paying so a second tap cannot start another payment; this
                    // class does not re-enable it.
                    v.setEnabled(false);
                    pay();
                }
            });
        }

        TextView sdkInstruction = (TextView) findView(ResUtils.getViewId("sdk_instruction"));
        if (sdkInstruction != null) {
            sdkInstruction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the instruction link shows the channel's display hint and intro
                    // text.
                    PayChannelInfo type = payInfo.channelInfo;
                    showInstruction(type.displayHint, type.intro);
                }
            });
        }
    }

    /**
     * Subclasses call this after inflating rootView, because showSubject and showSum look their
     * views up on rootView directly.
     */
    protected void refreshViews() {
        showTitle();
        showSum();
        showSubject();
        showUnit();

        showRoleInfo();
        showHotline();
        showSdkInstruction();
    }

    protected void showSdkInstruction() {
        TextView sdkInstruction = (TextView) findView(ResUtils.getViewId("sdk_instruction"));
        if (sdkInstruction != null) {
            // The underline is applied even when the hint is empty; in that case the layout's own
            // text stays.
            sdkInstruction.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            final String text = payInfo.channelInfo.installHint;
            if (!StringUtils.isEmpty(text)) {
                sdkInstruction.setText(text);
            }
        }
    }

    protected void showSubject() {
        // For example, money "30" goes to the describer, and the result is both kept in amountText
        // and formatted into the subject string.
        amountText = presenter.describe(order.getMoney());
        String subject = String.format(ResUtils.getString("m4399_rec_good_subject"), amountText);
        TextView target = (TextView) rootView.findViewById(ResUtils.getViewId("subject"));
        if (target != null) {
            target.setText(subject);
        }
    }

    protected void showSum() {
        TextView target = (TextView) rootView.findViewById(ResUtils.getViewId("sum"));
        if (target != null) {
            target.setText(order.getMoney());
        }
    }

    public void showHotline() {
        TextView sdkTelephone = (TextView) findView(ResUtils.getViewId("sdk_telephone"));
        if (sdkTelephone != null && payInfo != null) {
            sdkTelephone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            sdkTelephone.setText(ResUtils.getString("m4399_rec_hotline_4399"));
        }
    }

    protected void showTitle() {
        TextView title = (TextView) findView(ResUtils.getViewId("sdk_title"));
        if (title != null) {
            title.setText(payInfo.channelInfo.label);
        }
    }

    protected void showUnit() {
        unit = payInfo.channelInfo.unitText;
        TextView unitView = (TextView) findView(ResUtils.getViewId("unit"));
        if (unitView != null) {
            unitView.setText(unit);
        }
    }

    protected void showRoleInfo() {
        TextView roleInfo = (TextView) findView(ResUtils.getViewId("role_info"));
        if (roleInfo != null) {
            // When the identity info is not valid, the role line is hidden entirely rather than
            // left blank.
            if (payModel.isValid()) {
                roleInfo.setVisibility(View.VISIBLE);
                roleInfo.setText(payModel.getDisplayText());
            } else {
                roleInfo.setVisibility(View.GONE);
            }
        }
    }
}
