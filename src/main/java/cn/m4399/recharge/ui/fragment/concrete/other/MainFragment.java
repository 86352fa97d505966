/*
 * Builds the checkout home page: the amount, product subject, currency unit, bound role and a grid
 * of payment channel icons, plus an optional popup entry to the order history. initFragment takes
 * a clone of the current order from OrderManager, uses its amount to update channel states and
 * icon visibility, and decides whether the history entry exists. onCreateView then fills the views
 * and counts a launch in PayHistory. The history popup is dismissed on pause and on view or
 * fragment destruction, and shown again on resume. Clicking a grid item either switches to the
 * first usable channel in that icon's list or shows the icon's shutdown text in a dialog.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.config.PayHistory;
import cn.m4399.recharge.config.PayIcoVector;
import cn.m4399.recharge.config.PayTypeLoader;
import cn.m4399.recharge.config.SdkEnv;
import cn.m4399.recharge.image.listener.ImageLoadListener;
import cn.m4399.recharge.pay.describe.DescriberFactory;
import cn.m4399.recharge.pay.identity.IdentityInfoFactory;
import cn.m4399.recharge.model.PayIcon;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.FtnnInstructDialog;

/**
 * 收银台主页
 */
public class MainFragment extends BaseFragment {

    /**
     * Clone returned by OrderManager in initFragment; its money value drives the subject, sum,
     * channel states and icon visibility.
     */
    private OrderManager currentOrder;
    /**
     * Both the adapter and the click listener read this by position through valueAt, so grid
     * positions follow the array's key order.
     */
    private SparseArray<PayIcon> payItems;
    private DescriberFactory.Describer describer;
    private PopupWindow recordEntryPopup;
    /**
     * True when the order lifetime from RechargeSettings is above zero; only then is the history
     * popup shown or dismissed.
     */
    private boolean hasRecordEntry;

    private void initPaymentGrid() {
        // 初始化支付图标
        GridView paymentGrid = (GridView) findView(ResUtils.getViewId("payment_gridview"));
        PaymentItemAdapter adapter = new PaymentItemAdapter();
        paymentGrid.setAdapter(adapter);    // 绑定值
        paymentGrid.setOnItemClickListener(new PaymentItemClickListener()); // 添加监听器
    }

    private void dismissRecordEntry() {
        // Nulling the popup after dismissing means the next showRecordEntry builds a new one.
        if (hasRecordEntry && null != recordEntryPopup) {
            recordEntryPopup.dismiss();
            recordEntryPopup = null;
        }
    }

    /**
     * 打开充值记录，即用户点击右下角记录时执行此功能
     */
    private void openHistoryRecord() {
        HistoryRecordFragment fragment = new HistoryRecordFragment();
        // Replaces the current page with a new HistoryRecordFragment through the host listener.
        listener.replaceFragment(fragment, 67, 6);
    }

    private void updateSubject() {
        // The describer turns the order amount into a product name, which then fills the subject
        // pattern.
        String product = describer.describe(currentOrder.getMoney());
        String subject = String.format(ResUtils.getString("m4399_rec_good_subject"), product);
        TextView subjectView = (TextView) findView(ResUtils.getViewId("subject"));
        if (null != subjectView) {
            subjectView.setText(subject);
        }
    }

    private void updateSum() {
        TextView accountView = (TextView) findView(ResUtils.getViewId("sum"));
        if (null != accountView) {
            accountView.setText(currentOrder.getMoney());
        }
    }

    private void updateUnit() {
        TextView unitView = (TextView) findView(ResUtils.getViewId("unit"));
        if (null != unitView) {
            // Passing a resource id lets the TextView resolve the unit string itself.
            unitView.setText(ResUtils.getStringId("m4399_rec_unit_yuan"));
        }
    }

