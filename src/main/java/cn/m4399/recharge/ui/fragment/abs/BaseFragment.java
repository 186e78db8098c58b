/*
 * Base for every recharge page, supplying resource lookups by name, a name-based child finder over
 * rootView, message and call dialogs, and sizing of the root view. The host is reached through
 * fragmentListener, a no-op listener until onAttach replaces it with the host activity. The
 * lifecycle order is: onAttach sets the listener, onCreate calls the subclass's initData,
 * onActivityCreated binds the cancel and telephone buttons, and onResume resizes the root view.
 * rootView is not assigned in this class, so subclasses set it before onActivityCreated, since
 * findViewByName reads it.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.strategy.role.RoleInfoStrategy;
import cn.m4399.recharge.control.strategy.subject.SubjectFormatter;
import cn.m4399.recharge.model.Account;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.provider.AppEnv;
import cn.m4399.recharge.ui.widget.MessageDialog;
import cn.m4399.recharge.ui.widget.TitledMessageDialog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 描述：充值插件的所有界面的基类，提供资源查找、按名称查找子控件（{@link #findViewByName(String)}）、
 * 对话框以及根布局尺寸调整等公共功能。
 */
public abstract class BaseFragment extends Fragment {
    /**
     * account, roleInfoStrategy, payInfo and strategy are not set here; a subclass's initData
     * fills them, and the card page fills all four.
     */
    protected Account account;
    protected RoleInfoStrategy roleInfoStrategy;
    public OrderManager payInfo;
    protected SubjectFormatter strategy;

    protected View rootView;

