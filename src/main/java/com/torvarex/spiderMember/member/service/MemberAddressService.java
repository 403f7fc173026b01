/*
 * Adds to the base address service a lookup of MemberArea rows for a list of ids.
 */
package com.torvarex.spiderMember.member.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torvarex.spiderMember.member.entity.MemberAddress;
import com.torvarex.spiderMember.member.entity.MemberArea;

import java.util.List;

public interface MemberAddressService extends IService<MemberAddress> {

    List<MemberArea> getAreaListByIds(List<Long> ids);
}
