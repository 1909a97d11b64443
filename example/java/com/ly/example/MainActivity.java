package com.ly.example;

import android.app.Activity;

// The game's launcher and main activity.
public class MainActivity extends Activity {
}
