package com.lanterix.qst.qianping.Service;

public class ApiUrl {
    //获取商圈
    public static String getCBD = "https://api.shop.example/app/shopApi/shop/cbd/cbdList";
    //获取验证码
    public static String GetCode = "https://api.shop.example/app/userApi/user/userInfo/sendCode";
    //注册
    public static String getRegisterUptoken = "https://api.shop.example/app/shopApi/shop/shopAuthenticate/getUptoken";
    //登录
    public static String LoginUrl = "https://api.shop.example/app/userApi/user/api/login";
    //浏览日志
    public static String browseLog = "https://api.shop.example/app/commentsApi/comments/commentQueryRecord/browseLog";
    //token
    public static String getUptoken = "https://api.shop.example/app/commentsApi/comments/shallowComment/uptoken";
    //发送评论
    public static String sendComment = "https://api.shop.example/app/commentsApi/comments/shallowContentComment/commentPost";
    //弹幕
    public static String danmu =  "https://api.shop.example/app/commentsApi/comments/shallowContentComment/BulletScreen?shallowCommentId=";
    //我发布的数量
    public static String getMyInfo = "https://api.shop.example/app/commentsApi/comments/shallowComment/userInfo";
    //我分享的数量
    public static String getMyShare = "https://api.shop.example/app/commentsApi/comments/shallowComment/pageUserqp?";
    //我关注的数量
    public static String getMyGZ = "https://api.shop.example/app/userApi/user/userStar/followList?";
    //关注我的数量
    public static String getMyFS = "https://api.shop.example/app/userApi/user/userStar/starList?";
    //取消关注
    public static String rmfollow = "https://api.shop.example/app/userApi/user/userStar/removefollow";
    //分类页面
    public static String getFenlei = "https://api.shop.example/app/commentsApi/comments/shallowComment/classifyQp";
    //推荐评论
    public static String GetQp = "https://api.shop.example/app/commentsApi/comments/shallowComment/recommendQpByCompute?";
    //点赞
    public static String isStar = "https://api.shop.example/app/commentsApi/comments/shallowCommentStar/shallowStar";
    //取消点赞
    public static String isNotStar = "https://api.shop.example/app/commentsApi/comments/shallowCommentStar/removeShallowStar";
    //关注
    public static String follow = "https://api.shop.example/app/userApi/user/userStar/follow";
    //他人主页数据
    public static String getOtherInfo = "https://api.shop.example/app/commentsApi/comments/shallowComment/homepage/";
    //评论
    public static String getqpComment = "https://api.shop.example/app/commentsApi/comments/shallowContentComment/qpComment?";
    //关注获得
    public static String getOtherGZ = "https://api.shop.example/app/userApi/user/userStar/otherfollowList?";
    //获得关注
    public static String getOtherFS = "https://api.shop.example/app/userApi/user/userStar/otherstarList?";
    //他人分享的评论
    public static String getOtherShare = "https://api.shop.example/app/commentsApi/comments/shallowComment/pageOtherUserqp?";
    //点赞最多
    public static String getMaxQp = "https://api.shop.example/app/commentsApi/comments/shallowCommentStar/starMaxList?";
    //点赞我的最多
    public static String getMaxDp = "https://api.shop.example/app/shopApi/shop/shopStar/myshopStarMax?";
    //点赞最多全部
    public static String qpAll = "https://api.shop.example/app/commentsApi/comments/shallowCommentStar/starList?";
    //点赞我的最多全部
    public static String dpAll = "https://api.shop.example/app/shopApi/shop/shopStar/myshopStarMax?";
    //精选首页
    public static String choicenesshome = "https://api.shop.example/app/commentsApi/comments/choicenessComment/choicenesshome?pageNum=1&pageSize=3";
    //附近点赞
    public static String getNearQp = "https://api.shop.example/app/commentsApi/comments/shallowCommentStar/starNearList?";
    //附近点赞店铺
    public static String getNearDp = "https://api.shop.example/app/shopApi/shop/shopStar/myshopStarNearby?";
    //店铺数据
    public static String getShopInfo = "https://api.shop.example/app/commentsApi/comments/shallowComment/shopInfo?";
    //店铺数据
    public static String getMoreShopInfo = "https://api.shop.example/app/commentsApi/comments/shallowComment/pageShopQp?";
    //点赞店铺
    public static String scDP = "https://api.shop.example/app/shopApi/shop/shopStar/shopStar";
    //不喜欢
    public static String disincline = "https://api.shop.example/app/commentsApi/comments/disincline/disincline/";
    //取消点赞店铺
    public static String dscDP = "https://api.shop.example/app/shopApi/shop/shopStar/removeShopStar";
    //查看更多
    public static String getMoreInfo = "https://api.shop.example/app/commentsApi/comments/shallowComment/qpdetail?";
    //修改
    public static String changeMyinfo = "https://api.shop.example/app/userApi/user/userInfo/changeUserInfo";
    //修改用户信息
    public static String updateUserInfo = "https://api.shop.example/app/userApi/user/userInfo/changeUserInfo";
    //修改手机号
    public static String UpdatePhone = "https://api.shop.example/app/userApi/user/userInfo/updatePhone";
    //搜索获取
    public static String getHot = "https://api.shop.example/app/commentsApi/comments/shallowComment/hotSearchWords";
    //帅选获取
    public static String GetFujinQp = "https://api.shop.example/app/commentsApi/comments/shallowComment/nearqp?";
    //关注返回数据
    public static String getMyInfoNew = "https://api.shop.example/app/userApi/user/userInfo/userInfoByNew";
    //修改密码
    public static String UpdatePwd = "https://api.shop.example/app/userApi/user/userInfo/updatePassword";
    //评论列表
    public static String getCommentList = "https://api.shop.example/app/commentsApi/comments/shallowContentComment/commentlist?";
    //发送子评论
    public static String sendSonComment = "https://api.shop.example/app/commentsApi/comments/shallowContentComment/sonCommentPost";
    //获取当前评论
    public static String getShollowCommentDetail = "https://api.shop.example/app/commentsApi/comments/shallowComment/getCurrentComment";
    //上传定位信息
    public static String postLocation = "https://api.shop.example/app/userApi/user/userInfo/userSignLocation";
    //上传在线时间接口
    public static String postTime = "https://api.shop.example/app/userApi/user/userInfo/online/score";
    //获取热门优惠券列表
    public static String getConponIndex = "https://api.shop.example/app/shopApi/shop/shopCoupon/couponIndexNew";
    //获取猜你喜欢优惠券列表
    public static String getCouponRecommend = "https://api.shop.example/app/shopApi/shop/shopCoupon/couponIndexRecommend";
    //分享街边小店优惠券列表
    public static String getShopConpon = "https://api.shop.example/app/shopApi/shop/shopCoupon/getMessages";
    //微信分享街边小店优惠券页面数据
    public static String getMessage = "https://api.shop.example/app/shopApi/shop/shopCoupon/couponShareNew";
    //微信分享街边小店优惠券页面数据
    public static String getConponEarnMoney = "https://api.shop.example/app/shopApi/shop/shopCoupon/couponShareEarn";
    //搜索内容
    public static String getSearch = "https://api.shop.example/app/shopApi/shop/utils/solr/query";
    //附近优惠券
    public static String getConponIndexNearBy = "https://api.shop.example/app/shopApi/shop/shopCoupon/couponIndexNearBy";
    //最低消费
    public static String getMostCheap = "https://api.shop.example/app/shopApi/shop/shopCoupon/mostCheap";
    //获取二楼拼接
    public static String getqpSonComment = "https://api.shop.example/app/commentsApi/comments/shallowContentComment/qpSonComment?commentId=";
    //获取用户商家领取的优惠券
    public static String getUserMessage = "https://api.shop.example/app/shopApi/shop/appMessage/userMessageList";
    //获取砍价的优惠券列表
    public static String getBargainShopConpon = "https://api.shop.example/app/shopApi/shop/shopCoupon/getCouponCutMoneyList";

