/*
 * Builds the full request URLs for the app's backend HTTP endpoints by joining one base address,
 * read at startup, to fixed relative paths. Every URL is computed once, when the class is first
 * loaded. Later changes to the base setting do not reach URLs already built, while any URL field
 * other than the base can still be reassigned at runtime, since only the base is final. The ending
 * of each path shows how callers finish the URL. A trailing "?" expects a query string to be
 * appended, a trailing "=" expects a single value, and a trailing "/" expects a path segment. A
 * few paths already carry fixed query parameters, such as page number and size or the client code.
 */
package com.lanterix.qst.qianping.Service;

/**
 * Holds only static fields and is never instantiated by the code shown, so the fields act as
 * global constants shared by every caller. Static initializers run in the order they are written,
 * so the base must stay declared above every field that joins it. Several fields resolve to the
 * same path, for example the two user-info change entries, the two phone update entries and the
 * two shop-star maximum entries. Reassigning one of a pair leaves the other unchanged.
 */
public class ApiUrl {
    public static final String ROOT = System.getProperty("qianping.api", "https://api.shop.example/");
    //获取商圈
    public static String getCBD = ROOT + "app/shopApi/shop/cbd/cbdList";
    //获取验证码
    public static String GetCode = ROOT + "app/userApi/user/userInfo/sendCode";
    //注册
    public static String getRegisterUptoken = ROOT + "app/shopApi/shop/shopAuthenticate/getUptoken";
    //登录
    public static String LoginUrl = ROOT + "app/userApi/user/api/login";
    //浏览日志
    public static String browseLog = ROOT + "app/commentsApi/comments/commentQueryRecord/browseLog";
    //token
    public static String getUptoken = ROOT + "app/commentsApi/comments/shallowComment/uptoken";
    //发送评论
    public static String sendComment = ROOT + "app/commentsApi/comments/shallowContentComment/commentPost";
    //弹幕
    public static String danmu =  ROOT + "app/commentsApi/comments/shallowContentComment/BulletScreen?shallowCommentId=";
    //我发布的数量
    public static String getMyInfo = ROOT + "app/commentsApi/comments/shallowComment/userInfo";
    //我分享的数量
    public static String getMyShare = ROOT + "app/commentsApi/comments/shallowComment/pageUserqp?";
    //我关注的数量
    public static String getMyGZ = ROOT + "app/userApi/user/userStar/followList?";
    //关注我的数量
    public static String getMyFS = ROOT + "app/userApi/user/userStar/starList?";
    //取消关注
    public static String rmfollow = ROOT + "app/userApi/user/userStar/removefollow";
    //分类页面
    public static String getFenlei = ROOT + "app/commentsApi/comments/shallowComment/classifyQp";
    //推荐评论
    public static String GetQp = ROOT + "app/commentsApi/comments/shallowComment/recommendQpByCompute?";
    //点赞
    public static String isStar = ROOT + "app/commentsApi/comments/shallowCommentStar/shallowStar";
    //取消点赞
    public static String isNotStar = ROOT + "app/commentsApi/comments/shallowCommentStar/removeShallowStar";
    //关注
    public static String follow = ROOT + "app/userApi/user/userStar/follow";
    //他人主页数据
    public static String getOtherInfo = ROOT + "app/commentsApi/comments/shallowComment/homepage/";
    //评论
    public static String getqpComment = ROOT + "app/commentsApi/comments/shallowContentComment/qpComment?";
    //关注获得
    public static String getOtherGZ = ROOT + "app/userApi/user/userStar/otherfollowList?";
    //获得关注
    public static String getOtherFS = ROOT + "app/userApi/user/userStar/otherstarList?";
    //他人分享的评论
    public static String getOtherShare = ROOT + "app/commentsApi/comments/shallowComment/pageOtherUserqp?";
    //点赞最多
    public static String getMaxQp = ROOT + "app/commentsApi/comments/shallowCommentStar/starMaxList?";
    //点赞我的最多
    public static String getMaxDp = ROOT + "app/shopApi/shop/shopStar/myshopStarMax?";
    //点赞最多全部
    public static String qpAll = ROOT + "app/commentsApi/comments/shallowCommentStar/starList?";
    //点赞我的最多全部
    public static String dpAll = ROOT + "app/shopApi/shop/shopStar/myshopStarMax?";
    //精选首页
    public static String choicenesshome = ROOT + "app/commentsApi/comments/choicenessComment/choicenesshome?pageNum=1&pageSize=3";
    //附近点赞
    public static String getNearQp = ROOT + "app/commentsApi/comments/shallowCommentStar/starNearList?";
    //附近点赞店铺
    public static String getNearDp = ROOT + "app/shopApi/shop/shopStar/myshopStarNearby?";
    //店铺数据
    public static String getShopInfo = ROOT + "app/commentsApi/comments/shallowComment/shopInfo?";
    //店铺数据
    public static String getMoreShopInfo = ROOT + "app/commentsApi/comments/shallowComment/pageShopQp?";
    //点赞店铺
    public static String scDP = ROOT + "app/shopApi/shop/shopStar/shopStar";
    //不喜欢
    public static String disincline = ROOT + "app/commentsApi/comments/disincline/disincline/";
    //取消点赞店铺
    public static String dscDP = ROOT + "app/shopApi/shop/shopStar/removeShopStar";
    //查看更多
    public static String getMoreInfo = ROOT + "app/commentsApi/comments/shallowComment/qpdetail?";
    //修改
    public static String changeMyinfo = ROOT + "app/userApi/user/userInfo/changeUserInfo";
    //修改用户信息
    public static String updateUserInfo = ROOT + "app/userApi/user/userInfo/changeUserInfo";
    //修改手机号
    public static String UpdatePhone = ROOT + "app/userApi/user/userInfo/updatePhone";
    //搜索获取
    public static String getHot = ROOT + "app/commentsApi/comments/shallowComment/hotSearchWords";
    //帅选获取
    public static String GetFujinQp = ROOT + "app/commentsApi/comments/shallowComment/nearqp?";
    //关注返回数据
    public static String getMyInfoNew = ROOT + "app/userApi/user/userInfo/userInfoByNew";
    //修改密码
    public static String UpdatePwd = ROOT + "app/userApi/user/userInfo/updatePassword";
    //评论列表
    public static String getCommentList = ROOT + "app/commentsApi/comments/shallowContentComment/commentlist?";
    //发送子评论
    public static String sendSonComment = ROOT + "app/commentsApi/comments/shallowContentComment/sonCommentPost";
    //获取当前评论
    public static String getShollowCommentDetail = ROOT + "app/commentsApi/comments/shallowComment/getCurrentComment";
    //上传定位信息
    public static String postLocation = ROOT + "app/userApi/user/userInfo/userSignLocation";
    //上传在线时间接口
    public static String postTime = ROOT + "app/userApi/user/userInfo/online/score";
    //获取热门优惠券列表
    public static String getConponIndex = ROOT + "app/shopApi/shop/shopCoupon/couponIndexNew";
    //获取猜你喜欢优惠券列表
    public static String getCouponRecommend = ROOT + "app/shopApi/shop/shopCoupon/couponIndexRecommend";
    //分享街边小店优惠券列表
    public static String getShopConpon = ROOT + "app/shopApi/shop/shopCoupon/getMessages";
    //微信分享街边小店优惠券页面数据
    public static String getMessage = ROOT + "app/shopApi/shop/shopCoupon/couponShareNew";
    //微信分享街边小店优惠券页面数据
    public static String getConponEarnMoney = ROOT + "app/shopApi/shop/shopCoupon/couponShareEarn";
    //搜索内容
    public static String getSearch = ROOT + "app/shopApi/shop/utils/solr/query";
    //附近优惠券
    public static String getConponIndexNearBy = ROOT + "app/shopApi/shop/shopCoupon/couponIndexNearBy";
    //最低消费
    public static String getMostCheap = ROOT + "app/shopApi/shop/shopCoupon/mostCheap";
    //获取二楼拼接
    public static String getqpSonComment = ROOT + "app/commentsApi/comments/shallowContentComment/qpSonComment?commentId=";
    //获取用户商家领取的优惠券
    public static String getUserMessage = ROOT + "app/shopApi/shop/appMessage/userMessageList";
    //获取砍价的优惠券列表
    public static String getBargainShopConpon = ROOT + "app/shopApi/shop/shopCoupon/getCouponCutMoneyList";

