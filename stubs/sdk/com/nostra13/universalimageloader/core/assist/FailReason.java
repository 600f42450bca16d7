// Stand-in for universal-image-loader's FailReason: why an image could not be loaded.
package com.nostra13.universalimageloader.core.assist;

public class FailReason {

    private final Throwable cause;

    public FailReason(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "FailReason{" + cause + "}";
    }
}
