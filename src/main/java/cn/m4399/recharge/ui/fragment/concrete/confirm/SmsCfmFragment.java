/*
 * Shows the confirmation page for SMS payment. initFragment gets the pay type from the fragment id
 * and builds the pay flow and describer. It then takes a clone of the shared order and replaces
 * its amount with the "money" argument. onCreateView inflates the layout and fills the title,
 * price, goods name, hotline and instruction from that state. bindClickListeners wires going back,
 * dialing either number, showing the channel instructions and submitting, and submitPay hands the
 * order to the pay flow with a listener that forwards result fragments to the host listener.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.model.PayChannelInfo;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.PayListener;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.pay.channel.PayFlowFactory;
import cn.m4399.recharge.pay.describe.DescriberFactory;
import cn.m4399.recharge.pay.flow.PayFlow;
import cn.m4399.recharge.config.PayTypeLoader;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

public class SmsCfmFragment extends BaseFragment {
    /**
     * Order obtained from OrderManager.getInstance().clone(); this fragment sets its amount and
     * its subject before paying.
     */
    protected OrderManager goods;
    protected int payType;
    public PayType payInfo;
    protected PayFlow payer;
    /**
     * Goods description from the describer. It is set in initFragment, computed again in
     * initGoodName after the amount override, and used as the order subject in submitPay.
     */
    protected String goodName;
    protected String priceText;

    @Override
    protected void initFragment() {
        payType = getFragmentId();

        payInfo = PayTypeLoader.getType(payType);
        payer = PayFlowFactory.create(getActivity(), payType);

        priceText = payInfo.channelInfo.unitText;

        presenter = DescriberFactory.create();

        goods = OrderManager.getInstance().clone();
        // This describes the default amount; initGoodName computes it again once the argument
        // amount below is applied, so the subject follows the override.
        goodName = presenter.describe(goods.getMoney());

        // 覆盖默认商品金额
        try {
            Bundle arguments = getArguments();
            String amount = arguments.getString("money");
            // A missing argument bundle throws here and is caught, which leaves the cloned amount
            // in place.
            goods.setMoney(amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindClickListeners() {
        LinearLayout otherType = (LinearLayout) findView(ResUtils.getViewId("other_type"));
        if (otherType != null) {
            otherType.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Treated as the system back action, which leaves this page.
                    getActivity().onBackPressed();
                }
            });
        }

        TextView hotline = (TextView) findView(ResUtils.getViewId("sms_hotline"));
        if (hotline != null) {
            hotline.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDial(payInfo.channelInfo.hotline);
                }
            });
        }

        TextView sdkTel = (TextView) findView(ResUtils.getViewId("sdk_telephone"));
        if (sdkTel != null) {
            sdkTel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dials whatever text the view shows, which initHotline sets from a string
                    // resource.
                    confirmDial(((TextView) v).getText().toString());
                }
            });
        }

        TextView instruction = (TextView) findView(ResUtils.getViewId("sdk_instruction"));
        if (instruction != null) {
            instruction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PayChannelInfo info = payInfo.channelInfo;
                    // The dialog uses displayHint and intro, not the installHint that
                    // initInstruction shows as the view's label.
                    showInstruction(info.displayHint, info.intro);
                }
            });
        }

        Button nextStep = (Button) findView(ResUtils.getViewId("goto_pay"));
        if (nextStep != null) {
            nextStep.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    submitPay();
                }
            });
        }
    }

    /**
     * Reads payInfo, goods, priceText and presenter, so initFragment must have run first;
     * onCreateView calls this right after inflation.
     */
    protected void initViews() {
        initBackText();
        initTitle();
        initGoodPrice();
        initGoodName();
        initHotline();
        initInstruction();
    }

    protected void submitPay() {
        goods.setSubject(goodName);
        // Without a pay flow for this type, the click does nothing.
        if (payer != null) {
            payer.startPay(goods, new PayListener() {

                @Override
                public void onFragmentResult(BaseFragment fragment, int payCode) {
                    // Both callbacks forward to the listener inherited from BaseFragment:
                    // intermediate pages go through pushFragment and result pages through
                    // pushResFragment.
                    listener.pushFragment(fragment, payCode);
                }

                @Override
                public void onPayResultFragmentResult(PayResultFragment fragment, int payCode) {
                    listener.pushResFragment(fragment, payCode);
                }
            });
        }
    }

    private void initBackText() {
        TextView view = (TextView) findView(ResUtils.getViewId("back_text"));
        if (view != null) {
            view.setText(ResUtils.getString("m4399_rec_previous_step"));
        }
    }

    protected void initInstruction() {
        TextView textView = (TextView) findView(ResUtils.getViewId("sdk_instruction"));
        if (textView != null) {
            // setFlags sets the paint flags to exactly the underline flag rather than adding it to
            // the existing flags.
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            String newInstruction = payInfo.channelInfo.installHint;
            // The layout's default text stays when the channel gives no install hint.
            if (!StringUtils.isEmpty(newInstruction)) {
                textView.setText(newInstruction);
            }
        }
    }

    protected void initGoodName() {
        goodName = presenter.describe(goods.getMoney());
        String goodsString = String.format(ResUtils.getString("m4399_rec_sms_good_name"), goodName);

        TextView textView = (TextView) rootView.findViewById(ResUtils.getViewId("sms_good_name"));
        if (textView != null) {
            textView.setText(goodsString);
        }
    }

    protected void initGoodPrice() {
        TextView price = (TextView) findView(ResUtils.getViewId("sms_good_fee"));
        if (price != null) {
            // The price is drawn 10 px larger than the view's own text. For example, a 30 px text
            // size gives a 40 px span, and the int cast drops any fraction.
            float goodSize = price.getTextSize() + 10f;
            // Amount and unit text are joined directly, for example money "10" with unit "X" gives
            // "10X".
            String goodPrice = goods.getMoney() + priceText;
            String format = ResUtils.getString("m4399_rec_sms_good_price");
            CharacterStyle[] styles = {new ForegroundColorSpan(0xFFFF7F17),
                    new AbsoluteSizeSpan((int) goodSize)};
            price.setText(StringUtils.createStyledText(goodPrice, format, styles));
        }
    }

    protected void initHotline() {
        String hotline = payInfo.channelInfo.hotline;
        String format = ResUtils.getString("m4399_rec_sms_hotline");
        // The hotline number gets a color and an underline, and clicking this view dials that same
        // channel hotline (see bindClickListeners).
        CharacterStyle[] styles = new CharacterStyle[]{new ForegroundColorSpan(0xFF32BEFF),
                new UnderlineSpan()};
        SpannableStringBuilder ssb = StringUtils.createStyledText(hotline, format, styles);

        TextView textView = (TextView) findView(ResUtils.getViewId("sms_hotline"));
        if (textView != null && payInfo != null) {
            textView.setText(ssb);
        }

        textView = (TextView) findView(ResUtils.getViewId("sdk_telephone"));
        if (textView != null && payInfo != null) {
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // The sdk_telephone click handler dials this text, because it reads the number back
            // from the view.
            textView.setText(ResUtils.getString("m4399_rec_hotline_4399"));
        }
    }

    protected void initTitle() {
        TextView textView = (TextView) findView(ResUtils.getViewId("sdk_title"));
        if (textView != null) {
            // This passes a resource id, so TextView looks up the string itself.
            textView.setText(ResUtils.getStringId("m4399_rec_sms_cfm_title"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // rootView must be set before initViews, because initGoodName finds its view through
        // rootView directly.
        rootView = inflater.inflate(ResUtils.getLayoutId("m4399_rec_page_confirm_sms"), container, false);
        initViews();
        return rootView;
    }
}
