package com.jalnera;

public final class R {
    private R() {}
}
