/*
 * Holds one goods record as a plain mutable bean. Private fields cover identity, pricing, stock,
 * display flags, images and activity data, and each is read and written only through its own
 * getter and setter. There is no validation, derivation or cross-field logic. Values that belong
 * together, such as the two activity id fields or the sale price and its old price, stay
 * consistent only if callers set each one. Unset numbers read as 0, unset flags as false, and
 * unset strings and lists as null.
 */
package com.ralmerex.model;

import java.util.List;

public class Product {
	/**
	 * Separate from activity_id below, with its own getter and setter. Writing one leaves the
	 * other untouched, so code reading an activity id must use the accessor pair that was actually
	 * filled.
	 */
	private int activityId;//活动id
	private int activity_id;//活动id
	/**
	 * A plain int defaulting to 0, so a record whose default product was never set cannot be told
	 * apart from one set to 0.
	 */
	private int defaultProductId;//默认商品id
	
	private int goods_id;//	商品的id
	private String goods_name;// 	商品名称
	private String goods_sn;// 	商品编号
	/**
	 * Kept as a raw int. Nothing here rejects codes outside the listed ones, so a value such as 5
	 * is stored and returned unchanged.
	 */
	private int goods_type;//商品类型 0：普通商品 1：预制菜 2：配料 
	private String ctitle;// 	小标题
	private String qrcode;// 	二维码
	private String barcode;// 	条形码
	private int user_id;// 	所属买家id
	private int cate_id;// 	所属分类id
	private int brand_id;// 	所属品牌id
	/**
	 * All price fields are double, so arithmetic on them follows binary floating point. For
	 * example, 0.1 + 0.2 gives 0.30000000000000004, so totals may need rounding before display or
	 * equality checks.
	 */
	private double cost_price;// 	成本价格
	private double cprice;// 	批发价
	private double lfprice;// 	配料价格
	private double mktprice;// 	市场价
	private int used_score;// 	使用积分
	private int give_score;// 	赠送积分
	private String unit;//单位
	private double weight;// 	重量
	/**
	 * Independent of rest_num further down. This class never syncs the two stock counts, so
	 * changing one does not change the other.
	 */
	private int store_num;// 	库存
	private int store_area;// 	门店所属区域县市ID
	private int starlev;// 	星级
	/**
	 * Times are kept as raw strings with no parsing or format check. Comparing two with compareTo
	 * orders them character by character, which matches time order only when both use the same
	 * fixed-width format.
	 */
	private String create_time;// 	创建时间
	private String last_modify;//更新时间
	/**
	 * Stored as a raw int with no check against any set of allowed states.
	 */
	private int cstate;// 	审核状态
	/**
	 * The yes/no fields are Java booleans, so the 0/1 codes in these comments must be mapped to
	 * false and true by whatever fills the object. An unset flag reads false.
	 */
	private boolean is_reserved;//是否预定  0:非预定 1:预定
	private boolean is_share;// 是否共享商品  0:非共享商品 1:共享商品
	private boolean is_pledge;//是否押金商品0：非押金商品 1:押金商品
	private boolean is_pltself;// 是否平台自营：1是，0否
	private boolean is_platform;//是否平台直供：1是，0否
	private boolean is_cross;// 是否跨境商品：1是，0否
	private boolean is_new;// 是否新品：1是，0否
	private boolean is_hot;// 是否热销：1是，0否
	private boolean is_top;// 是否今日推荐：1是，0否
	private boolean is_best;// 是否优惠：1是，0否
	private boolean is_promote;// 是否推广：1是，0否
	private int click_num;// 	浏览人数
	private String intro;// 	编辑器内容
	/**
	 * Filled only through its setter. This class never combines intro and params itself, so
	 * updating either of those leaves this text unchanged until it is set again.
	 */
	private String pdt_desc;	// intro + params
	private String img_default;// 	默认图
	private String small_pic;// 小图
	private String big_pic;// 	大图
	private String original_pic;// 原图
	private String params;// 	参数
	private boolean is_delete;//是否删除：1是，0否
	/**
	 * A raw int code, accepted as given and defaulting to 0.
	 */
	private int belong_type;//专区标识 :0 普通专区 1：无抵价 2：批发专区
	private int minbuy_num;//最小起订量
	//客户端独有字段集
	private String user_name;	//所属买家
	private String cate_name;// 	分类名称
	private String brand_name;	//品牌名称

