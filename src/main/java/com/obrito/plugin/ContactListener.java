package com.obrito.plugin;

/**
 * Taps on the contact-us list: a phone number, an email address or a website link.
 */
public interface ContactListener {
    void onPhoneSelected(String phone);

    void onEmailSelected(String email);

    void onWebsiteSelected(String url, String title);
}
