/*
 * Central table of server addresses and command names. IP_URL is the base. Every endpoint, web
 * page and payment-notify URL is built by concatenating a path onto it. The command-name strings
 * are sent as sCommandName to DoCommand. Every field is a public static non-final String. The URL
 * fields are computed once, in declaration order, when the class initializes. For that reason
 * IP_URL must stay declared above them, and the system property must be set before ConfigUrl is
 * first touched. Assigning IP_URL later changes none of the URLs already built.
 */
package com.ixsario.kekeShoes.command;

/**
 * 服务器地址与命令名。IP_URL 取自系统属性 kekeShoes.server（默认本机回环地址），须以 "/" 结尾。
 */
public class ConfigUrl {

	/**
	 * The base must end with "/": a base B without it yields "BService/DoCommand".
	 */
	public static String IP_URL = System.getProperty("kekeShoes.server", "http://127.0.0.1:8080/");

	// 命令接口：表单字段 sCommandName + sInput
	public static String DoCommand = IP_URL + "Service/DoCommand";

	// 专用接口：表单字段 sInput
	public static String CheckVersion = IP_URL + "Service/CheckVersion";
	/**
	 * Dedicated endpoints below each take their payload in the sInput form field, per the comment
	 * above.
	 */
	public static String GetShare = IP_URL + "Service/GetShare";
	public static String SendPhoneCode = IP_URL + "Service/SendPhoneCode";
	public static String GetGoodsPurchaseOrder = IP_URL + "Service/GetGoodsPurchaseOrder";
	public static String CreateRecharge = IP_URL + "Service/CreateRecharge";
	public static String CreateBuyKCoin = IP_URL + "Service/CreateBuyKCoin";
	public static String CreateOrderQueryID = IP_URL + "Service/CreateOrderQueryID";
	public static String GetUploadUrl = IP_URL + "Service/GetUploadUrl";

	// 网页
	public static String good_detail = IP_URL + "Mobile/Category/";
	/**
	 * Ends with "/", so callers append the next path segment.
	 */
	public static String url_OrderDetail = IP_URL + "Mobile/Order/Detail/";
	/**
	 * Already carries a query string, so extra parameters must be appended with "&", not "?".
	 */
	public static String URL_Classify = IP_URL + "Mobile/Classify/Index?source=android";
	/**
	 * Ends with "sKeywords=", so the search text is appended directly as the parameter value.
	 */
	public static String URL_SearchClassfily = IP_URL + "Mobile/Goods/Search?source=android&sKeywords=";
	public static String URL_FocusQRCode = IP_URL + "Mobile/Home/FocusQRCode?source=android";
	/**
	 * Ends with "iClientID=", so the client id is appended as the value.
	 */
	public static String URL_MyQR = IP_URL + "Mobile/Client/MyQRCode?iClientID=";
	public static String URL_Post = IP_URL + "Mobile/Tribe/Post";
	public static String URL_Trible = IP_URL + "Mobile/Tribe/Index";
	/**
	 * Ends with "/", so callers append the next path segment.
	 */
	public static String URL_WANSHAN_SHOUHUO_XINXI = IP_URL + "Mobile/Order/GroupReceiver/";
	/**
	 * Like URL_MyQR, the client id is appended after "iClientID=".
	 */
	public static String URL_CHOUJIANG = IP_URL + "Mobile/LotteryDraw/Index?iClientID=";
	/**
	 * Takes the client id the same way as URL_CHOUJIANG.
	 */
	public static String URL_CHOUJIANG_JILU = IP_URL + "Mobile/LotteryDraw/ClientLotteryDrawRecordList?iClientID=";

	// 支付结果通知地址
	public static String ten_url = IP_URL + "Pay/WXNotify";
	/**
	 * Order payments and balance payments use separate Alipay notify paths.
	 */
	public static String alipay_order_url = IP_URL + "Pay/AlipayOrderNotify";
	public static String alipay_balance_url = IP_URL + "Pay/AlipayBalanceNotify";

