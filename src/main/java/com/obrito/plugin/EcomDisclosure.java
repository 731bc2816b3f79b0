/*
 * Builds one e-commerce disclosure string from config content. It reads the DC and PLCC disclosure
 * texts and their placeholders from "apply"/"prequal", and replaces each placeholder with the
 * matching product name from the business-rule constants. The DC text comes first and the PLCC
 * text second, separated by a single space.
 */
package com.obrito.plugin;

import kotlin.text.Regex;

public abstract class EcomDisclosure {

    /**
     * Case-insensitive regex for the literal token "[client]", so "[Client]" and "[CLIENT]" match
     * too.
     */
    public static final Regex CLIENT_PATTERN = new Regex("(?i)\\[client\\]");


    public static String buildEcomDisclosure(ConfigManager2 content) {
        final String clientPlccProduct = content.getBusinessRules().getString("constants", "plccProductName");
        final String clientDcProduct = content.getBusinessRules().getString("constants", "dcProductName");


        String ecomDisclosureThreeDc = content.getContent("apply", "prequal", "ecomDisclosureThreeDC").getText();
        String placeholderDc = content.getContent("apply", "prequal", "ecomDisclosureThreeDC").getPlaceholder();
        String ecomDisclosureThreePlcc = content.getContent("apply", "prequal", "ecomDisclosureThreePLCC").getText();
        String placeholderPlcc = content.getContent("apply", "prequal", "ecomDisclosureThreePLCC").getPlaceholder();



        StringBuilder ecomText = new StringBuilder();
        // String.replace is literal and replaces every occurrence; for example, text "Use your X"
        // with placeholder "X" and product "Gold" becomes "Use your Gold " with the trailing space
        // before the PLCC text.
        ecomText.append(String.format("%s ",ecomDisclosureThreeDc.replace(placeholderDc, clientDcProduct )));
        ecomText.append(String.format("%s", ecomDisclosureThreePlcc.replace(placeholderPlcc, clientPlccProduct)));


        return ecomText.toString();

    }


}
