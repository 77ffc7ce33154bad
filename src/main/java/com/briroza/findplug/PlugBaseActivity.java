package com.briroza.findplug;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the coupon finder's own screens.
 */
public class PlugBaseActivity extends AppCompatActivity {
}
