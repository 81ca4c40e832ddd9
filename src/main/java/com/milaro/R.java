package com.milaro;

public final class R {
    private R() {}
}
