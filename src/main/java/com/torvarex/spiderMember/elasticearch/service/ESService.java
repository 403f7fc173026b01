package com.torvarex.spiderMember.elasticearch.service;

import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.elasticearch.vo.EsSearchVo;
import com.torvarex.spiderMember.member.entity.MemberModel;

import java.util.List;

/**
 * 会员搜索（每个租户一个索引，每个会员一个文档，文档id为会员id）
 */
public interface ESService {

    /**
     * 按会员id（逗号分隔）查询手机号，每项含 userId、mobile
     */
    List<JSONObject> getUserPhoneNumbers(String tenantid, String userIds);

    /**
     * 按手机号查询会员，没有时返回 null
     */
    MemberModel getMemberModelByEs(String tenantid, MemberModel model);

    /**
     * 按会员id查询，result 数组每项含 docId、mobile、nickName
     */
    JSONObject search(EsSearchVo esSearchVo, String tenantId);
}
