package com.soldenix.ringtoneatlib;

import android.app.Activity;

// SKELETON: filled by the manage work.
public class ChooseContactActivity extends Activity {
}
