/*
 * Turns JSON response strings into model objects and lists, and stores login data in UserSession.
 * Most list methods share one pattern: a new Gson reads the string as List<T> through a TypeToken,
 * and any exception makes the result null. parseLoginInfo and parseCategories read keys by hand
 * with org.json. parseLoginInfo also writes the session, clearing an earlier user's cached data
 * when another account logs in. Every method is static synchronized, so concurrent calls queue on
 * the class lock.
 */
package com.ralmerex.util;

import android.text.TextUtils;

import com.ralmerex.model.Address;
import com.ralmerex.model.Advertisement1;
import com.ralmerex.model.ArticleInfo;
import com.ralmerex.model.Attr;
import com.ralmerex.model.Bank;
import com.ralmerex.model.Cart;
import com.ralmerex.model.CateModel;
import com.ralmerex.model.Category;
import com.ralmerex.model.Collection;
import com.ralmerex.model.Commission;
import com.ralmerex.model.Complaint;
import com.ralmerex.model.ConfigParams;
import com.ralmerex.model.Coupon;
import com.ralmerex.model.CouponModel;
import com.ralmerex.model.Custom;
import com.ralmerex.model.Department;
import com.ralmerex.model.Distro;
import com.ralmerex.model.Employee;
import com.ralmerex.model.EmployeeAchivement;
import com.ralmerex.model.FlashGoods;
import com.ralmerex.model.FlashSale;
import com.ralmerex.model.InviteCode;
import com.ralmerex.model.LoginInfo;
import com.ralmerex.model.MessageEntity;
import com.ralmerex.model.OrderListModel;
import com.ralmerex.model.OrderTip;
import com.ralmerex.model.PricePackages;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProfitsOrder;
import com.ralmerex.model.PromotionUser;
import com.ralmerex.model.Ship;
import com.ralmerex.model.Starlev;
import com.ralmerex.model.Store;
import com.ralmerex.model.Subscribe;
import com.ralmerex.model.Xspace;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {
  
	/**
	 * Reads only the "content" key; a malformed string or a missing key prints the stack trace and
	 * returns null.
	 */
	public static synchronized ArticleInfo parseArticleInfo(String m){
		ArticleInfo articleInfo = new ArticleInfo();
        try{
        	JSONObject course=new JSONObject(m);
        	articleInfo.setContent(course.getString("content"));
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return articleInfo;
	}
	
	/**
	 * Unlike parseTokenInfo, a failure does not give null: a toast is shown and the partly filled
	 * LoginInfo is returned, so callers must check its fields.
	 */
	public static synchronized LoginInfo parseLoginInfo(String m){
        LoginInfo loginInfo = new LoginInfo();
        try{
        	JSONObject loginJson=new JSONObject(m);
        	
        	// 登录的用户与已保存的用户不同时，清除旧用户的数据
        	if (!TextUtils.isEmpty(UserSession.getUserId())&&!UserSession.getUserId().equals(loginJson.getString("userId"))) {
				if (UserSession.getUserCache()!=null) {
					UserSession.clearUserCache();
				}
				if (UserSession.getUserRecords()!=null) {
					UserSession.clearUserRecords();
				}
			}
        	// Session writes come before the LoginInfo fields, and getString throws at the first
        	// missing key, so a failure midway leaves the session partly updated. For example, a
        	// response without "success" still writes the whole session.
        	UserSession.setAccessToken(loginJson.getString("access_token"));
        	UserSession.setRefreshToken(loginJson.getString("refresh_token"));
        	UserSession.setUserId(loginJson.getString("userId"));
        	UserSession.putString("is_sm", loginJson.getString("is_sm"));
        	UserSession.putString("is_mustcode", loginJson.getString("is_mustcode"));
        	UserSession.putString("is_inviteCode", loginJson.getString("is_inviteCode"));
        	
        	UserSession.setRealName(loginJson.getString("realName"));
        	UserSession.putString("lev_id", loginJson.getString("lev_id"));
        	UserSession.putString("lev_name", loginJson.getString("lev_name"));
        	UserSession.putString("mobile", loginJson.getString("mobile"));
        	UserSession.putString("vshopName", loginJson.getString("vshopName"));
        	UserSession.putString("clayer", loginJson.getString("clayer"));
        	UserSession.putString("team", loginJson.getString("team"));
        	UserSession.putString("feerate", loginJson.getString("feerate"));
        	UserSession.putString("allow_park", loginJson.getString("allow_park"));
        	UserSession.putString("allow_store", loginJson.getString("allow_store"));
        	// Stored in lower case, so a value sent as TRUE is stored as true.
        	UserSession.putString("allow_kfdistro", loginJson.getString("allow_kfdistro").toLowerCase());
        	UserSession.putString("allow_supplier", loginJson.getString("allow_supplier"));
        	UserSession.putString("allow_product", loginJson.getString("allow_product"));
        	// These four values arrive as strings and are converted with Integer.valueOf. A
        	// non-numeric value throws NumberFormatException, which the catch below handles, and
        	// the later keys stay unwritten. The "isShowprice" value is stored under the key
        	// "isVisiblePrice".
        	UserSession.putInt("ctype", Integer.valueOf(loginJson.getString("ctype")));
        	UserSession.putInt("isVisiblePrice", Integer.valueOf(loginJson.getString("isShowprice")));
        	UserSession.putInt("isShowflprice", Integer.valueOf(loginJson.getString("isShowflprice")));
        	UserSession.putInt("isShowflpriceControll", Integer.valueOf(loginJson.getString("isShowflpriceControll")));
        	UserSession.putString("xinrenlibaoUrl", loginJson.getString("xinrenlibaoUrl"));
        	UserSession.putString("isdistro", loginJson.getString("isdistro"));
        	
        	// access_token, refresh_token and userId are read again for the returned object; the
        	// session already holds the same values.
        	loginInfo.setAccess_token(loginJson.getString("access_token"));
        	loginInfo.setRefresh_token(loginJson.getString("refresh_token"));
        	loginInfo.setUserId(loginJson.getString("userId"));
        	loginInfo.setUserName(loginJson.getString("userName"));
        	loginInfo.setLev_id(loginJson.getString("lev_id"));
        	loginInfo.setLev_name(loginJson.getString("lev_name"));
        	loginInfo.setRealName(loginJson.getString("realName"));
        	loginInfo.setMobile(loginJson.getString("mobile"));
        	loginInfo.setSuccess(loginJson.getString("success"));
        	loginInfo.setMessage(loginJson.getString("message"));
        }catch(Exception e){
            e.printStackTrace();
            AppUtils.toast("登录异常！");
        }
        return loginInfo;
    }
	
	/**
	 * Reads only the token pair and "success"; bad JSON or any missing key gives null, not a
	 * partial object.
	 */
	public static synchronized LoginInfo parseTokenInfo(String m){
        LoginInfo loginInfo = new LoginInfo();
        try{
        	JSONObject loginJson=new JSONObject(m);
        	loginInfo.setAccess_token(loginJson.getString("access_token"));
        	loginInfo.setRefresh_token(loginJson.getString("refresh_token"));
        	loginInfo.setSuccess(loginJson.getString("success"));
        }catch(Exception e){
            e.printStackTrace();
            loginInfo=null;
        }
        return loginInfo;
    }
	
	/**
	 * JSON转化为ConfigParams列表
	 */
	public static synchronized List<ConfigParams> parseConfigParams(String m) {
		// The empty list is always replaced, either by Gson's result or by null when parsing
		// throws. Gson also returns null for a null or empty string, while "[]" gives an empty
		// list, so null means no usable data.
		List<ConfigParams> configParamsList = new ArrayList<ConfigParams>();
		try {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the element type List<ConfigParams> at run
			// time, so Gson builds ConfigParams objects rather than generic maps.
			configParamsList = gson.fromJson(m,
					new TypeToken<List<ConfigParams>>() {
					}.getType());

		} catch (Exception e) {
			// The exception is dropped without a log, unlike the org.json parsers, which print the
			// stack trace.
			configParamsList = null;
		}
		return configParamsList;
	}
	
	/**
	 * 处理响应错误代码
	 */
	public static synchronized void handleLoginError(String m){
		// A non-JSON body or a missing "error_description" key throws, and the catch shows the
		// generic message. A description that is present but empty shows the same message from the
		// line after the check.
		try {
				 JSONObject jsonObject=new JSONObject(m);
				if (!TextUtils.isEmpty(jsonObject.getString("error_description"))) {
					AppUtils.toast(jsonObject.getString("error_description"));
					return;
				}
				AppUtils.toast("登录失败");
				
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.toast("登录失败");
			}
		
		
	}
	
	
	
	
	/**
	 * Gson skips JSON keys that have no matching field in Department, so extra server fields do
	 * not make this return null.
	 */
	public static synchronized List<Department>  parseDepartments(String m) {
		List<Department> departmentList=new ArrayList<Department>();
		try {
			Gson gson = new Gson();
			 departmentList = gson.fromJson(m, new TypeToken<List<Department>>() {
			}.getType());
			
		} catch (Exception e) {
			departmentList=null;
		}
		return departmentList;
	}
	
	/**
	 * A null m fails inside the try and yields null, as does JSON that does not match clazz.
	 * Callers cast the result to clazz or take it as it is.
	 */
	public static synchronized <T> T fromJson(Object m, Class<T> clazz) {
		T object;
		try
		{
			Gson gson = new Gson();
			// Calling toString lets callers pass a String or an org.json JSONObject or JSONArray,
			// whose toString gives its JSON text.
			object = gson.fromJson(m.toString(), clazz);
		}
		catch (Exception e)
		{
			object = null;
		}
		return object;
	}
	
	
	public static synchronized List<Advertisement1>  parseAdvertisements(String m) {
		List<Advertisement1> adList=new ArrayList<Advertisement1>();
		try {
			Gson gson = new Gson();
			adList = gson.fromJson(m, new TypeToken<List<Advertisement1>>() {
			}.getType());
			
		} catch (Exception e) {
			adList=null;
		}
		return adList;
	}
	
	public static synchronized List<Category> parseCategories(String m) {
		List<Category> categoryList=new ArrayList<Category>();
		
		try {
			// A response that is not a JSON array throws here. Any later failure in any element
			// discards everything parsed so far and returns null.
			JSONArray jsonArray=new JSONArray(m);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				
				Category category=new Category();
				// Top-level entries skip cate_image, which only the children read. Every other key
				// is required, since each get method throws when its key is absent.
				category.setCate_desc(jsonObject.getString("cate_desc"));
				category.setCate_id(jsonObject.getInt("cate_id"));
				category.setParent_id(jsonObject.getInt("parent_id"));
				category.setCate_name(jsonObject.getString("cate_name"));
				category.setCpath(jsonObject.getString("cpath"));
				category.setSort_order(jsonObject.getInt("sort_order"));
				
				if (jsonObject.getBoolean("is_show")) {
					category.setIs_show(1);
				}else {
					category.setIs_show(0);;
					
				}
				
				// A children value of the literal text "{}" means no children, and setChildren is
				// not called. Any other value is parsed as an array of second-level categories,
				// whose own children are not read, so the tree stops at two levels.
				if (!"{}".equals(jsonObject.getString("children"))) {
					//2级分类
					JSONArray childrenArray=new JSONArray(jsonObject.getString("children"));
					
					List<Category> childrenList=new ArrayList<Category>();
					for (int j = 0; j <childrenArray.length(); j++) {
						
						JSONObject jsonObject2=childrenArray.getJSONObject(j);
						
						Category category2=new Category();
						category2.setCate_desc(jsonObject2.getString("cate_desc"));
						category2.setCate_id(jsonObject2.getInt("cate_id"));
						category2.setParent_id(jsonObject2.getInt("parent_id"));
						category2.setCate_name(jsonObject2.getString("cate_name"));
						category2.setCpath(jsonObject2.getString("cpath"));
						category2.setSort_order(jsonObject2.getInt("sort_order"));
						// A child without "cate_image" throws, and the outer catch makes the whole
						// call return null.
						category2.setCate_image(jsonObject2.getString("cate_image"));
						if (jsonObject2.getBoolean("is_show")) {
							category2.setIs_show(1);
						}else {
							category2.setIs_show(0);;
							
						}
						childrenList.add(category2);
						
					}
					
					category.setChildren(childrenList);
					
				}
				
				categoryList.add(category);
				
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	
		
		return categoryList;

	}
	
	/**
	 * Gson counterpart of parseCategories: it maps keys to Category fields by name, with none of
	 * the is_show conversion or "{}" check above.
	 */
	public static synchronized List<Category> parseCategoryList(String m) {
		List<Category> categoryList=new ArrayList<Category>();
		try {
			Gson gson = new Gson();
			categoryList = gson.fromJson(m, new TypeToken<List<Category>>() {
			}.getType());
		} catch (Exception e) {
			categoryList=null;
		}
		return categoryList;

	}
	
	public static synchronized List<Subscribe>  parseSubscribes(String m) {
		List<Subscribe> subscribeList=new ArrayList<Subscribe>();
		try {
			Gson gson = new Gson();
			subscribeList = gson.fromJson(m, new TypeToken<List<Subscribe>>() {
			}.getType());
			
		} catch (Exception e) {
			subscribeList=null;
		}
		return subscribeList;
	}
	
	public static synchronized List<Address> parseAddresses(String m){
 		List<Address> addressList=new ArrayList<Address>();
		
		try {
			Gson gson = new Gson();
			addressList = gson.fromJson(m, new TypeToken<List<Address>>() {
			}.getType());
		} catch (Exception e) {
			addressList=null;
		}
		return addressList;
	}
	
	public static synchronized List<InviteCode> parseInviteCodes(String m){
		List<InviteCode> inviteCodeList=new ArrayList<InviteCode>();
		try {
			 Gson gson = new Gson();
			 inviteCodeList = gson.fromJson(m,new TypeToken<List<InviteCode>>() {
			}.getType());
			
		} catch (Exception e) {
			inviteCodeList=null;
		}
		return inviteCodeList;
	}
	
	/**
	 * A JSON object where an array is expected makes Gson throw; the exception is caught and the
	 * result is null.
	 */
	public static synchronized List<Product> parseProducts(String m) {
		List<Product> productList = new ArrayList<Product>();
		try {
			Gson gson = new Gson();
			productList = gson.fromJson(m, new TypeToken<List<Product>>() {
			}.getType());
		} catch (Exception e) {
			productList = null;
		}
		return productList;
	}
	 
	/**
	 * A JSON null element becomes a null entry in the returned list, so entries can be null even
	 * when the list is not.
	 */
	public static synchronized List<Cart> parseCarts(String m) {
		List<Cart> cartList = new ArrayList<Cart>();
		try {
			Gson gson = new Gson();
			cartList = gson.fromJson(m, new TypeToken<List<Cart>>() {
			}.getType());
		} catch (Exception e) {
			cartList = null;
		}
		return cartList;
	}
	
	public static synchronized List<Attr> parseAttrs(String m) {
		List<Attr> attrList = new ArrayList<Attr>();
		try {
			Gson gson = new Gson();
			attrList = gson.fromJson(m, new TypeToken<List<Attr>>() {
			}.getType());
		} catch (Exception e) {
			attrList = null;
		}
		return attrList;
	}
	
	public static synchronized List<Starlev> parseStarlevs(String m) {
		List<Starlev> starlevList = new ArrayList<Starlev>();
		try {
			Gson gson = new Gson();
			starlevList = gson.fromJson(m, new TypeToken<List<Starlev>>() {
			}.getType());
		} catch (Exception e) {
			starlevList = null;
		}
		return starlevList;
	}
	
	public static synchronized List<PricePackages> parsePricePackages(String m) {
		List<PricePackages> pricePackageList = new ArrayList<PricePackages>();
		try {
			Gson gson = new Gson();
			pricePackageList = gson.fromJson(m, new TypeToken<List<PricePackages>>() {
			}.getType());
		} catch (Exception e) {
			pricePackageList = null;
		}
		return pricePackageList;
	}

	public static synchronized List<OrderListModel> parseOrderLists(String m) {
		List<OrderListModel> orderList = new ArrayList<OrderListModel>();
		try {
			Gson gson = new Gson();
			orderList = gson.fromJson(m, new TypeToken<List<OrderListModel>>() {
			}.getType());
		} catch (Exception e) {
			orderList = null;
		}
		return orderList;
	}


	public static synchronized List<Collection> parseCollections(String m) {
		List<Collection> collectionList = new ArrayList<Collection>();
		try {
			Gson gson = new Gson();
			collectionList = gson.fromJson(m, new TypeToken<List<Collection>>() {
			}.getType());
		} catch (Exception e) {
			collectionList = null;
		}
		return collectionList;
	}

	public static synchronized List<Distro> parseDistros(String m) {
		List<Distro> distroList = new ArrayList<Distro>();
		try {
			Gson gson = new Gson();
			distroList = gson.fromJson(m, new TypeToken<List<Distro>>() {
			}.getType());

		} catch (Exception e) {
			distroList = null;
		}
		return distroList;
	}
	
	public static synchronized List<Bank> parseBanks(String m) {
		List<Bank> list = new ArrayList<Bank>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<Bank>>() {
			}.getType());

		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	public static synchronized List<Employee> parseEmployees(String m) {
		List<Employee> list = new ArrayList<Employee>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<Employee>>() {
			}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	public static synchronized List<Complaint> parseComplaints(String m) {
		List<Complaint> list = new ArrayList<Complaint>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<Complaint>>() {
			}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	public static synchronized List<Coupon> parseCoupons(String m) {
		List<Coupon> list = new ArrayList<Coupon>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<Coupon>>() {
			}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	public static synchronized List<CouponModel> parseCouponModels(String m) {
		List<CouponModel> list = new ArrayList<CouponModel>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<CouponModel>>() {
			}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
	
	public static synchronized List<CateModel> parseCateModels(String m) {
		List<CateModel> list = new ArrayList<CateModel>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<CateModel>>() {
			}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	public static synchronized List<Store> parseStores(String m) {
		List<Store> list = new ArrayList<Store>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<Store>>() {
			}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	// ship
	public static synchronized List<Ship> parseShips(String m) {
		List<Ship> list = new ArrayList<Ship>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<Ship>>() {
			}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	// custom
	public static synchronized List<Custom> parseCustoms(String m) {
		List<Custom> list = new ArrayList<Custom>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<Custom>>() {
			}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	// flashsale
	public static synchronized List<FlashSale> parseFlashSales(String m) {
		List<FlashSale> list = new ArrayList<FlashSale>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<FlashSale>>() {
			}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
	
	// flashgoods
	public static synchronized List<FlashGoods> parseFlashGoods(String m) {
		List<FlashGoods> list = new ArrayList<FlashGoods>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<FlashGoods>>() {
			}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	public static synchronized List<MessageEntity> parseMessages(String m) {
		List<MessageEntity> list = new ArrayList<MessageEntity>();
		try {
			// A new Gson is built on every call; no instance is kept between calls or shared
			// between methods.
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<MessageEntity>>() {
			}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	public static synchronized List<PromotionUser> parsePromotionUsers(
			String m) {
		List<PromotionUser> list = new ArrayList<PromotionUser>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<PromotionUser>>() {
			}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	public static synchronized List<Commission> parseCommissions(String m) {
		List<Commission> list = new ArrayList<Commission>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<Commission>>() {
			}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	public static synchronized List<ProfitsOrder> parseProfitsOrders(String m) {
		List<ProfitsOrder> list = new ArrayList<ProfitsOrder>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<ProfitsOrder>>() {
			}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	public static synchronized List<EmployeeAchivement> parseEmployeeAchivements(
			String m) {
		List<EmployeeAchivement> list = new ArrayList<EmployeeAchivement>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m,
					new TypeToken<List<EmployeeAchivement>>() {
					}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	// xspace
	public static synchronized List<Xspace> parseXspaces(String m) {
		List<Xspace> list = new ArrayList<Xspace>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<Xspace>>() {
			}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
	
	// order tip
	public static synchronized List<OrderTip> parseOrderTips(String m) {
		List<OrderTip> list = new ArrayList<OrderTip>();
		try {
			Gson gson = new Gson();
			list = gson.fromJson(m, new TypeToken<List<OrderTip>>() {
			}.getType());
		} catch (Exception e) {
			list = null;
		}
		return list;
	}




}
