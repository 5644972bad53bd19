package com.ralvotix.app;

import android.app.Activity;

/**
 * Nothing starts it: AddDoingActivity.toRegister is never called.
 */
public class RegisterActivity extends Activity {
}
