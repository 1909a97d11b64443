package com.ly.example;

// A plugin that AppConfig.json names; the SDK creates it at init.
public class ExamplePlugin {
    public static int created = 0;

    public ExamplePlugin() {
        created++;
    }
}
