/*
 * Carries member query filters, display strings, login and membership card values on top of the
 * inherited member fields, and derives from the avatar whether it is a local path. Lombok
 * generates its accessors, so the derived getter is the only hand-written logic.
 */
package com.torvarex.spiderMember.member.entity;

import com.torvarex.spiderMember.util.StringUtil;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import org.springframework.data.annotation.Transient;

@Data
public class MemberModel extends MemberMember implements Serializable{
    private static final long serialVersionUID = 1L;
    private String names;
    private Long[] ids;
    private String searchName;
    private String likeNickname;
    private String likeNicknamePrefix;
    private Long minId;
    private int[] searchStatus;//查询用户状态： 正常  审核  封禁
    private String birthdayDateStr;
    private String	regtimeDateStr;
    private String logintimeDateStr;
    private String sexStr;
    private String statusStr;
    private String platformName;
    private Long member_id;
    private Long[] uids;
    private String[] usernames;
    private String groupColor;
    private String groupLogo;

    private  Integer partystatus;

    private String tag;

    /**
     * Sort field defaults to "regtime", so queries that never set it still have an order column.
     */
    private String orderField="regtime";
    private String thistimeLoginTimeToString;
    private String logintimeStr;
    private String startTimeStr;
    private String endTimeStr;
    //增加透传字段
    private String other;

    private Long OrgId;

    private Integer selectFiled;

    private Boolean haveMobile;
    private Boolean notHaveMessageUserId;

    //登录设备信息
    private String equipmentid;
    private String macAddress;

    //用户登录标记
    private boolean loginFlag = false;

    //更新CIM消息
    private boolean updateCimMessage = false;

    //根据手机列表查询用户
    private List<String> mobileList;

    // 微信
    private String subWXOpenId;
    private String wx;

    // 会员卡信息
    private String balance = "0";
    /**
     * Money values are strings defaulting to "0", so a new model reports zero instead of null.
     */
    private String totalWithdrawMoney = "0";// 总累计提现金额

    /**
     * Boxed Double, so an unset value stays null rather than 0.0.
     */
    private Double totalIntegral;// 积分
    private Double totalGrowthValue;// 总成长值
    private Double levelGrowthValue;// 等级成长值

    private Integer rankLevel;// 等级
    private String rankLevelName;// 等级名称
    private String rankLevelAvator;// 等级logo

    private Integer medalNum;// 勋章数量
    private Integer equipmentNum;// 装备数量

    // 第三方用户id
    private String openId;

    //0:title 昵称,  1:手机号码,2:邮箱, 3用户编号  名字超级搜
    private String filterType;

    //查询值
    private String selectValue;

    //认证状态
    private String memberVerifyFlag;

    //序号
    private Integer rownum;

    // 职业
    private String occupation;

    // 用户的粉丝数量
    @Transient
    private Integer fansCount;

    // 前端用户id
    @Transient
    private Long userId;

    // 用户是否被关注，true：已关注，false:未关注
    @Transient
    private boolean attention;

    // 租户id
    private String tenantId;

    // 头像不是以http开头时视为本地地址
    public Boolean getIsLocalAddress(){
        // The getter name follows the JavaBeans pattern, so bean-based serializers can expose this
        // as a derived property with no backing field.
        String str = this.getAvatar();
        // A null or empty avatar has no address to judge, so it is not local.
        if(StringUtil.isEmpty(str))
            return false;
        if(str.toLowerCase().startsWith("http"))
            return false;
        return true;
    }
}
