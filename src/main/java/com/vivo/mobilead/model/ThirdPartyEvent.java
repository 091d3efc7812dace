package com.vivo.mobilead.model;

/** Third-party tracking events. */
public class ThirdPartyEvent {

    /** Each event's type number is the type of its tracking URLs in the ad JSON. */
    public enum AdEventType {
        LOADED(1), SHOW(2), CLICK(3), STARTPLAY(4), PLAYEND(5);

        private final int type;

        AdEventType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
