/*
 * Shows the outcome of a payment attempt: channel title, result message with a success or failure
 * icon, warm tip, order number and bound role. initFragment reads the channel from the fragment id
 * and the PayResult from the pay_result argument. onCreateView inflates the page and runs
 * initViews, and bindClickListeners makes the help link open the help web dialog. The tip and
 * order-number views use their layout text as a format pattern and are hidden when their value is
 * empty.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.config.PayTypeLoader;
import cn.m4399.recharge.pay.identity.IdentityInfoFactory;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.FtnnHelpWebDialog;

/**
 * 支付结果页。
 */
public class PayResultFragment extends BaseFragment {

    protected int channelId;
    protected PayType payInfo;
    /**
     * Read from the pay_result argument. Each show method reads it, so the argument must be
     * present before the view is built.
     */
    protected PayResult payResult;

    private void showOrderNumber() {
        TextView orderNo = (TextView) findView(ResUtils.getViewId("pay_eorder"));
        String orderNumber = payResult.getHint();
        // The layout text is the pattern: the order number from getHint is formatted into it, and
        // an empty hint hides the view.
        String tips = orderNo.getText().toString();
        if (!StringUtils.isEmpty(orderNumber)) {
            orderNo.setVisibility(View.VISIBLE);
            orderNo.setText(String.format(tips, orderNumber));
        } else {
            orderNo.setVisibility(View.GONE);
        }
    }

    /**
     * 充值结果信息框修饰
     */
    private void showResultIcon() {
        // The icon choice depends only on isSuccess.
        int iconId = ResUtils.getDrawableId(
                payResult.isSuccess() ? "m4399_rec_pay_success" : "m4399_rec_pay_failed");

        TextView resultMsg = (TextView) findView(ResUtils.getViewId("pay_result"));
        if (null != resultMsg) {
            Drawable icon = getResources().getDrawable(iconId);
            // The icon is sized to the text size in pixels, so 42 px text gives a 42 by 42 icon
            // that matches the line height.
            int textSize = (int) resultMsg.getTextSize();
            icon.setBounds(0, 0, textSize, textSize);
            ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BASELINE);
            // The ImageSpan covers the first 7 characters, the "[image]" placeholder, and draws
            // the icon in their place; the following space separates the icon from the message.
            SpannableStringBuilder spannable = new SpannableStringBuilder("[image] " + payResult.getMessage());
            spannable.setSpan(imageSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            resultMsg.setText(spannable);
        }
    }

    /**
     * 显示绑定的用户角色名称信息
     */
    private void showIdentity() {
        TextView identityView = (TextView) findView(ResUtils.getViewId("pay_identity"));
        if (null != identityView) {
            // 无绑定角色名称为空时，间隔条也跟着消失
            if (payModel.isValid()) {
                identityView.setVisibility(View.VISIBLE);
                identityView.setText(payModel.getDisplayText());
            } else {
                identityView.setVisibility(View.GONE);
            }
        }
    }

    private void showWarmTip() {
        String tips = payResult.getWarmTips();
        TextView tipView = (TextView) findView(ResUtils.getViewId("warm_tip"));
        if (null != tipView) {
            if (!StringUtils.isEmpty(tips)) {
                String text = String.format(tipView.getText().toString(), tips);
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(text);
            } else {
                tipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initFragment() {
        // order takes the clone returned by OrderManager, and payInfo holds the channel whose
        // label showTitle uses.
        order = OrderManager.getInstance().clone();
    	// 尝试支付的支付方式ID
        channelId = getFragmentId();
        payInfo = PayTypeLoader.getType(channelId);
        payResult = getArguments().getParcelable("pay_result");
        payModel = IdentityInfoFactory.createConsoleIdentity();
    }

    @Override
    protected void bindClickListeners() {
        super.bindClickListeners();

        // 帮助链接的点击事件监听
        final TextView helpLinkView = (TextView) findView(ResUtils.getViewId("sdk_help_link"));
        if (null != helpLinkView) {
            helpLinkView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showHelp();
                }
            });
        }
    }

    // 显示所有信息
    protected void initViews() {
        showTitle();    // 显示支付方式名称
        showResultIcon();   // 显示支付结果信息框
        showWarmTip();      // 显示小贴士
        showOrderNumber();  // 显示订单号
        showIdentity();     // 显示绑定的游戏角色
    }

    public void showHelp() {
        // Needs an activity with a support FragmentManager; the dialog is added under the tag
        // HelpWebDialog.
        FtnnHelpWebDialog.newInstance().show(getActivity().getSupportFragmentManager(), "HelpWebDialog");
    }

    protected void showTitle() {
        TextView title = (TextView) findView(ResUtils.getViewId("sdk_title"));
        if (null != title) {
            // Uses the label of the channel chosen in initFragment.
            title.setText(payInfo.channelInfo.label);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(ResUtils.getLayoutId("m4399_rec_page_pay_result"), container, false);

        initViews();

        return rootView;
    }

}
