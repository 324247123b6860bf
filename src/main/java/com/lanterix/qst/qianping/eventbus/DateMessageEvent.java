package com.lanterix.qst.qianping.eventbus;

/**
 * The month picked on the voucher list, as the time of its first moment in milliseconds.
 */
public class DateMessageEvent {

    private Long longDate;

    public Long getLongDate() {
        return longDate;
    }

    public void setLongDate(Long longDate) {
        this.longDate = longDate;
    }
}
