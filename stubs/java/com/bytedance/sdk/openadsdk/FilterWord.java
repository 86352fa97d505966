/*
 * Stand-in for the TouTiao ad SDK's dislike reason, as an express ad lists them.
 */
package com.bytedance.sdk.openadsdk;

public class FilterWord {
    private final String name;

    FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
