/*
 * Holds four strings for a card. The fields are public and have setters; nothing is validated, and
 * every field starts as null.
 */
package com.synezo.calllogmanager.c;

public class CardText {
    /**
     * Being public, this field can be read or assigned directly without going through the
     * accessors.
     */
    public String title;
    public String subtitle;
    public String body;
    public String footer;

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setTitle(String s) {
        this.title = s;
    }

    public String getBody() {
        return this.body;
    }

    public void setSubtitle(String s) {
        this.subtitle = s;
    }

    public String getFooter() {
        return this.footer;
    }

    public void setBody(String s) {
        this.body = s;
    }

    public void setFooter(String s) {
        this.footer = s;
    }
}