	/**
	 * Independent of oldSalePrice, discountshow and the wz prices. For example, setting saleprice
	 * to 80 leaves a discountshow of 0 at 0, because no field here is computed from another.
	 */
	private double saleprice;// 	销售价

    private int pcate_id;//一级标签ID

    private String goods_desc;// 	商品详情
	/**
	 * The list setters store the caller's reference and the getters return that same reference.
	 * Elements added to the list after setImages therefore show up through getImages. The field
	 * stays null until set.
	 */
	private List<Image> images;//商品图集
	private List<GoodsAttrs> attrs;//参数集
	private List<ProductModel> products;//产品参数集
    /**
     * Kept as one joined string; no splitting on commas happens in this class.
     */
    private String show_spec ;//显示规格，以逗号分隔
    private String reservedendtime;//预定结束时间
    //客户端独有字段集
    private double wzsaleprice; //	无抵销售价
    private double wzlfprice; //		无抵批发价
    private int store_id;//门店Id
    /**
     * An int rather than a boolean, unlike most yes/no fields here, so any int is stored as given
     * and an unset value reads 0.
     */
    private int is_video;//是否有视频 0没有 1有
    private String video_url;//视频地址
    private int isActivity;//是否有活动
    private String countDown;//倒计时（拼团活动的字段）
    /**
     * Free text held as a string; the group size and time limit are not parsed out here.
     */
    private String FightGroupTime;//拼团时间 格式 3人成团 24小时
    private int   need_num;//	起订数量
   private double PrepayAmount;//预付款金额
	private double DepositPrice;//押金商品押金金额 pro_deposit

	private double discountshow;//折扣
    private double oldSalePrice;//销售原价

    private List<DiscountSuit> yhtzList;//优惠套装集合

    /* 线下普通商品 */
	private String StorePlace;//库位
	// 活动相关商品
	private String end_time;//	结束时间(限时抢购)
	private int joined_num;//	参与数量
	private int rest_num;//	库存数量
	/**
	 * A raw int with no check, defaulting to 0, which is none of the listed codes.
	 */
	private int activity_Enum;//	活动枚举 2:拼团商品,4:限时抢购商品(整点) ，8:限时抢购商品(天天)

    private String  company_name;//所属商家名称
    private String  supply_mobile;//供应商电话
    private String  activity_url;//活动购买地址，为商品专资环节专用
    private String  activity_name;//活动名称，为商品专资环节专用
    private List<CouponModel2> CanReceiveCoupons;//可领取的优惠券
    /**
     * Held as strings rather than doubles, unlike the other money fields. Arithmetic needs parsing
     * first, and null means the amount was never set.
     */
    private String ActivityfullMinusMoney;//满减金额，可空
    private String RebateMoney;//返点金额，可空
    /**
     * Independent of activity_Enum and isActivity; nothing in this class keeps the three
     * consistent.
     */
    private int activity_type;//1：领劵, 2：套装,3.满减,4.批发,5.预定,6.促销,7.返点
    private String activity_rule;//商品专资环节 活动规则显示
	private boolean is_original;//是否原产地
	/**
	 * Defaults to 0, so a list sorted by another key shows 0 here rather than a missing value.
	 */
	private int saleNum;//销售量（此字段只在商品列表根据销量排序时使用，如是costprice排序则没该字段数据）
	private boolean is_distro;//是否分销商品
	private boolean is_business;//是否商家专供
	/**
	 * A string, like the amounts above, so no numeric handling happens here.
	 */
	private String Freight;//	配送费

