package com.chat.ourtownchat;

import com.calvemex.estate.BaseActivity;

/**
 * SetActivity 的父类：即程序的界面父类，加入界面栈，退出登录时一并关闭。
 */
public class AbActivity extends BaseActivity {
}
