/*
 * Adds to the base area service a query that takes the parent id and level as strings and returns
 * a ResultDTO.
 */
package com.torvarex.spiderMember.member.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.member.entity.MemberArea;

public interface MemberAreaService extends IService<MemberArea> {

    ResultDTO getAllOneTwoAreas(String parentId, String level);
}
