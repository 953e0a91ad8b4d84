/*
 * Turns server JSON strings into app objects. Order lists are parsed field by field with org.json,
 * and other conversions use one shared Gson instance. The helpers that catch parse errors log them
 * and return a fallback (false, an empty or partial list, null or "") rather than throwing, even
 * where they declare throws Exception.
 */
package com.ixsario.kekeShoes.utils;

import com.ixsario.kekeShoes.entity.Good;
import com.ixsario.kekeShoes.entity.GoodOrder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class UtilJSONHelper {

	/**
	 * Created once in the static block and shared by every static method.
	 */
	private static final Gson gson;

    static {

        gson = new Gson();
    }
    /*** 判断是否成功 */
    public static boolean isSuccess(String result) {
    	// Starts as false, so malformed JSON or a missing "success" key both give false.
    	boolean success  = false;
        try {
            JSONObject json = new JSONObject(result);
            success = json.getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }finally{
            return success;
        }
    }
    

    /**
     * 解析订单列表
     *
     * @param string
     * @return
     */
    public static List<GoodOrder>  getGoodOrder(String string) {
        List<GoodOrder> goodOrders = new ArrayList<GoodOrder>();
        goodOrders.clear();//清理数据
        // Parsing runs only when Utils.isNotEmpty(string) returns true.
        if(Utils.isNotEmpty(string)){
            try {
                JSONObject jsonObject = new JSONObject(string);
                // Orders come from the "rows" array; a missing rows key throws and the still-empty
                // list is returned.
                JSONArray jsonArray = jsonObject.getJSONArray("rows");
                if(jsonArray != null && jsonArray.length() > 0){
                    for(int i =0;i<jsonArray.length();i++){
                        GoodOrder goodOrder = new GoodOrder();
                        // Every field read with get* is required; a missing one throws
                        // JSONException, which stops parsing here, keeps the orders already added,
                        // and drops this order and all later ones.
                        JSONObject itemGoodOrder = jsonArray.getJSONObject(i);
                        goodOrder.ID = itemGoodOrder.getString("ID");
                        goodOrder.sOrderNo = itemGoodOrder.getString("sOrderNo");
                        goodOrder.iState = itemGoodOrder.getString("iState");
                        // Counts line items, not quantities: two goods with iAmount 3 each give
                        // buyNum 2.
                        goodOrder.buyNum = itemGoodOrder.getJSONArray("Goods").length();
                        goodOrder.iClientID = itemGoodOrder.getString("iClientID");
                        goodOrder.dBookTime = itemGoodOrder.getString("dBookTime");
                        goodOrder.dTotalPrice = itemGoodOrder.getString("dTotalPrice");
                        goodOrder.sLogisticsName = itemGoodOrder.getString("sLogisticsName");
                        goodOrder.sLogisticsCode = itemGoodOrder.getString("sLogisticsCode");
                        goodOrder.sLogisticsOrderNo = itemGoodOrder.getString("sLogisticsOrderNo");
                        goodOrder.dLogisticsPrice = itemGoodOrder.getDouble("dLogisticsPrice");
                        goodOrder.sReceiver = itemGoodOrder.getString("sReceiver");
                        goodOrder.sReceiverPhone = itemGoodOrder.getString("sReceiverPhone");
                        goodOrder.sPromotionIDs = itemGoodOrder.getString("sPromotionIDs");
                        goodOrder.PackagePromotions = itemGoodOrder.getString("PackagePromotions");
                        goodOrder.Logistics = itemGoodOrder.getString("Logistics");
                        goodOrder.sLogisticsIDs = itemGoodOrder.getString("sLogisticsIDs");
                        goodOrder.iGroupPurchase = itemGoodOrder.getInt("iGroupPurchase");
                        goodOrder.iFirstStepState = itemGoodOrder.getInt("iFirstStepState");
                        goodOrder.dFirstStepPrice = itemGoodOrder.getDouble("dFirstStepPrice");
                        goodOrder.bIsGroupOver = itemGoodOrder.getBoolean("bIsGroupOver");
                        goodOrder.bIsGroupSuccess = itemGoodOrder.getBoolean("bIsGroupSuccess");
                        // iDeliveryType is optional; when it is absent the field keeps the value
                        // GoodOrder starts with.
                        if(itemGoodOrder.has("iDeliveryType")){
                            goodOrder.iDeliveryType = itemGoodOrder.getString("iDeliveryType");
                        }
                        JSONArray itemGood = itemGoodOrder.getJSONArray("Goods");
                        List<Good> goods = new ArrayList<Good>();
                        int iKbNum = 0;
                        for(int j = 0;j<itemGood.length();j++){
                            Good good = new Good();
                            // Each good copies its order's group-purchase fields so it can be
                            // shown without the parent order.
                            good.iGroupPurchase = goodOrder.iGroupPurchase;
                            good.iFirstStepState = goodOrder.iFirstStepState;
                            good.bIsGroupOver = goodOrder.bIsGroupOver;
                            good.ID = itemGood.getJSONObject(j).getInt("iGoodsID");
                            good.sGoodsNo = itemGood.getJSONObject(j).getString("sGoodNo");
                            good.sGoodsName = itemGood.getJSONObject(j).getString("sGoodName");
                            good.sPicPath = itemGood.getJSONObject(j).getString("sPicPath");
                            good.dInsertTime = itemGood.getJSONObject(j).getString("dInsertTime");
                            good.Standards = itemGood.getJSONObject(j).getString("Standards");
                            // A missing sColorName is stored as the string "0" rather than left
                            // unset.
                            if(itemGood.getJSONObject(j).has("sColorName")){
                                good.sColorName = itemGood.getJSONObject(j).getString("sColorName");
                            }else{
                                good.sColorName = "0";
                            }
                            good.sSizeName = itemGood.getJSONObject(j).getString("sSizeName");
                            good.iSinglePrice = itemGood.getJSONObject(j).getString("iSinglePrice");
                            good.iAmount = itemGood.getJSONObject(j).getInt("iAmount");
                            good.iKCoinAmount = itemGood.getJSONObject(j).getInt("iKCoinAmount");
                            good.iComment = itemGood.getJSONObject(j).getInt("iComment");
                            // Totals iAmount times iKCoinAmount over all goods: amounts 2 and 1
                            // with coin amounts 5 and 10 give 2*5 + 1*10 = 20.
                            iKbNum += good.iAmount * good.iKCoinAmount;
                            goods.add(good);
                        }
                        goodOrder.ikbNum = iKbNum;
                        goodOrder.goods = goods;
                        goodOrders.add(goodOrder);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return goodOrders;
    }

    /**
     * 获取JSON中单个对象
     *
     * @param jsonStr
     * @param key
     * @param cls
     * @param <T>
     * @return
     */
    public static <T> T getSingleBean(String jsonStr, String key, Class<T> cls) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optString returns a nested object as its JSON text for Gson to parse, and returns ""
            // for a missing key, which Gson turns into null.
            return gson.fromJson(jsonObject.optString(key), cls);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

    /**
     * 获取JSON中单个对象
     *
     * @param jsonStr
     * @param cls
     * @param <T>
     * @return
     */
    public static <T> T getSingleBean(String jsonStr, Class<T> cls) {
        // Nothing is caught here, so malformed JSON reaches the caller as a Gson exception.
        return gson.fromJson(jsonStr, cls);
    }

    /**
     * 获取JSON中单个目标
     *
     * @param jsonStr
     * @return
     */
    public static String getString(String jsonStr, String key) throws Exception {
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optString returns "" for a missing key, so the result is "" rather than null.
            json = jsonObject.optString(key);
            if (json != null) {
                // getBytes uses the platform default charset, then decodes the bytes as UTF-8; on
                // a UTF-8 default such as Android's, the text comes back unchanged.
                json = new String(json.getBytes(), "UTF-8");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * 获取JSON中目标数组
     *
     * @param jsonStr
     * @param token
     * @param <T>
     * @return
     */
    public static <T> List<T> getList(String jsonStr, String key, Class<T> cls,
                                      TypeToken<?> token) throws Exception {
        // Stays null on any failure, so callers receive null rather than an empty list.
        List<T> list = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // token must describe the full list type, for example new TypeToken<List<Good>>(){},
            // since Gson uses only its Type.
            list = (gson.<List<T>> fromJson(jsonObject.optString(key),
                    token.getType()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * 获取JSON中目标数组
     *
     * @param jsonStr
     * @param token
     * @param <T>
     * @return
     */
    public static <T> List<T> getList(String jsonStr, TypeToken<?> token)
            throws Exception {
        List<T> list = null;
        try {
            list = (gson.<List<T>> fromJson(jsonStr, token.getType()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }
    public static String toJson(Object object) {
        // Returns null for null input instead of Gson's text "null".
        if (object == null) return null;
        return gson.toJson(object);
    }
}
