/*
 * Declares the callback through which a fragment-switch request passes a numeric code and a Bundle
 * of values.
 */
package com.pelnovik.fragment;

import android.os.Bundle;

/**
 * 切换Fragment的事件监听接口
 */
public interface OnSwitchFragmentListener {

    int CODE_SWITCH_DEFAULT = 0;
    int CODE_SWITCH_HOME = CODE_SWITCH_DEFAULT + 1;
    int CODE_SWITCH_PROPERTY = CODE_SWITCH_HOME + 1;
    int CODE_SWITCH_MY = CODE_SWITCH_PROPERTY + 1;
    /**
     * From MY (3), the codes run REGISTER 5, LOGIN 6, AUTHPHONE 7, FILL 8, SUBMIT 9 and REPAIR 10.
     */
    int CODE_SWITCH_REGISTER = CODE_SWITCH_MY + 2;
    int CODE_SWITCH_LOGIN = CODE_SWITCH_MY + 3;
    int CODE_SWITCH_AUTHPHONE = CODE_SWITCH_MY + 4;
    int CODE_SWITCH_FILL = CODE_SWITCH_MY + 5;
    int CODE_SWITCH_SUBMIT = CODE_SWITCH_MY + 6;
    int CODE_SWITCH_REPAIR = CODE_SWITCH_MY + 7;

    /**
     * @param code         切换Fragment的编码
     * @param switchBundle 切换过程中的值
     */
    void callBack(int code, Bundle switchBundle);
}
