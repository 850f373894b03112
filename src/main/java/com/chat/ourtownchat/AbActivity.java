package com.chat.ourtownchat;

import android.app.Activity;

/**
 * SetActivity 的父类，只用 Activity 本身的方法。
 */
public class AbActivity extends Activity {
}
