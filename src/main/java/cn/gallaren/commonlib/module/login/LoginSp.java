/*
 * Holds one eagerly created instance whose SharedPreferences field stays null until init is
 * called; each init call opens the private "login" file again from the given context.
 */
package cn.gallaren.commonlib.module.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地登录信息存储，每个进程一个
 */
public class LoginSp {
    private static final LoginSp loginSp = new LoginSp();
    private SharedPreferences sp;

    public static LoginSp instance() {
        return loginSp;
    }

    public void init(Context context) {
        sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }
}
