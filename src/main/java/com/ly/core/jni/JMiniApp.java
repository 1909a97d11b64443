package com.ly.core.jni;

// Handed to the native core by name (lywx.cls.*).
public class JMiniApp {
}