	// 命令名
	public static String ClientAdd = "ClientAdd";
	/**
	 * Each command value equals its field name, so the identifier shows exactly what is sent;
	 * renaming a field must leave the string value unchanged.
	 */
	public static String ClientCashAdvance_Add = "ClientCashAdvance_Add";
	public static String ClientRecharge_GetAction = "ClientRecharge_GetAction";
	public static String ClientRecharge_GetList = "ClientRecharge_GetList";
	public static String Client_CheckLogin = "Client_CheckLogin";
	public static String Client_GetChildList = "Client_GetChildList";
	public static String Client_GetCurrent = "Client_GetCurrent";
	public static String Client_UpdateOtherSetting = "Client_UpdateOtherSetting";
	public static String Comment_Add = "Comment_Add";
	public static String Comment_GetNoCommentGoods = "Comment_GetNoCommentGoods";
	public static String CouponDetail_Delete = "CouponDetail_Delete";
	public static String CouponDetail_GetCouponDetailListByClient = "CouponDetail_GetCouponDetailListByClient";
	public static String CouponDetail_GetUseCountByClient = "CouponDetail_GetUseCountByClient";
	/**
	 * Values are sent as they stand, so casing and underscores must match the server's command
	 * names exactly.
	 */
	public static String Get_Yunfei = "Get_Yunfei";
	public static String GoodsCategories_GetAllList = "GoodsCategories_GetAllList";
	public static String GoodsPurchaseOrder_BatchUpdate = "GoodsPurchaseOrder_BatchUpdate";
	public static String GoodsPurchaseOrder_DeleteByGoodsID = "GoodsPurchaseOrder_DeleteByGoodsID";
	public static String GoodsPurchaseOrder_Edit = "GoodsPurchaseOrder_Edit";
	public static String GoodsPurchaseOrder_GetGoodsCount = "GoodsPurchaseOrder_GetGoodsCount";
	public static String KCoinLog_GetList = "KCoinLog_GetList";
	public static String KCoinPresent_Add = "KCoinPresent_Add";
	public static String KCoinPresent_Scan = "KCoinPresent_Scan";
	public static String LogisticsInfo_GetAvailableList = "LogisticsInfo_GetAvailableList";
	public static String LotteryDraw_OrderShowLotteryDrawCount = "LotteryDraw_OrderShowLotteryDrawCount";
	public static String MessageCenter_Delete = "MessageCenter_Delete";
	public static String MessageCenter_Get = "MessageCenter_Get";
	public static String MessageCenter_GetList = "MessageCenter_GetList";
	public static String MessageCenter_GetUnReadCount = "MessageCenter_GetUnReadCount";
	public static String Orders_Delete = "Orders_Delete";
	public static String Orders_Get = "Orders_Get";
	public static String Orders_GetMyList = "Orders_GetMyList";
	public static String Orders_GetOrderCount = "Orders_GetOrderCount";
	public static String Orders_Submit = "Orders_Submit";
	public static String Orders_UpdateDeliveryType = "Orders_UpdateDeliveryType";
	public static String Orders_UpdateReceiptGoodsDays = "Orders_UpdateReceiptGoodsDays";
	public static String Orders_UpdateState = "Orders_UpdateState";
	/**
	 * A separate command from Orders_UpdateState, with its own name string.
	 */
	public static String Orders_UpdateState_jxs = "Orders_UpdateState_jxs";
	public static String OtherSettings_Get = "OtherSettings_Get";
	public static String PhoneMsg_CheckCode = "PhoneMsg_CheckCode";
	public static String Point_GetDistance = "Point_GetDistance";
	public static String ReturnGoods_Add = "ReturnGoods_Add";
	public static String ReturnGoods_GetReturn = "ReturnGoods_GetReturn";
	public static String ReturnGoods_SupplyRefund = "ReturnGoods_SupplyRefund";
	public static String ReturnGoods_UpdateState = "ReturnGoods_UpdateState";
	public static String SafetyCenter_Find_UpdatePWD = "SafetyCenter_Find_UpdatePWD";
	public static String SafetyCenter_Get = "SafetyCenter_Get";
	public static String SafetyCenter_GetExistsClient = "SafetyCenter_GetExistsClient";
	public static String SafetyCenter_UpdatePassWord = "SafetyCenter_UpdatePassWord";
	public static String SafetyCenter_UpdatePayPassWord = "SafetyCenter_UpdatePayPassWord";
	public static String SafetyCenter_UpdateUserInfo = "SafetyCenter_UpdateUserInfo";
	public static String Settings_Get = "Settings_Get";
	public static String Settings_GetAppStart = "Settings_GetAppStart";
	public static String ShareSalary_GetList = "ShareSalary_GetList";
	public static String ShippingAddress_Add = "ShippingAddress_Add";
	public static String ShippingAddress_Delete = "ShippingAddress_Delete";
	public static String ShippingAddress_Edit = "ShippingAddress_Edit";
	public static String ShippingAddress_GetList = "ShippingAddress_GetList";
	public static String ShippingAddress_SetDefault = "ShippingAddress_SetDefault";
	/**
	 * Appended after the alphabetical run; position in this list has no effect.
	 */
	public static String CustomerService_GetList = "CustomerService_GetList";
}
