package com.net.api;

/**
 * The app's hook, told which creative size and app type a native ad view is added with.
 */
public interface NetNativeView {
    /**
     * viewType is the creative size, viewStyle the app type.
     */
    void onAddView(String viewType, String viewStyle);
}
