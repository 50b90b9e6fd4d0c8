/*
 * Declares an Activity subclass that adds no behaviour of its own.
 */
package com.pelnovik.activity;

import android.app.Activity;

public class GuideActivity extends Activity {
}
