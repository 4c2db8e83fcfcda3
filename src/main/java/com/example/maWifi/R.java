package com.example.maWifi;

public final class R {
    private R() {}
}