    /**
     * Calls made before onAttach land here and do nothing, and getCurrentPageId returns 0.
     */
    public FragmentChangedListener fragmentListener = new FragmentChangedListener() {

        @Override
        public void pushFragment(BaseFragment frag, int id) {

        }

        @Override
        public void replaceFragment(BaseFragment frag, int id, int strategy) {

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void pushPendingFragment(BaseFragment frag, int id) {

        }

        @Override
        public void switchPage(int nextId) {

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCurrentPageId() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setPageId(int nextId) {

        }
    };

    final void callPhone(String phone) {
        // ACTION_CALL with a tel: URI places the call directly rather than opening the dialer, and
        // the number is used exactly as given.
        Uri uri = Uri.parse("tel:" + phone);
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        intent.setData(uri);
        startActivity(intent);
    }

    // ////////////////////////////////////////////////////////////////
    // resources finder, immutable resources. //
    // ////////////////////////////////////////////////////////////////

    public static int R(String name, String resType) {
        // Resolves a resource id by name and type through FtnnRes; the helpers below fix the type
        // to drawable, id, layout or string.
        return FtnnRes.R(name, resType);
    }

    /**
     * Get drawable res id of the named image.
     * 
     * @param name
     * @return
     */
    public static int RDrawable(String name) {
        return R(name, "drawable");
    }

    /**
     * Get id of component whose id is named name.
     * 
     * @param name
     * @return
     */
    public static int RId(String name) {
        return R(name, "id");
    }

    /**
     * Get layout id of the named layout.
     *
     * @param name
     * @return
     */
    public static int RLayout(String name) {
        return R(name, "layout");
    }

    /**
     * Get the named string id of 'string' type.
     * 
     * @param name
     * @return
     */
    public static int RString(String name) {
        return R(name, "string");
    }

    /**
     * Get the string literal of the giving id.
     * 
     * @param name
     * @return
     */
    public static String RStringStr(String name) {
        // Returns the string's text, not its id as RString does.
        return FtnnRes.RStringStr(name);
    }

    // ////////////////////////////////////////////////////////////////
    // view finder //
    // ////////////////////////////////////////////////////////////////

    /**
     * 弹出要求用户确认的提示信息对话框
     *
     * @param message
     */
    public void showConfirmDialog(String message) {
        // The message is both the text shown and the number dialed on confirm; bindClickListeners
        // passes the telephone view's text here.
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setMessage(message);
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm dials before dismissing, while cancel only dismisses.
                callPhone(message);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 按资源名查找本界面的子控件
     *
     * @param resName
     *            子组件资源name
     * @return
     */
    public View findViewByName(String resName) {
        // The id is looked up by name on every call; rootView must be set, and a view missing from
        // it gives null.
        return rootView.findViewById(RId(resName));
    }

    // ////////////////////////////////////////////////////////////////
    // life-cycle and system callback //
    // ////////////////////////////////////////////////////////////////

    /**
     * 初始化实例变量
     */
    protected abstract void initData();

    /**
     * 动态设置根布局的宽和高
     */
    protected void adjustLayoutSize() {
        // Does nothing when the root view is missing or has no layout params yet.
        if (rootView != null) {
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            if (lp == null) {
                return;
            }
            // 竖屏时宽取较小值、高取较大值，横屏时相反
            int w = AppEnv.getAppContext().getResources()
                    .getDimensionPixelSize(R("m4399_rec_page_width", "dimen"));
            int h = AppEnv.getAppContext().getResources()
                    .getDimensionPixelSize(R("m4399_rec_page_height", "dimen"));
            // The two sizes are sorted so orientation alone decides which is the width. Example:
            // 600 and 400 give longSide 600, shortSide 400; portrait then sets 400 wide by 600 high.
            int longSide = w >= h ? w : h;
            int shortSide = w > h ? h : w;

            // Only the two portrait constants take the portrait branch; any other setting gets the
            // landscape sizes.
            int orientation = RechargeSettings.getSettings().getOrientation();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                lp.width = shortSide;
                lp.height = longSide;
            } else {
                lp.width = longSide;
                lp.height = shortSide;
            }
            rootView.setLayoutParams(lp);
        }
    }

    /**
     * 为本fragment的所有按钮添加监听器
     */
    protected void bindClickListeners() {
        // Each button is optional, and a layout without it gets no listener. The cancel view is
        // cast to LinearLayout and the telephone view to TextView, so views with those names must
        // have those types.
        LinearLayout bt = (LinearLayout) findViewByName("sdk_cancel");
        if (bt != null) {
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });
        }

        TextView telBtn = (TextView) findViewByName("sdk_telephone");
        if (telBtn != null) {
            telBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text shown on the button is the number the confirm dialog dials.
                    showConfirmDialog(((TextView) v).getText().toString());
                }
            });
        }

    }

    public final int currentPageId() {
        // Reads the host's current page id through the listener, which gives 0 before attach.
        return fragmentListener.getCurrentPageId();
    }

    public void closeActivity() {
        // Goes through the host's finish, which in the recharge activity may show an exit prompt
        // instead of closing.
        getActivity().finish();
    }

    /**
     * 弹出的对话框中的信息
     *
     * @param code
     *            服务端返回的code
     * @return
     */
    public String getMessage(int code) {
        // Uses the same PayResult lookup the activity uses for its cancel message.
        return PayResult.resolveMessage(code);
    }

    /**
     * 表示成功与否的对话框，在本fragment中所有信息提示均调用该方法，如成功与否、余额（不足）等信息
     *
     * @param title
     * @param message
     */
    public void showMessage(String title, String message) {
        TitledMessageDialog dialog = new TitledMessageDialog(getActivity());
        dialog.setTitle(title);
        // The message passes through StringUtils.pucToSBC before display, while the title is set
        // as given.
        dialog.setMessage(StringUtils.pucToSBC(message));

        dialog.show();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // implements life-cycle for fragment //
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
     @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the views exist, so the button lookups can find them.
        bindClickListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that the host activity implements the callback interface
        try {
            // The host must implement FragmentChangedListener; otherwise the rethrown
            // ClassCastException names the activity.
            fragmentListener = (FragmentChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragChangedListener");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before any view exists, which is why the card page sets mId before calling
        // this.
        initData();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * 恢复时重新调整根布局的宽和高
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the root view's size follows the configured orientation each
        // time the page comes back.
        adjustLayoutSize();
    }
}
