/*
 * Runnable that ends a secondary web auth step through static dismiss handlers on
 * WebAuthSecondaryHandler: mode 0 runs the response handler, and any other mode runs the failure
 * handler.
 */
package com.galrotia.animeboya.activities;

public final class WebAuthSecondaryTask implements Runnable {

    public final int mode;

    public final WebAuthSecondaryHandler owner;

    public WebAuthSecondaryTask(WebAuthSecondaryHandler owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                WebAuthSecondaryHandler.dismissAfterResponse(owner);
                break;
            default:
                WebAuthSecondaryHandler.dismissAfterFailure(owner);
                break;
        }
    }
}
