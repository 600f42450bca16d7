// Stand-in for the Tencent (QQ) Open SDK's IUiListener: the result of a sign-in, share or API call.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
