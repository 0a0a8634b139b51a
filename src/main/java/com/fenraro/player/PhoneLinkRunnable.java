package com.fenraro.player;

/**
 * Reports a link result back to the phone link. Kind 0 reports an upload; any other kind reports a
 * received link.
 */
public final class PhoneLinkRunnable implements Runnable {
    public final int kind;
    public final PhoneLink link;
    public final LinkResult result;

    public PhoneLinkRunnable(PhoneLink link, LinkResult result, int kind) {
        this.kind = kind;
        this.link = link;
        this.result = result;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: PhoneLink.notifyUploaded(link, result); break;
            default: PhoneLink.notifyReceived(link, result);
        }
    }
}