	public int getGoods_id() {
		return goods_id;
	}
	/**
	 * This and the other setters store their argument as given, with no range, null or format
	 * check.
	 */
	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getGoods_sn() {
		return goods_sn;
	}
	public void setGoods_sn(String goods_sn) {
		this.goods_sn = goods_sn;
	}
	public int getGoods_type() {
		return goods_type;
	}
	public void setGoods_type(int goods_type) {
		this.goods_type = goods_type;
	}
	public String getCtitle() {
		return ctitle;
	}
	public void setCtitle(String ctitle) {
		this.ctitle = ctitle;
	}
	public String getQrcode() {
		return qrcode;
	}
	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getCate_id() {
		return cate_id;
	}
	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}
	public int getBrand_id() {
		return brand_id;
	}
	public void setBrand_id(int brand_id) {
		this.brand_id = brand_id;
	}
	public double getCost_price() {
		return cost_price;
	}
	public void setCost_price(double cost_price) {
		this.cost_price = cost_price;
	}
	public double getCprice() {
		return cprice;
	}
	public void setCprice(double cprice) {
		this.cprice = cprice;
	}
	public double getLfprice() {
		return lfprice;
	}
	public void setLfprice(double lfprice) {
		this.lfprice = lfprice;
	}
	public double getMktprice() {
		return mktprice;
	}
	public void setMktprice(double mktprice) {
		this.mktprice = mktprice;
	}
	public int getUsed_score() {
		return used_score;
	}
	public void setUsed_score(int used_score) {
		this.used_score = used_score;
	}
	public int getGive_score() {
		return give_score;
	}
	public void setGive_score(int give_score) {
		this.give_score = give_score;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public int getStore_num() {
		return store_num;
	}
	public void setStore_num(int store_num) {
		this.store_num = store_num;
	}
	public int getStore_area() {
		return store_area;
	}
	public void setStore_area(int store_area) {
		this.store_area = store_area;
	}
	public int getStarlev() {
		return starlev;
	}
	public void setStarlev(int starlev) {
		this.starlev = starlev;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getLast_modify() {
		return last_modify;
	}
	public void setLast_modify(String last_modify) {
		this.last_modify = last_modify;
	}
	public int getCstate() {
		return cstate;
	}
	public void setCstate(int cstate) {
		this.cstate = cstate;
	}
	/**
	 * The boolean getters use the isIs_ prefix, so JavaBeans tools that derive property names from
	 * accessors see names such as is_reserved for these flags.
	 */
	public boolean isIs_reserved() {
		return is_reserved;
	}
	public void setIs_reserved(boolean is_reserved) {
		this.is_reserved = is_reserved;
	}
	public boolean isIs_share() {
		return is_share;
	}
	public void setIs_share(boolean is_share) {
		this.is_share = is_share;
	}
	public boolean isIs_pledge() {
		return is_pledge;
	}
	public void setIs_pledge(boolean is_pledge) {
		this.is_pledge = is_pledge;
	}
	public boolean isIs_pltself() {
		return is_pltself;
	}
	public void setIs_pltself(boolean is_pltself) {
		this.is_pltself = is_pltself;
	}
	public boolean isIs_platform() {
		return is_platform;
	}
	public void setIs_platform(boolean is_platform) {
		this.is_platform = is_platform;
	}
	public boolean isIs_cross() {
		return is_cross;
	}
	public void setIs_cross(boolean is_cross) {
		this.is_cross = is_cross;
	}
	public boolean isIs_new() {
		return is_new;
	}
	public void setIs_new(boolean is_new) {
		this.is_new = is_new;
	}
	public boolean isIs_hot() {
		return is_hot;
	}
	public void setIs_hot(boolean is_hot) {
		this.is_hot = is_hot;
	}
	public boolean isIs_top() {
		return is_top;
	}
	public void setIs_top(boolean is_top) {
		this.is_top = is_top;
	}
	public boolean isIs_best() {
		return is_best;
	}
	public void setIs_best(boolean is_best) {
		this.is_best = is_best;
	}
	public boolean isIs_promote() {
		return is_promote;
	}
	public void setIs_promote(boolean is_promote) {
		this.is_promote = is_promote;
	}
	public int getClick_num() {
		return click_num;
	}
	public void setClick_num(int click_num) {
		this.click_num = click_num;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getPdt_desc() {
		return pdt_desc;
	}
	public void setPdt_desc(String pdt_desc) {
		this.pdt_desc = pdt_desc;
	}
	public String getImg_default() {
		return img_default;
	}
	public void setImg_default(String img_default) {
		this.img_default = img_default;
	}
	public String getSmall_pic() {
		return small_pic;
	}
	public void setSmall_pic(String small_pic) {
		this.small_pic = small_pic;
	}
	public String getBig_pic() {
		return big_pic;
	}
	public void setBig_pic(String big_pic) {
		this.big_pic = big_pic;
	}
	public String getOriginal_pic() {
		return original_pic;
	}
	public void setOriginal_pic(String original_pic) {
		this.original_pic = original_pic;
	}
	public String getParams() {
		return params;
	}
	public void setParams(String params) {
		this.params = params;
	}
	public boolean isIs_delete() {
		return is_delete;
	}
	public void setIs_delete(boolean is_delete) {
		this.is_delete = is_delete;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getCate_name() {
		return cate_name;
	}
	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
	public double getSaleprice() {
		return saleprice;
	}
	public void setSaleprice(double saleprice) {
		this.saleprice = saleprice;
	}
	public String getGoods_desc() {
		return goods_desc;
	}
	public void setGoods_desc(String goods_desc) {
		this.goods_desc = goods_desc;
	}
	/**
	 * Returns the stored reference itself, or null if no list was set.
	 */
	public List<Image> getImages() {
		return images;
	}
	public void setImages(List<Image> images) {
		this.images = images;
	}
	public List<GoodsAttrs> getAttrs() {
		return attrs;
	}
	public void setAttrs(List<GoodsAttrs> attrs) {
		this.attrs = attrs;
	}
	public List<ProductModel> getProducts() {
		return products;
	}
	public void setProducts(List<ProductModel> products) {
		this.products = products;
	}
	public String getShow_spec() {
		return show_spec;
	}
	public void setShow_spec(String show_spec) {
		this.show_spec = show_spec;
	}
	public String getReservedendtime() {
		return reservedendtime;
	}
	public void setReservedendtime(String reservedendtime) {
		this.reservedendtime = reservedendtime;
	}
	public int getBelong_type() {
		return belong_type;
	}
	public void setBelong_type(int belong_type) {
		this.belong_type = belong_type;
	}
	public double getWzsaleprice() {
		return wzsaleprice;
	}
	public void setWzsaleprice(double wzsaleprice) {
		this.wzsaleprice = wzsaleprice;
	}
	public double getWzlfprice() {
		return wzlfprice;
	}
	public void setWzlfprice(double wzlfprice) {
		this.wzlfprice = wzlfprice;
	}
	public String getStorePlace() {
		return StorePlace;
	}
	/**
	 * The parameter storePlace differs from the field StorePlace only in case, so the unqualified
	 * assignment writes the field. The setters for the other capitalised fields rely on the same
	 * rule.
	 */
	public void setStorePlace(String storePlace) {
		StorePlace = storePlace;
	}
	public int getStore_id() {
		return store_id;
	}
	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}
	public int getMinbuy_num() {
		return minbuy_num;
	}
	public void setMinbuy_num(int minbuy_num) {
		this.minbuy_num = minbuy_num;
	}
	/**
	 * Returns the raw int rather than a boolean, so callers test it against 1 or 0 themselves.
	 */
	public int getIs_video() {
		return is_video;
	}
	public void setIs_video(int is_video) {
		this.is_video = is_video;
	}
	public String getVideo_url() {
		return video_url;
	}
	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}
	public int getIsActivity() {
		return isActivity;
	}
	public void setIsActivity(int isActivity) {
		this.isActivity = isActivity;
	}
	public double getDiscountshow() {
		return discountshow;
	}
	public void setDiscountshow(double discountshow) {
		this.discountshow = discountshow;
	}
	public double getOldSalePrice() {
		return oldSalePrice;
	}
	public void setOldSalePrice(double oldSalePrice) {
		this.oldSalePrice = oldSalePrice;
	}
	public String getCountDown() {
		return countDown;
	}
	public void setCountDown(String countDown) {
		this.countDown = countDown;
	}
	/**
	 * Reads activity_id only; getActivityId further down reads the separate activityId field.
	 */
	public int getActivity_id() {
		return activity_id;
	}
	public void setActivity_id(int activity_id) {
		this.activity_id = activity_id;
	}
	public List<DiscountSuit> getYhtzList() {
		return yhtzList;
	}
	public void setYhtzList(List<DiscountSuit> yhtzList) {
		this.yhtzList = yhtzList;
	}
	public int getPcate_id() {
		return pcate_id;
	}
	public void setPcate_id(int pcate_id) {
		this.pcate_id = pcate_id;
	}
	public int getNeed_num() {
		return need_num;
	}
	public void setNeed_num(int need_num) {
		this.need_num = need_num;
	}
	/**
	 * Reads activityId, not activity_id, so a value set through setActivity_id is not returned
	 * here.
	 */
	public int getActivityId() {
		return activityId;
	}
	
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
	
	/**
	 * Returns 0 when no default product was set.
	 */
	public int getDefaultProductId() {
		return defaultProductId;
	}
	public void setDefaultProductId(int defaultProductId) {
		this.defaultProductId = defaultProductId;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public int getJoined_num() {
		return joined_num;
	}
	public void setJoined_num(int joined_num) {
		this.joined_num = joined_num;
	}
	/**
	 * Independent of store_num and joined_num; no remaining count is computed from the others
	 * here.
	 */
	public int getRest_num() {
		return rest_num;
	}
	public void setRest_num(int rest_num) {
		this.rest_num = rest_num;
	}
	/**
	 * Returns the raw code as set, with no mapping to an activity kind.
	 */
	public int getActivity_Enum() {
		return activity_Enum;
	}
	public void setActivity_Enum(int activity_Enum) {
		this.activity_Enum = activity_Enum;
	}
	public String getActivity_rule() {
		return activity_rule;
	}
	public void setActivity_rule(String activity_rule) {
		this.activity_rule = activity_rule;
	}
	public int getActivity_type() {
		return activity_type;
	}
	public void setActivity_type(int activity_type) {
		this.activity_type = activity_type;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	public String getSupply_mobile() {
		return supply_mobile;
	}
	public void setSupply_mobile(String supply_mobile) {
		this.supply_mobile = supply_mobile;
	}
	public String getActivity_url() {
		return activity_url;
	}
	public void setActivity_url(String activity_url) {
		this.activity_url = activity_url;
	}
	public String getActivity_name() {
		return activity_name;
	}
	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}
	
	/**
	 * Returns the stored list reference, so changes made to it by a caller affect this object's
	 * coupons.
	 */
	public List<CouponModel2> getCanReceiveCoupons() {
		return CanReceiveCoupons;
	}
	public void setCanReceiveCoupons(List<CouponModel2> canReceiveCoupons) {
		CanReceiveCoupons = canReceiveCoupons;
	}
	public String getActivityfullMinusMoney() {
		return ActivityfullMinusMoney;
	}
	/**
	 * Null is accepted and kept, which is how an absent amount is represented.
	 */
	public void setActivityfullMinusMoney(String activityfullMinusMoney) {
		ActivityfullMinusMoney = activityfullMinusMoney;
	}
	public String getRebateMoney() {
		return RebateMoney;
	}
	public void setRebateMoney(String rebateMoney) {
		RebateMoney = rebateMoney;
	}
	public boolean is_original() {
		return is_original;
	}
	public void setIs_original(boolean is_original) {
		this.is_original = is_original;
	}

	public int getSaleNum() {
		return saleNum;
	}
	public void setSaleNum(int saleNum) {
		this.saleNum = saleNum;
	}
	/**
	 * Defaults to 0.0 when no prepayment amount was set.
	 */
	public double getPrepayAmount() {
		return PrepayAmount;
	}
	public double getDepositPrice() {
		return DepositPrice;
	}
	/**
	 * Writes DepositPrice through the case-differing parameter, in the same way as setStorePlace.
	 */
	public void setDepositPrice(double depositPrice) {
		DepositPrice = depositPrice;
	}
	public void setPrepayAmount(double prepayAmount) {
		PrepayAmount = prepayAmount;
	}
	public String getFightGroupTime() {
		return FightGroupTime;
	}
	public void setFightGroupTime(String fightGroupTime) {
		FightGroupTime = fightGroupTime;
	}
	public String getFreight() {
		return Freight;
	}
	/**
	 * Stores the text as given; no numeric conversion happens here.
	 */
	public void setFreight(String freight) {
		Freight = freight;
	}
	public boolean isIs_distro() {
		return is_distro;
	}
	public void setIs_distro(boolean is_distro) {
		this.is_distro = is_distro;
	}
	public boolean isIs_business() {
		return is_business;
	}
	public void setIs_business(boolean is_business) {
		this.is_business = is_business;
	}
}
