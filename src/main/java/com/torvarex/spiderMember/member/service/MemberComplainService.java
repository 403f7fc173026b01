/*
 * Declares the appeal workflow, with results wrapped in ResultDTO. Members file appeals and list
 * their own by mobile, openid or member id within a tenant. The other methods are a paged search
 * driven by a MemberComplainModel, batch approval by ids, batch rejection with one reason, and
 * detail for a single id.
 */
package com.torvarex.spiderMember.member.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.member.entity.MemberComplain;
import com.torvarex.spiderMember.member.entity.MemberComplainModel;

import java.util.List;

/**
 * 会员申诉服务
 */
public interface MemberComplainService extends IService<MemberComplain> {

    ResultDTO memberComplain(String mobile, String openid, Long memberId, Integer type, String tenantid, String complainContent);

    ResultDTO getComplains(String mobile, String openid, Long memberId, Integer type, String tenantid);

    ResultDTO selectListById(MemberComplainModel memberComplainModel, Integer pageNumber, Integer pageSize);

    ResultDTO passComplain(List<Long> ids);

    ResultDTO unPassComplain(List<Long> ids, String unPassReason);

    ResultDTO detail(Long auditId);
}
