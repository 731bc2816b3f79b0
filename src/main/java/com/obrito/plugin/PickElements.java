/*
 * Scrollable contact list built from ContactInfo entries parsed from JSON. setContent shows or
 * hides the header, then inflates one block per contact, using the last-paragraph layout for the
 * final one. bindContactBlock fills each block's label, phone, email and website fields. Each
 * filled field becomes a styled, clickable link whose click goes to the ContactListener set
 * through setListener; without a listener, clicks do nothing.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;

import java.util.List;

public class PickElements extends NestedScrollView {
    public ContactListener listener;

    public TextView helpText;
    public LinearLayout contactList;

    public PickElements(Context context) {
        super(context);
        initViews(context);
    }

    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(
                R.layout.sypi_contact,
                this,
                true
        );
        helpText = findViewById(R.id.helpText);
        contactList = findViewById(R.id.contactList);
    }

    public void setListener(ContactListener listener) {
        this.listener = listener;
    }

    public void applyTheme(ConfigManager2 c) {
        FormStyle style = c.getStyle();
        style.applyBackground(this);
        style.applyOnSurfaceText(helpText);
    }

    public void setContent(ConfigManager2 c, List<ContactInfo> contacts, String header) {
        // Null and zero-length headers both clear and hide the header.
        if (TextUtils.isEmpty(header)) {
            helpText.setText("");
            helpText.setVisibility(GONE);
        } else {
            helpText.setText(header);
            helpText.setVisibility(VISIBLE);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Existing children of contactList are not removed, so each call adds to what is already
        // shown. With three contacts, blocks 0 and 1 use ContactBlock and block 2 uses
        // LastContactBlock.
        for (int i = 0; i < contacts.size(); i++) {
            ContactBlock block;
            if (i != contacts.size() - 1) {
                block = new ContactBlock(inflater, contactList);
            } else {
                block = new LastContactBlock(inflater, contactList);
            }
            ContactInfo contact = contacts.get(i);
            contactList.addView(bindContactBlock(c, block, contact));
        }
    }

    public View bindContactBlock(ConfigManager2 c, ContactBlock block, ContactInfo contact) {
        Resources res = getResources();
        FormStyle style = c.getStyle();
        int linkColor = style.getLinkColor();

        style.applyOnSurfaceText(block.label);
        block.label.setText(contact.label);
        style.applyOnSurfaceText(block.phone);
        final String phone = contact.phone;
        String phoneLabel;
        // visible defaults to false and the JSON constructor never sets it, so unless a caller
        // sets it the label comes from content, while a click still passes the real number.
        if (contact.visible) {
            phoneLabel = phone;
        } else {
            phoneLabel = c.getContent("more", "menu", "contactUs").getValue();
        }
        // The phone view is styled and made clickable only when a number exists; applyLinkStyle is
        // the only step here that sets a field VISIBLE.
        if (!TextUtils.isEmpty(phone)) {
            applyLinkStyle(
                    res,
                    block.phone,
                    phoneLabel,
                    R.string.sypi_more_contact_us_phone_x,
                    linkColor,
                    7
            );
            block.phone.setOnClickListener(v -> {
                onPhoneClick(phone, v);
            });
        }
        style.applyOnSurfaceText(block.email);
        final String email = contact.email;
        if (!TextUtils.isEmpty(email)) {
            applyLinkStyle(
                    res,
                    block.email,
                    email,
                    R.string.sypi_more_contact_us_email_x,
                    linkColor,
                    7
            );
            block.email.setOnClickListener(v -> {
                onEmailClick(email, v);
            });
        }
        style.applyOnSurfaceText(block.linkText);
        String linkText = contact.linkText;
        final String linkUrl = contact.linkUrl;
        // This branch checks the URL, but applyLinkStyle returns early when linkText is empty, so
        // such a block keeps its text and visibility while still getting the click listener.
        if (!TextUtils.isEmpty(linkUrl)) {
            applyLinkStyle(
                    res,
                    block.linkText,
                    linkText,
                    R.string.sypi_more_contact_us_website_label,
                    linkColor,
                    0
            );
            final ContactInfo info = contact;
            block.linkText.setOnClickListener(v -> {
                onWebsiteClick(linkUrl, info, v);
            });
        }
        return block.view;
    }

    public final void onPhoneClick(String phone, View v) {
        if (null != listener) {
            listener.onPhoneSelected(phone);
        }
    }

    public final void onEmailClick(String email, View v) {
        if (null != listener) {
            listener.onEmailSelected(email);
        }
    }

    public final void onWebsiteClick(String url, ContactInfo info, View v) {
        if (null != listener) {
            listener.onWebsiteSelected(url, info.linkText);
        }
    }

    /**
     * Formats the label into the string resource, then bolds, colors and underlines the range from
     * labelLen to the end. A labelLen of 7 on a 20-character result styles characters 7 through
     * 19, and a labelLen of 0 styles all of it. labelLen must not exceed the formatted length, and
     * an empty label leaves the view untouched.
     */
    public void applyLinkStyle(Resources res, TextView text, String label, int format, int linkColor, int labelLen) {
        if (TextUtils.isEmpty(label)) {
            return;
        }
        SpannableString linkSpan = new SpannableString(String.format(res.getString(format), label));
        int len = linkSpan.length();
        linkSpan.setSpan(new StyleSpan(Typeface.BOLD), labelLen, len, 0);
        linkSpan.setSpan(new ForegroundColorSpan(linkColor), labelLen, len, 0);
        linkSpan.setSpan(new UnderlineSpan(), labelLen, len, 0);
        text.setText(linkSpan);
        text.setVisibility(VISIBLE);
    }

    /**
     * Has the same fields as ContactBlock but is inflated from its own layout with its own label
     * id, and is used for the final contact.
     */
    public static class LastContactBlock extends ContactBlock {
        public LastContactBlock(LayoutInflater inflater, ViewGroup list) {
            super(inflater, list);
        }

        @Override
        public int getLabelId() {
            return R.id.last_paragraph_label;
        }

        @Override
        public int getLayoutId() {
            return R.layout.sypi_contact_last_paragraph;
        }
    }

    public static class ContactBlock {
        public final View view;
        public final TextView label;
        public final TextView phone;
        public final TextView email;
        public final TextView linkText;

        /**
         * getLayoutId and getLabelId are called during construction, so subclass overrides take
         * effect here; this works because they return constants and read no subclass state. The
         * view is inflated unattached, and the caller adds it to the list.
         */
        public ContactBlock(LayoutInflater inflater, ViewGroup list) {
            view = inflater.inflate(getLayoutId(), list, false);
            label = view.findViewById(getLabelId());
            phone = view.findViewById(R.id.sypi_contact_block_text_phone);
            email = view.findViewById(R.id.sypi_contact_block_text_email);
            linkText = view.findViewById(R.id.sypi_contact_block_link_text);
        }

        public int getLabelId() {
            return R.id.sypi_contact_block_text_label;
        }

        public int getLayoutId() {
            return R.layout.sypi_contact_block;
        }
    }

    public static class ContactInfo {
        public String label;
        public String phone;
        public String email;
        public String linkText;
        public String linkUrl;
        public boolean visible = false;

        /**
         * Each field is set only when its JSON string is non-empty, so absent or empty entries
         * leave the field null.
         */
        public ContactInfo(JsonObject info) {
            String label = JsonTool.getStringOrEmpty(info, "label");
            if (!TextUtils.isEmpty(label)) {
                this.label = label;
            }
            String phone = JsonTool.getStringOrEmpty(info, "phone");
            if (!TextUtils.isEmpty(phone)) {
                this.phone = phone;
            }
            String email = JsonTool.getStringOrEmpty(info, "email");
            if (!TextUtils.isEmpty(email)) {
                this.email = email;
            }
            String linkText = JsonTool.getStringOrEmpty(info, "link_text");
            if (!TextUtils.isEmpty(linkText)) {
                this.linkText = linkText;
            }
            String linkUrl = JsonTool.getStringOrEmpty(info, "link_url");
            if (!TextUtils.isEmpty(linkUrl)) {
                this.linkUrl = linkUrl;
            }
        }
    }
}