    private void updateRoleInfo() {
        TextView roleInfo = (TextView) findView(ResUtils.getViewId("role_info"));
        if (null != roleInfo) {
            // 角色信息为空时，隐藏
            if (payModel.isValid()) {
                roleInfo.setVisibility(View.VISIBLE);
                roleInfo.setText(payModel.getDisplayText());
            } else {
                roleInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示充值记录入口
     */
    private void showRecordEntry() {
        // The popup is built lazily and only once. A missing or finishing activity skips both
        // building and showing it.
        if (null == recordEntryPopup) {
            Activity activity = getActivity();
            if (null == activity || activity.isFinishing()) {
                return;
            }
            TextView recordEntry = (TextView) LayoutInflater.from(getActivity())
                    .inflate(ResUtils.getLayoutId("m4399_rec_popwin_record_entry"), null);
            recordEntry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openHistoryRecord();
                }
            });
            recordEntryPopup = new PopupWindow(recordEntry,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            recordEntryPopup.setAnimationStyle(ResUtils.getStyleId("m4399HistoryRecordEntryAnim"));
        }
        // Shown only if not already visible, anchored to the bottom-right of rootView and lifted
        // by the dimen offset.
        if (!recordEntryPopup.isShowing()) {
            int offset = SdkEnv.getContext().getResources().getDimensionPixelSize(
                    ResUtils.getResourceId("m4399_rec_record_entry_offset", "dimen"));
            recordEntryPopup.showAtLocation(rootView, Gravity.RIGHT | Gravity.BOTTOM, 0, offset);
        }
    }

    /**
     * 初始化：充值记录相应信息：支付方式、价格、充值角色信息等
     */
    protected void initViews() {
        initPaymentGrid();
        updateSum();    // 显示需要支付的金额数量
        updateSubject();
        updateUnit();   // 货币单位：元
        updateRoleInfo();   // 如无用户角色相关信息，则角色栏隐藏
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 生成根节点的View（Layout）
        rootView = inflater.inflate(ResUtils.getLayoutId("m4399_rec_page_main"), container, false);
        // 初始化收银台
        initViews();
        // 启动充值次数
        PayHistory.incrementLaunch();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissRecordEntry();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissRecordEntry();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissRecordEntry();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 恢复时重新显示充值记录入口
        if (hasRecordEntry) {
            // Posting defers showing the popup until the UI thread handles the queued task,
            // instead of showing it inside onResume.
            rootView.post(new Runnable() {

                @Override
                public void run() {
                    showRecordEntry();
                }
            });
        }
    }

    // 弹出渠道说明对话框
    private void showInstructDialog(String instruct) {
        FtnnInstructDialog instructDialog = new FtnnInstructDialog(getActivity());
        instructDialog.setInstructTitle(
                String.format(ResUtils.getString("m4399_rec_mt_title"), ResUtils.getString("m4399_rec_mt_channel"))
        );
        instructDialog.setInstructText(instruct);
        instructDialog.show();
    }

    @Override
    protected void initFragment() {
        currentOrder = (OrderManager.getInstance().clone());
        // 更新支付渠道的开启、关闭状态
        PayTypeLoader.updateStates(currentOrder.getMoney());
        // 获取支付图标按钮
        payItems = PayIcoVector.updateVisibility(currentOrder.getMoney());
        // 初始化支付方式管理
        describer = DescriberFactory.create();
        // 初始化用户绑定的角色信息
        payModel = IdentityInfoFactory.createConsoleIdentity();
        // 记录入口
        hasRecordEntry = RechargeSettings.getInstance().getPorderLifetime() > 0;
    }

    /**
     * Returns the plain bitmap drawable, or, when withSubscript is true, a LayerDrawable with the
     * subscript drawable drawn on top of it. withSubscript is a boxed Boolean, so a null value
     * fails on unboxing.
     */
    private Drawable buildItemIcon(final Boolean withSubscript, final Bitmap bitmap) {
        Resources res = SdkEnv.getContext().getResources();
        BitmapDrawable nd = new BitmapDrawable(res, bitmap);
        if (!withSubscript) {
            return nd;
        }
        Drawable[] layers = new Drawable[]{nd,
                (BitmapDrawable) res.getDrawable(ResUtils.getDrawableId("m4399_rec_mt_subscript")),};
        return new LayerDrawable(layers);
    }

    private class PaymentItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return payItems.size();
        }

        @Override
        public Object getItem(int pos) {
            return payItems.valueAt(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        // 为每个位置创建一个视图
        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            final PayIcon payIcon = payItems.valueAt(pos);
            if (null == convertView) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(ResUtils.getLayoutId("m4399_rec_item_payment"), null);
            }
            // When isSupported is true and PayHistory reports a launch, the cell is made
            // invisible; otherwise it is visible. INVISIBLE still keeps the cell's space in the
            // grid.
            int visibility = payIcon.isSupported && PayHistory.hasLaunched() ? View.INVISIBLE : View.VISIBLE;
            convertView.setVisibility(visibility);  // 整个支付方式按钮区域隐藏
            final ImageView icon = (ImageView) convertView.findViewById(ResUtils.getViewId("item_image"));
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Icons load asynchronously. The callback sets the drawable on the ImageView captured
            // for this call, adds the subscript when the icon is available, and ignores a null
            // bitmap.
            SdkEnv.getImageLoader().loadImage(
                    payIcon.icoUrl, SdkEnv.getImageConfig(), new ImageLoadListener() {

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                    if (null != bitmap) {
                        Drawable nd = buildItemIcon(payIcon.isAvailable(), bitmap);
                        icon.setImageDrawable(nd);  // 填充icon
                    }
                }
            });
            TextView sdkName = (TextView) convertView.findViewById(ResUtils.getViewId("item_text"));
            sdkName.setText(payIcon.sdkName);

            return convertView;
        }

    }

    private class PaymentItemClickListener implements GridView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PayIcon sdkIconItem = payItems.valueAt(position);
            Logger.infoIfLevelAllows("PayItemClickedListener, " + sdkIconItem);
            // An icon that is not available walks its channelIds in order and switches to the
            // first channel that exists, is enabled and is not in its time window; if none
            // matches, nothing happens. An available icon shows its shutdownText instead.
            if (!sdkIconItem.isAvailable()) {
            	// 依次查找第一个可用的支付渠道
                for (Integer channel : sdkIconItem.channelIds) {
                    PayType payType = PayTypeLoader.getType(channel);
                    // 渠道存在、已开启且可用时跳转
                    if (null != payType && payType.enabled && !payType.isInTimeWindow()) {
                        Logger.infoIfLevelAllows("PayItemClickedListener, " + payType);
                        listener.setFragmentId(channel);
                        break;
                    }
                }
            } else {
            	// 弹出活动说明的提示对话框
                showInstructDialog(sdkIconItem.shutdownText);
            }
        }

    }

}