    //分享街边小店优惠券列表
    public static String getBargainMessage = "https://api.shop.example/app/shopApi/shop/shopCoupon/couponShareVip";

    //获取砍价列表
    public static String onBargain = "https://api.shop.example/app/userApi/user/shopShareCutMoneyRecord/getBargainListByUserId";

    //查询当前登陆城市数据
    public static String getSaleCity = "https://api.shop.example/app/shopApi/shop/shopAuthenticate/isSaleCity";


    //首页图标获取服务器接口
    public static String getMainIcon = "https://api.shop.example/app/shopApi/shop/label/getLabelList";
    //获取全部标签
    public static String getKinds = "https://api.shop.example/app/shopApi/shop/shop/alltags";

    //点赞地址
    public static String getDianzanconut = "https://api.shop.example/app/commentsApi/comments/shallowComment/topSearchByStar";
    //发帖地址
    public static String getFabuconut = "https://api.shop.example/app/commentsApi/comments/shallowComment/topSearchByPublish";
    //首页是否是VIP用户
    public static String isMember = "https://api.shop.example/app/userApi/user/member/isMemberAndIsEffect";
    //是否第一次提现
    public static String isFirstMoney = "https://api.shop.example/app/userApi/user/userWithdrawal/isFirst";
    //首页提交反馈
    public static String couponFeedBack = "https://api.shop.example/app/couponApi/coupon/couponFeedback/feedbackPost";
    //限时打折优惠券查询
    public static String getCouponIndexFriend = "https://api.shop.example/app/shopApi/shop/shopCoupon/couponIndexFriend";
    //通讯录上传
    public static String updateContaces = "https://api.shop.example/app/userApi/user/phoneFriend/updatePhoneFriend";

