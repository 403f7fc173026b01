/*
 * Carries coupon counts and per-category figures as strings, and fastjson reads and writes each
 * field under the key named in its annotation instead of the Java field name.
 */
package com.torvarex.spiderMember.member.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class MemberCouponVo {

    /**
     * Appears in JSON as un_use_num; renaming the Java field changes only the accessor names, not
     * the JSON key.
     */
    @JSONField(name = "un_use_num")
    protected String unUseNum;

    @JSONField(name = "use_num")
    protected String useNum;

    @JSONField(name = "expired_num")
    protected String expiredNum;

    @JSONField(name = "all")
    protected String all;

    @JSONField(name = "activity")
    protected String activity;

    @JSONField(name = "leyuan")
    protected String leyuan;

    @JSONField(name = "drink")
    protected String drink;

    @JSONField(name = "service")
    protected String service;

    @JSONField(name = "goods")
    protected String goods;
    /**
     * The fields are protected, so subclasses in other packages can read and set them directly
     * without these accessors.
     */
    public String getUnUseNum() {
        return unUseNum;
    }

    /**
     * Each setter returns this, so a value can be built in one chain, e.g. new
     * MemberCouponVo().setUseNum(a).setAll(b).
     */
    public MemberCouponVo setUnUseNum(String unUseNum) {
        this.unUseNum = unUseNum;
        return this;
    }

    public String getUseNum() {
        return useNum;
    }

    public MemberCouponVo setUseNum(String useNum) {
        this.useNum = useNum;
        return this;
    }

    public String getExpiredNum() {
        return expiredNum;
    }

    public MemberCouponVo setExpiredNum(String expiredNum) {
        this.expiredNum = expiredNum;
        return this;
    }

    public String getAll() {
        return all;
    }

    public MemberCouponVo setAll(String all) {
        this.all = all;
        return this;
    }

    public String getActivity() {
        return activity;
    }

    public MemberCouponVo setActivity(String activity) {
        this.activity = activity;
        return this;
    }

    public String getLeyuan() {
        return leyuan;
    }

    public MemberCouponVo setLeyuan(String leyuan) {
        this.leyuan = leyuan;
        return this;
    }

    public String getDrink() {
        return drink;
    }

    public MemberCouponVo setDrink(String drink) {
        this.drink = drink;
        return this;
    }

    public String getService() {
        return service;
    }

    public MemberCouponVo setService(String service) {
        this.service = service;
        return this;
    }

    public String getGoods() {
        return goods;
    }

    public MemberCouponVo setGoods(String goods) {
        this.goods = goods;
        return this;
    }

}
