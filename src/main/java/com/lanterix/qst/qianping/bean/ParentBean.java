/*
 * Carries a response made of a message, a code kept as text, and a nested ResultBean record, all
 * set and read through plain accessors with no checks. ResultBean holds a nickname and an icon as
 * strings plus a long run of fields typed Object. Whatever value is stored in those fields comes
 * back unchanged, so callers must test its runtime type before using it. Every field stays null
 * until its setter runs.
 */
package com.lanterix.qst.qianping.bean;

public class ParentBean {

    private String msg;
    /**
     * Stays null when never set, so callers of getResult must check it before reading the nested
     * fields.
     */
    private ResultBean result;
    /**
     * Kept as a String, so callers compare it with equals, since == on strings tests identity
     * rather than content.
     */
    private String code;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Static nested, so it can be created without a ParentBean instance and filled on its own.
     */
    public static class ResultBean {

        private String nickname;
        private String icon;
        /**
         * This field and all those below it are typed Object. A number, string or other value
         * stored here is returned as is, so readers need an instanceof check or a cast, and a
         * wrong cast fails at runtime with ClassCastException.
         */
        private Object isStarEachother;
        private Object isUserStar;
        private Object integral;
        private Object userType;
        private Object parentId;
        private Object type;
        private Object liveLocation;
        private Object createdAt;
        private Object unAccountIntegral;
        private Object loseIntegral;
        private Object firstBuy;
        private Object registerLocation;
        private Object date;
        private Object head;
        private Object startTime;
        private Object endTime;
        private Object phone;
        private Object inviteCount;
        /**
         * The Decimal-suffixed fields sit beside integral, unAccountIntegral and loseIntegral as
         * separate fields, and nothing in this class keeps each pair in step.
         */
        private Object integralDecimal;
        private Object unAccountIntegralDecimal;
        private Object loseIntegralDecimal;
        private Object isOfficial;
        private Object timeStr;

        /**
         * Returns the stored reference, or null if setNickname was never called.
         */
        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        /**
         * Like the other Object getters, returns the raw stored value, whose type depends entirely
         * on what the setter received.
         */
        public Object getIsStarEachother() {
            return isStarEachother;
        }

        public void setIsStarEachother(Object isStarEachother) {
            this.isStarEachother = isStarEachother;
        }

        public Object getIsUserStar() {
            return isUserStar;
        }

        public void setIsUserStar(Object isUserStar) {
            this.isUserStar = isUserStar;
        }

        public Object getIntegral() {
            return integral;
        }

        public void setIntegral(Object integral) {
            this.integral = integral;
        }

        public Object getUserType() {
            return userType;
        }

        public void setUserType(Object userType) {
            this.userType = userType;
        }

        public Object getParentId() {
            return parentId;
        }

        public void setParentId(Object parentId) {
            this.parentId = parentId;
        }

        public Object getType() {
            return type;
        }

        public void setType(Object type) {
            this.type = type;
        }

        public Object getLiveLocation() {
            return liveLocation;
        }

        public void setLiveLocation(Object liveLocation) {
            this.liveLocation = liveLocation;
        }

        public Object getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(Object createdAt) {
            this.createdAt = createdAt;
        }

        public Object getUnAccountIntegral() {
            return unAccountIntegral;
        }

        public void setUnAccountIntegral(Object unAccountIntegral) {
            this.unAccountIntegral = unAccountIntegral;
        }

        public Object getLoseIntegral() {
            return loseIntegral;
        }

        public void setLoseIntegral(Object loseIntegral) {
            this.loseIntegral = loseIntegral;
        }

        public Object getFirstBuy() {
            return firstBuy;
        }

        public void setFirstBuy(Object firstBuy) {
            this.firstBuy = firstBuy;
        }

        public Object getRegisterLocation() {
            return registerLocation;
        }

        public void setRegisterLocation(Object registerLocation) {
            this.registerLocation = registerLocation;
        }

        public Object getDate() {
            return date;
        }

        public void setDate(Object date) {
            this.date = date;
        }

        public Object getHead() {
            return head;
        }

        public void setHead(Object head) {
            this.head = head;
        }

        public Object getStartTime() {
            return startTime;
        }

        public void setStartTime(Object startTime) {
            this.startTime = startTime;
        }

        public Object getEndTime() {
            return endTime;
        }

        public void setEndTime(Object endTime) {
            this.endTime = endTime;
        }

        public Object getPhone() {
            return phone;
        }

        public void setPhone(Object phone) {
            this.phone = phone;
        }

        public Object getInviteCount() {
            return inviteCount;
        }

        public void setInviteCount(Object inviteCount) {
            this.inviteCount = inviteCount;
        }

        public Object getIntegralDecimal() {
            return integralDecimal;
        }

        public void setIntegralDecimal(Object integralDecimal) {
            this.integralDecimal = integralDecimal;
        }

        public Object getUnAccountIntegralDecimal() {
            return unAccountIntegralDecimal;
        }

        public void setUnAccountIntegralDecimal(Object unAccountIntegralDecimal) {
            this.unAccountIntegralDecimal = unAccountIntegralDecimal;
        }

        public Object getLoseIntegralDecimal() {
            return loseIntegralDecimal;
        }

        public void setLoseIntegralDecimal(Object loseIntegralDecimal) {
            this.loseIntegralDecimal = loseIntegralDecimal;
        }

        /**
         * Stored as Object like the other flags, so a caller cannot assume it is a Boolean without
         * checking.
         */
        public Object getIsOfficial() {
            return isOfficial;
        }

        public void setIsOfficial(Object isOfficial) {
            this.isOfficial = isOfficial;
        }

        public Object getTimeStr() {
            return timeStr;
        }

        /**
         * Accepts any value, including null, and overwrites the previous one without checks, as
         * every setter in this file does.
         */
        public void setTimeStr(Object timeStr) {
            this.timeStr = timeStr;
        }
    }
}
