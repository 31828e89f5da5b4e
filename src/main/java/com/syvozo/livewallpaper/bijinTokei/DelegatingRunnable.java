/*
 * Wraps an engine as a Runnable whose run simply calls its drawFrame method.
 */
package com.syvozo.livewallpaper.bijinTokei;

class DelegatingRunnable implements Runnable {
    final BijinTokeiEngine target;

    DelegatingRunnable(BijinTokeiEngine tgt) {
        target = tgt;
    }

    @Override
    public void run() {
        target.drawFrame();
    }
}
