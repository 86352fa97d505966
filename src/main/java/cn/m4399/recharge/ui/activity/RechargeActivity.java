/*
 * Hosts the recharge pages as fragments that are swapped into one container. The activity starts
 * on the main page and can jump straight to a requested pay method. Every navigation request from
 * a child fragment goes through commitFragment, whose bit flags decide three things: whether the
 * back stack is cleared (1), whether the step is added to it (2), and whether an open transition
 * plays (4). fragmentId tracks the page shown, and backStackIds mirrors the fragment back stack so
 * Back can restore the previous id. Result pages that arrive after state is saved wait in
 * pendingFragments until the next resume. finish may show a dialog instead of closing, and it
 * reports a failed payment when none was confirmed.
 */
package cn.m4399.recharge.ui.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.m4399.recharge.Recharge;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.config.PayCodes;
import cn.m4399.recharge.config.PayHistory;
import cn.m4399.recharge.config.SdkEnv;
import cn.m4399.recharge.fragment.factory.FragmentProvider;
import cn.m4399.recharge.model.FragmentPage;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.InquiryFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.MainFragment;
import cn.m4399.recharge.ui.widget.FtnnSmsDialog;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;

import java.util.Stack;

/**
 * 充值入口所在 Activity
 * 
 */
public class RechargeActivity extends FragmentActivity implements BaseFragment.FragmentNavigator {
    // onSaveInstanceState 之后置为 true，此时提交的 Fragment 先暂存
    private boolean stateSaved;
    /**
     * Resolved once for each instance, and every transaction in this class replaces the fragment
     * held in this container.
     */
    private final int contentId = ResUtils.getViewId("frag_content");
    /**
     * Id of the page now shown. showMainFragment records 67 here, and commitFragment overwrites it
     * after each commit.
     */
    private int fragmentId;
    /**
     * Ids of the pages left behind, pushed in the same order as the fragment back stack entries so
     * that each Back pops the matching id.
     */
    private Stack<Integer> backStackIds;
    /**
     * Fed only by pushResFragment when a commit cannot happen, and onResumeFragments commits at
     * most one entry on each resume and drops the rest.
     */
    private Stack<FragmentPage> pendingFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView below, because window features cannot be requested once
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(RechargeSettings.getInstance().getOrientation());
        // 接收窗口之外的触摸事件
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // Created before initPage, which may commit with flag 2 and then push onto backStackIds.
        backStackIds = new Stack<>();
        pendingFragments = new Stack<>();
        setContentView(ResUtils.getLayoutId("m4399_rec_page_pay_activity"));
        // Without a "dId" extra the value 67 is used, and initPage then shows only the main page.
        initPage(getIntent().getIntExtra("dId", 67));
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // 提交在 onSaveInstanceState 之后暂存的 Fragment
        stateSaved = false;
        if (!pendingFragments.isEmpty()) {
            // Only the most recently queued page is committed, through pushResFragment, so it
            // clears the back stack exactly as a direct call would.
            FragmentPage item = pendingFragments.pop();
            pendingFragments.clear();
            if (null != item) {
                pushResFragment(item.getFragment(), item.getIndex());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read by pushResFragment to decide whether to queue, and cleared again in
        // onResumeFragments.
        stateSaved = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getCurrentFocus is null when no view has focus, and the keyboard is then left alone.
        if (null != getCurrentFocus()) {
            // 点击事件输入法消失
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && null != getCurrentFocus().getWindowToken()) {
                InputMethodManager m = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (null != m) {
                    m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 直接启动 支付中心 MainFragment
     */
    private void showMainFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // 将 MainFragment 放入到Container
        FragmentTransaction transaction = fm.beginTransaction();
        // A new MainFragment is built each time, and this replace is not added to the back stack,
        // so Back cannot reach the page it covers.
        MainFragment mainFrag = new MainFragment();
        transaction.replace(contentId, mainFrag);
        transaction.commit();
        // Keeps fragmentId in step with the main page; switchFragment and initPage compare against
        // this 67.
        fragmentId = 67;
    }

    /**
     * 直接拉起 TypeFragment
     * 
     * @param selected 要显示的充值方式界面
     * @param payCode 充值方式的ID
     */
    private void switchFragment(TypeFragment selected, int payCode) {
        // 不在主界面时先清空回退栈并回到主界面
        if (fragmentId != 67) {
            clearBackStack();
            showMainFragment();
        }
        // Flags 6 are 2|4: the main page id goes onto the back stack so Back returns to it, and
        // the open transition plays.
        commitFragment(selected, payCode, 6);
    }

    @Override
    public void finish() {
        // 支付结果尚未确认时，先弹出短信提示框，由用户选择退出或回到充值界面
        if (PayHistory.hasLaunched()) {
            // The dialog is considered only when the current page id is set, is not in
            // SdkSelection, and the payment has not been checked.
            if (!PayCodes.onlineTypes.contains(fragmentId) && fragmentId != PayCodes.unsetValue
                    && !PayHistory.isChecked()) {
                int operatorCode = SdkEnv.getOperatorCode();
                if (operatorCode != -1) {
                    // operatorCode is used as a pay-method id to find the page to return to. With no
                    // such page, finish falls through to the normal close.
                    TypeFragment fragment = FragmentProvider.getFragment(operatorCode);
                    if (null != fragment) {
                        final FtnnSmsDialog dialog = new FtnnSmsDialog(this);
                        // 关闭充值中心
                        dialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                notifyPayFailed();
                                // Calls the framework finish directly, so this override's dialog
                                // check does not run a second time.
                                RechargeActivity.super.finish();
                            }
                        });
                        // 回到充值界面
                        final TypeFragment finalFragment = fragment;
                        final int finalOperatorCode = operatorCode;
                        dialog.setPayListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // switchFragment first resets to the main page when another page
                                // is showing, then pushes the found page.
                                switchFragment(finalFragment, finalOperatorCode);
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                        // Records the prompt with PayHistory, then returns so the activity stays
                        // open until the user presses a button.
                        PayHistory.incrementLaunch();
                        return;
                    }
                }
            }
        }

        // Reached on every close that shows no dialog. notifyPayFailed itself skips reporting when
        // the payment was checked.
        notifyPayFailed();

        super.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect rect = new Rect();
        // Uses the decor view's hit rectangle in its parent's coordinates and compares it with the
        // event's x and y.
        getWindow().getDecorView().getHitRect(rect);
        // Returning true consumes the event, so touches outside never reach a view or
        // onTouchEvent. This pairs with FLAG_WATCH_OUTSIDE_TOUCH set in onCreate.
        if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
            // 禁止触摸屏幕之外的区域
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(contentId);
        // 如果是在等待查询结果的 inquiryfragment，返回按键不起作用
        if (fragment instanceof InquiryFragment) {
            // The key is swallowed entirely, so neither the back stack nor fragmentId changes on
            // this page.
            return;
        }

        // The framework pops one back stack entry, or finishes the activity when there is none,
        // and that finish goes through the overridden finish above.
        super.onBackPressed();
        // Empty when nothing was pushed, and fragmentId then keeps its value.
        if (backStackIds.isEmpty()) {
            // 没有回退栈项目
            return;
        }

        // 恢复回退项目ID
        fragmentId = backStackIds.pop();
    }

