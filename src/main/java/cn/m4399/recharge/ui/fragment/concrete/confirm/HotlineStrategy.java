package cn.m4399.recharge.ui.fragment.concrete.confirm;

/**
 * Calls the operator hotline of an SMS pay type, after the user confirms the number.
 */
class HotlineStrategy {
    final SmsCfmFragment fragment;
    final String hotline;

    HotlineStrategy(SmsCfmFragment fragment, String hotline) {
        this.fragment = fragment;
        this.hotline = hotline;
    }

    void placeACall() {
        fragment.showConfirmDialog(hotline);
    }
}
