/*
 * Runnable that ends a web auth request through WebAuthResponseHandler. Unlike
 * WebAuthSecondaryTask, mode 0 here means failure, and any other mode means a response arrived.
 */
package com.galrotia.animeboya.activities;

public final class WebAuthTask implements Runnable {

    public final int mode;

    public final WebAuthResponseHandler owner;

    public WebAuthTask(WebAuthResponseHandler owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                WebAuthResponseHandler.dismissAfterFailure(owner);
                break;
            default:
                WebAuthResponseHandler.dismissAfterResponse(owner);
                break;
        }
    }
}