    //积分查看
    public static String getJiFen = "https://api.shop.example/app/userApi/user/userJifenRecord/jifenListNew";
    //下单支付
    public static String getOrder = "https://api.shop.example/app/userApi/user/order/appPay";
    //获取抵用券
    public static String getVoucherList = "https://api.shop.example/app/userApi/user/userJifenRecord/jifenRecordByAccountStatus";
    //提现
    public static String getMoney = "https://api.shop.example/app/userApi/user/order/withdrawalNewByDecimal";
    //获取积分数量
    public static String getCashDetail = "https://api.shop.example/app/userApi/user/userInfo/userIntegralNewByDecimal";
    //积分兑换
    public static String allowreward = "https://api.shop.example/app/userApi/user/userJifenCash/jifenCash";
    //积分记录
    public static String allowDetail = "https://api.shop.example/app/userApi/user/userJifenRecord/jifenRecord";
    //获取红包
    public static String getRedEnvelope = "https://api.shop.example/app/userApi/user/userRedEnvelope/getAppRedEnvelopeForPro";
    //用户优惠券列表
    public static String getConpon = "https://api.shop.example/app/userApi/user/userCoupon/userCouponList";
    //优惠券详情
    public static String getConponDetail = "https://api.shop.example/app/userApi/user/userCoupon/couponDetail";
    //获取用户优惠券
    public static String couponLook = "https://api.shop.example/app/userApi/user/userCoupon/getUserCoupon";
    //是否已评论
    public static String isHavaComment = "https://api.shop.example/app/userApi/user/userCoupon/checkIsComment";
    ///用户推送打开
    public static String userOpen = "https://api.shop.example/app/userApi/user/userPushRecord/recordUserOpen";
    ////版本判断
    public static String getVersion = "https://api.shop.example/app/userApi/user/version/getNewVersion?client=2";
    //首页优惠券列表
    public static String getShopCoupon = "https://api.shop.example/app/shopApi/shop/shopCoupon/pageIndexCouponList?";
    //商家评论
    public static String postAppraise = "https://api.shop.example/app/shopApi/shop/shopComment/sendShopComment";
    //邀请
    public static String getMyInvite = "https://api.shop.example/app/userApi/user/userInvite/myInvite";
    //绑定邀请码
    public static String bundleInvite = "https://api.shop.example/app/userApi/user/userInvite/boundInviteCode";
    //根据邀请码获取用户
    public static String getUserByInvite = "https://api.shop.example/app/userApi/user/userInvite/getUserInfoByInviteCode";
    //获取用户基本信息
    public static String getUserInfo = "https://api.shop.example/app/commentsApi/comments/shallowComment/userInfo";
    //获取用户积分
    public static String getUserIntegral = "https://api.shop.example/app/userApi/user/userInfo/userIntegralNewByDecimal";
    //获取最近浏览
    public static String getRecentViews = "https://api.shop.example/app/shopApi/shop/shopAuthenticate/recentViews";
    //获取城市列表
    public static String getShopCity = "https://api.shop.example/app/shopApi/shop/openArea/cityList";
    //获取搜多本地的商铺
    public static String getSearchShop = "https://api.shop.example/app/shopApi/shop/shopCoupon/searchShop";
    //获取底部banner
    public static String getMainBanner = "https://api.shop.example/app/shopApi/shop/banner/getBannerList";
    //根据店铺搜索评论
    public static String getSearchShallow = "https://api.shop.example/app/shopApi/shop/shopCoupon/searchCommentByshopId";
    //获取积分信息
    public static String getUserReward = "https://api.shop.example/app/userApi/user/userInfo/getIntegralMsgByDecimal";
    //删除分享
    public static String deleteShare = "https://api.shop.example/app/commentsApi/comments/shallowComment/delete/";
    //您提交的意见提交
    public static String suggestionCommit = "https://api.shop.example/app/userApi/user/feedback/feedbackPost";
    //用户推荐记录
    public static String shopAd = "https://api.shop.example/app/userApi/user/userRecommendRecord/getUserRecommendRecord";
    //朋友通过绑定拿我的红包
    public static String getUserInviteList = "https://api.shop.example/app/userApi/user/userInfo/getInviteList";
    //查询是否绑定手机号
    public static String isbindphone = "https://api.shop.example/app/userApi/user/userInfo/isHavePhone";
    //绑定手机号
    public static String bindphone = "https://api.shop.example/app/userApi/user/userInfo/updatePhone";
    //砍价订单数据
    public static String getBargainOrder = "https://api.shop.example/app/userApi/user/order/fitstBuyJudgeByCityCutMoney";
    //退款
    public static String onRefund = "https://api.shop.example/app/userApi/user/order/refundMoney";
    //vip发送邀请
    public static String membersRewardRed = "https://api.shop.example/app/userApi/user/redEnvelope/membersRewardRed";
    //会员充值
    public static String getVipOrder = "https://api.shop.example/app/userApi/user/member/memberRecharge";
    //获取邀请人信息
    public static String getParentMsg = "https://api.shop.example/app/userApi/user/userInvite/getParentMsg";
}
