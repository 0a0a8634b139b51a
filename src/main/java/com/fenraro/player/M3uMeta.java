/*
 * Mutable holder for three string values, agent, referer and epg. Each field starts null until
 * set, and the setters store any value, null included, without checks.
 */
package com.fenraro.player;

public final class M3uMeta {

    private String agent;

    private String referer;

    private String epg;

    public final String getAgent() {
        return this.agent;
    }

    public final String getEpg() {
        return this.epg;
    }

    public final String getReferer() {
        return this.referer;
    }

    public final void setAgent(String agent) {
        this.agent = agent;
    }

    public final void setEpg(String epg) {
        this.epg = epg;
    }

    public final void setReferer(String referer) {
        this.referer = referer;
    }
}