    //分享街边小店优惠券列表
    public static String getBargainMessage = ROOT + "app/shopApi/shop/shopCoupon/couponShareVip";

    //获取砍价列表
    public static String onBargain = ROOT + "app/userApi/user/shopShareCutMoneyRecord/getBargainListByUserId";

    //查询当前登陆城市数据
    public static String getSaleCity = ROOT + "app/shopApi/shop/shopAuthenticate/isSaleCity";


    //首页图标获取服务器接口
    public static String getMainIcon = ROOT + "app/shopApi/shop/label/getLabelList";
    //获取全部标签
    public static String getKinds = ROOT + "app/shopApi/shop/shop/alltags";

    //点赞地址
    public static String getDianzanconut = ROOT + "app/commentsApi/comments/shallowComment/topSearchByStar";
    //发帖地址
    public static String getFabuconut = ROOT + "app/commentsApi/comments/shallowComment/topSearchByPublish";
    //首页是否是VIP用户
    public static String isMember = ROOT + "app/userApi/user/member/isMemberAndIsEffect";
    //是否第一次提现
    public static String isFirstMoney = ROOT + "app/userApi/user/userWithdrawal/isFirst";
    //首页提交反馈
    public static String couponFeedBack = ROOT + "app/couponApi/coupon/couponFeedback/feedbackPost";
    //限时打折优惠券查询
    public static String getCouponIndexFriend = ROOT + "app/shopApi/shop/shopCoupon/couponIndexFriend";
    //通讯录上传
    public static String updateContaces = ROOT + "app/userApi/user/phoneFriend/updatePhoneFriend";

