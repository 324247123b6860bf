/*
 * Holds the detail of one comment under result: the comment and its poster (id, userId, nickname,
 * icon, headImg, text, createdAt), its shop (shopId, shopName, address, distance, perCapita), the
 * attached files as FileListBean with their fileType, and the comment and star counts.
 */
package com.lanterix.qst.qianping.bean;

import java.util.List;

public class XiangQingBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private int id;
        private int userId;
        private int shopId;
        private String shopName;
        private String nickname;
        private String icon;
        private String headImg;
        private String comment;
        private String address;
        private long createdAt;
        /**
         * perCapita is kept as a String, unlike the numeric distance, so no arithmetic can be done
         * on it without parsing.
         */
        private double distance;
        private String perCapita;
        private int fileType;
        private List<FileListBean> fileList;
        private int commentCount;
        private int isUserStar;
        /**
         * isStar, starCount and shopStarCount are the only fields with setters, so they can be
         * changed on the loaded object; isUserStar sits beside them but keeps whatever value was
         * loaded.
         */
        private int isStar;
        private int starCount;
        private int shopStarCount;

        public int getId() {
            return id;
        }

        public int getUserId() {
            return userId;
        }

        public int getShopId() {
            return shopId;
        }

        public String getShopName() {
            return shopName;
        }

        public String getNickname() {
            return nickname;
        }

        public String getIcon() {
            return icon;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getComment() {
            return comment;
        }

        public String getAddress() {
            return address;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public double getDistance() {
            return distance;
        }

        public String getPerCapita() {
            return perCapita;
        }

        public int getFileType() {
            return fileType;
        }

        public List<FileListBean> getFileList() {
            return fileList;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public int getIsUserStar() {
            return isUserStar;
        }

        public int getIsStar() {
            return isStar;
        }

        public void setIsStar(int isStar) {
            this.isStar = isStar;
        }

        public int getStarCount() {
            return starCount;
        }

        /**
         * The setter stores the value as given and nothing ties starCount to isStar, so code that
         * changes one has to update the other itself.
         */
        public void setStarCount(int starCount) {
            this.starCount = starCount;
        }

        public int getShopStarCount() {
            return shopStarCount;
        }

        public void setShopStarCount(int shopStarCount) {
            this.shopStarCount = shopStarCount;
        }
    }
}
