/*
 * A flat coupon record that can be fully changed: every field has a getter and a setter, so code
 * can build or edit one in place rather than only reading parsed data.
 */
package com.lanterix.qst.qianping.bean;

import java.math.BigDecimal;

public class CouponsBean {

    private int type;
    private BigDecimal amount;
    private BigDecimal consume;
    private int id;
    private int remainCount;
    /**
     * cutMoney is an int while amount, consume, realMoney and vipPrice are BigDecimal, so
     * combining them needs a conversion such as BigDecimal.valueOf(cutMoney).
     */
    private int cutMoney;
    /**
     * state and isOneSale are int codes with no constants defined here.
     */
    private int state;
    /**
     * realMoney is stored, not computed from the other fields, and no setter keeps any of them in
     * step.
     */
    private BigDecimal realMoney;
    private String name;
    private int isOneSale;
    private BigDecimal vipPrice;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getConsume() {
        return consume;
    }

    public void setConsume(BigDecimal consume) {
        this.consume = consume;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public int getCutMoney() {
        return cutMoney;
    }

    public void setCutMoney(int cutMoney) {
        this.cutMoney = cutMoney;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public BigDecimal getRealMoney() {
        return realMoney;
    }

    public void setRealMoney(BigDecimal realMoney) {
        this.realMoney = realMoney;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsOneSale() {
        return isOneSale;
    }

    public void setIsOneSale(int isOneSale) {
        this.isOneSale = isOneSale;
    }

    public BigDecimal getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(BigDecimal vipPrice) {
        this.vipPrice = vipPrice;
    }
}
