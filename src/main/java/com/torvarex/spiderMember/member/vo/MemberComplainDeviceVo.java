/*
 * Adds to a member complaint record two login-device snapshots, area names at three levels and
 * identity fields, with accessors generated by Lombok.
 */
package com.torvarex.spiderMember.member.vo;

import com.torvarex.spiderMember.member.entity.LoginDevice;
import com.torvarex.spiderMember.member.entity.MemberComplain;
import lombok.Data;

@Data
public class MemberComplainDeviceVo extends MemberComplain {

    /**
     * 之前的登录信息
     */
    private LoginDevice latestLoginDevice;

    /**
     * 最新的登录信息
     */
    private LoginDevice newLoginDevice;

    /**
     * 地区名称
     */
    private String areaName;
    private String areaCityName;
    private String areaProvinceName;

    private String idName;

    private String memberIdCard;

    private String memberEmail;

}