    /**
     * 初始化界面
     * 
     * @param function 初始显示的充值方式ID
     */
    private void initPage(int function) {
        // 直接进入到MainFragment
        showMainFragment();

        // 指定了具体的充值方式时，直接加载该界面
        if (function != 67) {
            // Uses flags 6, so the main page stays on the back stack and Back from the requested
            // page returns to it.
            loadFragment(function, 6);
        }
    }

    /**
     * 清除回退栈
     */
    private void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Issues one asynchronous pop for each entry present; the pops take effect when the
        // fragment manager next runs its pending actions.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        backStackIds.clear();
    }

    @Override
    public void setFragmentIdFromChild(int fragmentId) {
        // this method will be called from child fragment.
        this.fragmentId = fragmentId;
    }

    /**
     * 加载充值方式对应的界面
     * 
     * @param function 切换到具体的充值方式
     */
    private void loadFragment(int function, int flags) {
        // 获取对应的Fragment
        BaseFragment toFrag = FragmentProvider.getFragment(function);
        // commitFragment ignores a null fragment from the provider, so the current page and
        // fragmentId are left as they are.
        commitFragment(toFrag, function, flags);
    }

    /**
     * 取代原有的充值方式
     * 
     * @param function 充值方式的ID
     */
    @Override
    public void setFragmentId(int function) {
        // 加载到了不一样的，替换当前的支付方式
        if (function != fragmentId) {
            // Skipped when the id is already shown, which avoids a duplicate page and a duplicate
            // back stack entry.
            loadFragment(function, 6);
        }
    }

    @Override
    public final int getCurrentFragmentId() {
        // 获取当前在页面上的是什么界面
        return fragmentId;
    }

    @Override
    public void pushFragment(BaseFragment cardFragment, int payCode) {
        // Flags 6 push the new page on top of the current one with the open transition.
        commitFragment(cardFragment, payCode, 6);
    }

    @Override
    public void pushResFragment(BaseFragment fragment, int fragmentId) {
        Logger.infoIfLevelAllows("pushResFragment: " + stateSaved);
        if (!stateSaved) {
            try {
                // 清空回退栈，并且替换成传入的Fragment
                commitFragment(fragment, fragmentId, 1);
            } catch (Exception e) {
                // Any exception from the commit queues the page for the next onResumeFragments
                // instead of dropping it.
                pendingFragments.add(new FragmentPage(fragment, fragmentId));
            }
        } else {
            pendingFragments.add(new FragmentPage(fragment, fragmentId));
        }
    }

    @Override
    public void replaceFragment(BaseFragment fragment, int fragmentId, int flags) {
        commitFragment(fragment, fragmentId, flags);
    }

    private void commitFragment(Fragment toFragment, int fragmentId, int flags) {
        // A null fragment or a finishing activity makes the whole call a no-op, including the
        // fragmentId update.
        if (null != toFragment && !isFinishing()) {
            if (shouldClearStack(flags)) {
                clearBackStack();
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (hasTransition(flags)) {
                // 打开界面的渐变动画
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
            transaction.replace(contentId, toFragment);
            if (shouldAddToBackStack(flags)) {
                // 记录当前界面ID，返回时恢复
                transaction.addToBackStack(String.valueOf(this.fragmentId));
                backStackIds.add(this.fragmentId);
            }

            transaction.commitAllowingStateLoss();
            // Set only after the outgoing id was recorded. For example, on the main page (67),
            // pushFragment(x, 5) with flags 6 pushes 67 and then sets fragmentId to 5.
            this.fragmentId = fragmentId;
        }
    }

    private void notifyPayFailed() {
        if (!PayHistory.isChecked()) {
            // The payment is reported as failed with code 6001 and the message looked up for that
            // code.
            String errorMsg = PayResult.lookupMessage(6001);
            Recharge.getListener().onPayResult(false, 6001, errorMsg,
                    OrderManager.getInstance().toRechargeOrder());

            Recharge.getListener().notifyDeliverGoods(false,
                    OrderManager.getInstance().toRechargeOrder());
        }
    }

    private boolean shouldClearStack(int flags) {
        // For example, flags 6 (binary 110) give false here, and flags 1 give true.
        return (flags & 1) == 1;
    }

    private boolean hasTransition(int flags) {
        return (flags & 4) == 4;
    }

    private boolean shouldAddToBackStack(int flags) {
        return (flags & 2) == 2;
    }
}