    //积分查看
    public static String getJiFen = ROOT + "app/userApi/user/userJifenRecord/jifenListNew";
    //下单支付
    public static String getOrder = ROOT + "app/userApi/user/order/appPay";
    //获取抵用券
    public static String getVoucherList = ROOT + "app/userApi/user/userJifenRecord/jifenRecordByAccountStatus";
    //提现
    public static String getMoney = ROOT + "app/userApi/user/order/withdrawalNewByDecimal";
    //获取积分数量
    public static String getCashDetail = ROOT + "app/userApi/user/userInfo/userIntegralNewByDecimal";
    //积分兑换
    public static String allowreward = ROOT + "app/userApi/user/userJifenCash/jifenCash";
    //积分记录
    public static String allowDetail = ROOT + "app/userApi/user/userJifenRecord/jifenRecord";
    //获取红包
    public static String getRedEnvelope = ROOT + "app/userApi/user/userRedEnvelope/getAppRedEnvelopeForPro";
    //用户优惠券列表
    public static String getConpon = ROOT + "app/userApi/user/userCoupon/userCouponList";
    //优惠券详情
    public static String getConponDetail = ROOT + "app/userApi/user/userCoupon/couponDetail";
    //获取用户优惠券
    public static String couponLook = ROOT + "app/userApi/user/userCoupon/getUserCoupon";
    //是否已评论
    public static String isHavaComment = ROOT + "app/userApi/user/userCoupon/checkIsComment";
    ///用户推送打开
    public static String userOpen = ROOT + "app/userApi/user/userPushRecord/recordUserOpen";
    ////版本判断
    public static String getVersion = ROOT + "app/userApi/user/version/getNewVersion?client=2";
    //首页优惠券列表
    public static String getShopCoupon = ROOT + "app/shopApi/shop/shopCoupon/pageIndexCouponList?";
    //商家评论
    public static String postAppraise = ROOT + "app/shopApi/shop/shopComment/sendShopComment";
    //邀请
    public static String getMyInvite = ROOT + "app/userApi/user/userInvite/myInvite";
    //绑定邀请码
    public static String bundleInvite = ROOT + "app/userApi/user/userInvite/boundInviteCode";
    //根据邀请码获取用户
    public static String getUserByInvite = ROOT + "app/userApi/user/userInvite/getUserInfoByInviteCode";
    //获取用户基本信息
    public static String getUserInfo = ROOT + "app/commentsApi/comments/shallowComment/userInfo";
    //获取用户积分
    public static String getUserIntegral = ROOT + "app/userApi/user/userInfo/userIntegralNewByDecimal";
    //获取最近浏览
    public static String getRecentViews = ROOT + "app/shopApi/shop/shopAuthenticate/recentViews";
    //获取城市列表
    public static String getShopCity = ROOT + "app/shopApi/shop/openArea/cityList";
    //获取搜多本地的商铺
    public static String getSearchShop = ROOT + "app/shopApi/shop/shopCoupon/searchShop";
    //获取底部banner
    public static String getMainBanner = ROOT + "app/shopApi/shop/banner/getBannerList";
    //根据店铺搜索评论
    public static String getSearchShallow = ROOT + "app/shopApi/shop/shopCoupon/searchCommentByshopId";
    //获取积分信息
    public static String getUserReward = ROOT + "app/userApi/user/userInfo/getIntegralMsgByDecimal";
    //删除分享
    public static String deleteShare = ROOT + "app/commentsApi/comments/shallowComment/delete/";
    //您提交的意见提交
    public static String suggestionCommit = ROOT + "app/userApi/user/feedback/feedbackPost";
    //用户推荐记录
    public static String shopAd = ROOT + "app/userApi/user/userRecommendRecord/getUserRecommendRecord";
    //朋友通过绑定拿我的红包
    public static String getUserInviteList = ROOT + "app/userApi/user/userInfo/getInviteList";
    //查询是否绑定手机号
    public static String isbindphone = ROOT + "app/userApi/user/userInfo/isHavePhone";
    //绑定手机号
    public static String bindphone = ROOT + "app/userApi/user/userInfo/updatePhone";
    //砍价订单数据
    public static String getBargainOrder = ROOT + "app/userApi/user/order/fitstBuyJudgeByCityCutMoney";
    //退款
    public static String onRefund = ROOT + "app/userApi/user/order/refundMoney";
    //vip发送邀请
    public static String membersRewardRed = ROOT + "app/userApi/user/redEnvelope/membersRewardRed";
    //会员充值
    public static String getVipOrder = ROOT + "app/userApi/user/member/memberRecharge";
    //获取邀请人信息
    public static String getParentMsg = ROOT + "app/userApi/user/userInvite/getParentMsg";
}
