/*
 * Contract for screen fragments: answer a return-button press, and finish once through a callback.
 */
package tokyo.yaya.hiraganasenki.fragment;

/**
 * フラグメント共通インターフェース
 */

public interface BaseFragment {
    Boolean setClickReturnBtn();

    void callFinish(BaseCallback callback);

    public interface BaseCallback {
        void callbackFunction();
    }
}
