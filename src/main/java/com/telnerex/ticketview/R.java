package com.telnerex.ticketview;

public final class R {
    public static final class attr {
        public static final int tv_anchor1 = 2130969220;
        public static final int tv_anchor2 = 2130969221;
        public static final int tv_circleRadius = 2130969222;
        public static final int tv_circleSpace = 2130969223;
        public static final int tv_dashColor = 2130969224;
        public static final int tv_dashSize = 2130969225;
    }

    public static final class string {
        public static final int app_name = 2131689519;
    }

    public static final class styleable {
        public static final int[] TicketView = new int[]{2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225};
        public static final int TicketView_tv_anchor1 = 0;
        public static final int TicketView_tv_anchor2 = 1;
        public static final int TicketView_tv_circleRadius = 2;
        public static final int TicketView_tv_circleSpace = 3;
        public static final int TicketView_tv_dashColor = 4;
        public static final int TicketView_tv_dashSize = 5;
    }
}
