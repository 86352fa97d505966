/*
 * Base for the recharge pages. It ties each fragment to its host's navigation, builds page data in
 * onCreate, binds the shared cancel and customer-service clicks once the activity exists, and
 * resizes the root view on every resume. The host activity must implement FragmentNavigator, since
 * onAttach replaces the default listener with it. The nested interface is the only channel
 * fragments use to push or replace pages and to report page ids. Subclasses supply initFragment
 * and must set rootView before findView, bindClickListeners or adjustLayoutSize run.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.config.SdkEnv;
import cn.m4399.recharge.model.PayIdentity;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.pay.describe.DescriberFactory;
import cn.m4399.recharge.ui.widget.FtnnDialDialog;
import cn.m4399.recharge.ui.widget.FtnnInstructDialog;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

/**
 * 所有Fragment的基类
 * 
 */
public abstract class BaseFragment extends Fragment {
    /**
     * MultiCardFragment.initFragment sets order, payModel and presenter for the chosen pay type.
     */
    protected OrderManager order;
    protected PayIdentity payModel;
    protected DescriberFactory.Describer presenter;
    /**
     * findView dereferences this without a null check, so it must be set by the time
     * onActivityCreated runs.
     */
    protected View rootView;
    /**
     * Default that ignores every call and reports id 0; onAttach replaces it with the host
     * activity.
     */
    protected FragmentNavigator listener = new FragmentNavigator() {
        @Override
        public void pushFragment(BaseFragment fragment, int payCode) {
        }

        @Override
        public void pushResFragment(BaseFragment fragment, int fragmentId) {
        }

        @Override
        public void replaceFragment(BaseFragment fragment, int fragmentId, int flags) {
        }

        @Override
        public int getCurrentFragmentId() {
            return 0;
        }

        @Override
        public void setFragmentIdFromChild(int fragmentId) {
        }

        @Override
        public void setFragmentId(int fragmentId) {
        }
    };

    /**
     * Delegates to the host, so it returns the activity's current page id rather than an id owned
     * by this fragment.
     */
    public final int getFragmentId() {
        return this.listener.getCurrentFragmentId();
    }

    protected String getErrorMessage(int errorId) {
        return PayResult.lookupMessage(errorId);
    }

    public void finishActivity() {
        // Goes through the host's finish, which in RechargeActivity may show a confirmation dialog
        // instead of closing.
        getActivity().finish();
    }

    // 子类初始化数据
    protected abstract void initFragment();

    // 绑定通用UI点击事件，如取消充值，联系客服
    protected void bindClickListeners() {
        // 取消充值
        LinearLayout cancelLayout = (LinearLayout) findView(ResUtils.getViewId("sdk_cancel"));
        // Views missing from a subclass layout are skipped, so a layout may leave out either
        // control.
        if (cancelLayout != null) {
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
        }

        // 联系客服
        TextView mobileText = (TextView) findView(ResUtils.getViewId("sdk_telephone"));
        if (null != mobileText) {
            mobileText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses whatever text the view shows, so the displayed number is the one
                    // offered for dialing.
                    String phoneNumber = ((TextView) v).getText().toString();
                    confirmDial(phoneNumber);
                }
            });
        }
    }

    protected void adjustLayoutSize() {
        if (null == rootView) {
            return;
        }
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if (params == null) {
            return;
        }
        // On API level 26 the page simply fills its parent, and the dimension resources are not
        // read.
        if (Build.VERSION.SDK_INT == 26) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams(params);
            return;
        }

        Context context = SdkEnv.getContext();
        final int width = context.getResources()
                .getDimensionPixelSize(ResUtils.getResourceId("m4399_rec_page_width", "dimen"));
        final int height = context.getResources()
                .getDimensionPixelSize(ResUtils.getResourceId("m4399_rec_page_height", "dimen"));
        int finalWidth, finalHeight;
        // The larger dimension becomes the long side, whatever order the resources give. For
        // example, width 300 and height 500 give finalWidth 500 and finalHeight 300.
        finalWidth = width >= height ? width : height;
        finalHeight = width > height ? height : width;
        int orientation = RechargeSettings.getInstance().getOrientation();
        // Portrait values put the long side vertical; every other orientation value gets a
        // landscape-shaped page.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            params.width = finalHeight;
            params.height = finalWidth;
        } else {
            params.width = finalWidth;
            params.height = finalHeight;
        }

        rootView.setLayoutParams(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after the view is created, so the lookups in bindClickListeners can use rootView.
        super.onActivityCreated(savedInstanceState);
        // 绑定通用UI的点击
        bindClickListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails unless the host implements FragmentNavigator, and the rethrown
            // exception names the activity.
            listener = (FragmentNavigator) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragChangedListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass data is built here, so any value that initFragment reads must be set before
        // calling super, as MultiCardFragment does with payType.
        initFragment();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so the size follows the current orientation setting.
        adjustLayoutSize();
    }

    /**
     * Implemented by the host activity; RechargeActivity maps each call onto its fragment
     * transactions and its page id tracking.
     */
    public interface FragmentNavigator {
        void pushResFragment(BaseFragment fragment, int fragmentId);

        void replaceFragment(BaseFragment fragment, int fragmentId, int flags);

        void pushFragment(BaseFragment fragment, int payCode);

        int getCurrentFragmentId();

        void setFragmentIdFromChild(int fragmentId);

        void setFragmentId(int fragmentId);
    }

    /**
     * 调用拨打电话界面，需要 CALL_PHONE 权限
     * 
     * @param number 要拨打的号码
     */
    private void dialNumber(String number) {
        Uri dialUri = Uri.parse("tel:" + number);
        // ACTION_CALL places the call without the dialer step, which is why the permission is
        // required.
        Intent intent = new Intent(Intent.ACTION_CALL, dialUri);
        intent.setData(dialUri);
        startActivity(intent);
    }

    protected void confirmDial(final String number) {
        // The number is dialed only after the user presses the positive button.
        final FtnnDialDialog dialog = new FtnnDialDialog(getActivity());
        dialog.setTelNumber(number);
        dialog.setNotNowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCallNowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumber(number);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 通过ID获取当前view中相应id的组件对象，如果没有则返回null
     * 
     * @param viewId 组件ID
     * @return 对应的组件
     */
    protected View findView(int viewId) {
        // Throws NullPointerException when rootView has not been set.
        return rootView.findViewById(viewId);
    }

    /**
     * 显示支付说明框 ,如魔币，活动，通用
     * 
     */
    protected void showInstruction(String title, String content) {
        final FtnnInstructDialog dialog = new FtnnInstructDialog(getActivity());
        dialog.setInstructTitle(title);
        // The content is converted to half-width characters before display, while the title is
        // shown unchanged.
        dialog.setInstructText(StringUtils.toHalfWidth(content));
        dialog.show();
    }
}
