/*
 * Exposes a list of channels and refreshes the entry for one given channel.
 */
package com.fenraro.player;

import java.util.List;

public interface NowList {
    List<Channel> getItems();

    void refreshNow(Channel channel);
}
