/*
 * Flattens a MemberModel into the JSON object that is returned for a member profile, replacing
 * many null fields with "" or 0 so the response keeps a stable shape. While it builds the object,
 * it asks MemberMemberServiceAsync to create an invitation code or message user id when the member
 * lacks one. It also reads extra member records through MemberOtherRedisUtil and lets
 * SpiderAuthorGateway add author fields. Tenant-scoped calls take the tenant from UserSession, so
 * a session must be set on the calling thread, and memberModel must be non-null because its id is
 * read first.
 */
package com.torvarex.spiderMember.member.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.torvarex.spiderMember.async.member.MemberMemberServiceAsync;
import com.torvarex.spiderMember.common.interceptor.UserSession;
import com.torvarex.spiderMember.common.result.ResultDTO;
import com.torvarex.spiderMember.member.entity.MemberModel;
import com.torvarex.spiderMember.member.entity.MemberOtherModel;
import com.torvarex.spiderMember.refactor.gateway.SpiderAuthorGateway;
import com.torvarex.spiderMember.util.AvatarUtil;
import com.torvarex.spiderMember.util.InitConfigUtil;
import com.torvarex.spiderMember.util.MemberOtherRedisUtil;
import com.torvarex.spiderMember.util.StringUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MemberAssembler {
    private static final Logger log = LoggerFactory.getLogger(MemberAssembler.class);

    @Autowired
    private MemberOtherRedisUtil memberOtherRedisUtil;

    @Autowired
    private MemberMemberServiceAsync memberMemberServiceAsync;

    @Autowired
    private SpiderAuthorGateway spiderAuthorGateway;

    public ResultDTO member2JResultDTO(MemberModel memberModel) {
        Long id = memberModel.getId();
        // An initial capacity of 40 sizes the map for the roughly forty keys put below, so it does
        // not rehash as it fills.
        JSONObject data = new JSONObject(40);

        data.put("helperStatus", memberModel.getHelperStatus());
        data.put("occupation", memberModel.getOccupation());
        data.put("userid", id);
        data.put("username", memberModel.getUsername());
        data.put("intro", memberModel.getIntro() == null ? "" : memberModel.getIntro());

        // Only whether a password exists is exposed, as 1 or 0; the password value itself is never
        // put into the response.
        if (StringUtils.isNotEmpty(memberModel.getPassword())) {
            data.put("havePassword", 1);
        } else {
            data.put("havePassword", 0);
        }

        data.put("nickname", StringUtil.isEmpty(memberModel.getNickname()) ? "" : memberModel.getNickname());
        data.put("mobile", memberModel.getMobile());

        // AvatarUtil combines the image.prefix setting with the stored avatar and background paths
        // to form the returned values.
        String prefix = InitConfigUtil.getValue("image.prefix");
        data.put("avatar", AvatarUtil.buildAvatar(memberModel.getAvatar(), prefix));
        data.put("backgroundUrl", AvatarUtil.buildAvatar(memberModel.getBackgroundImage(), prefix));

        data.put("mergerName", memberModel.getMergerName() == null ? "" : memberModel.getMergerName());

        data.put("areaId", memberModel.getAreaId() == null ? "" : memberModel.getAreaId());
        data.put("areaCityId", memberModel.getAreaCityId() == null ? "" : memberModel.getAreaCityId());
        data.put("areaProvinceId", memberModel.getAreaProvinceId() == null ? "" : memberModel.getAreaProvinceId());

        data.put("userauth", "");

        data.put("groupid", memberModel.getGroupid() == null ? "" : memberModel.getGroupid());
        data.put("token", memberModel.getToken());
        data.put("emptype", memberModel.getType() == null ? "" : memberModel.getType());
        data.put("sex", memberModel.getSex());
        // Comparing from the Integer 1 side also handles a null permission: null, 0 and any other
        // value all become 0.
        data.put("livePermission", new Integer(1).equals(memberModel.getLivePermission()) ? 1 : 0);
        data.put("subWXOpenId", memberModel.getSubWXOpenId() == null ? "" : memberModel.getSubWXOpenId());// 公众号openid

        // A non-null birthday is sent in its string form through concatenation with ""; a null
        // birthday becomes "".
        data.put("birthday", memberModel.getBirthday() == null ? "" : memberModel.getBirthday() + "");
        data.put("redites", memberModel.getIntegral() == null ? "" : memberModel.getIntegral());
        data.put("realName", memberModel.getRealname());
        data.put("unionId", memberModel.getUnionId() == null ? "" : memberModel.getUnionId());
        data.put("inviterCount", memberModel.getInviterCount() == null ? 0L : memberModel.getInviterCount());
        data.put("partystatus", memberModel.getPartystatus() == null ? 0 : memberModel.getPartystatus());
        data.put("inviterinvitationCode", memberModel.getInviterinvitationCode() == null ? "" : memberModel.getInviterinvitationCode());
        // 历史邀请码没有的情况下,自动生成
        if (StringUtil.isNotEmpty(memberModel.getInvitationCode())) {
            data.put("invitationCode", memberModel.getInvitationCode());
        } else {
            // When the member has no invitation code, no invitationCode key is put; generation is
            // only requested here, so this response goes out without the key.
            memberMemberServiceAsync.getInvitationCode(id, UserSession.get().getTenantId());
        }
        // 历史未生成环信ID的用户自动生成
        if (StringUtil.isEmpty(memberModel.getMessageUserId())) {
            // doMessageUserId receives the model itself, and messageUserId is read back from the
            // model afterwards. The response therefore carries whatever the model holds once this
            // call returns, which may still be empty.
            memberMemberServiceAsync.doMessageUserId(UserSession.get().getTenantId(), memberModel);
        }
        data.put("messageUserId", memberModel.getMessageUserId());
        // unreadCount is fixed at 0, just as userauth is fixed at "" above; neither value comes
        // from the model.
        data.put("unreadCount", 0);
        // Related member records come from the Redis-backed helper for this tenant and user id,
        // and they are added to the response as a list under member_other.
        List<MemberOtherModel> memberOtherModels = memberOtherRedisUtil.getMemberOtherModelByUid(UserSession.get().getTenantId(), id);
        data.put("member_other", memberOtherModels);
        data.put("userType", memberModel.getUserType());

        // 【权限组】当前用户的作者权限id、用户身份
        spiderAuthorGateway.fillEmptyData(data, memberModel.getAuthorInfo());

        //会员实名认证信息
        data.put("idName", memberModel.getIdName() == null ? "" : memberModel.getIdName());
        data.put("idCard", memberModel.getIdCard() == null ? "" : memberModel.getIdCard());
        // m_uid defaults to 0L when null, like inviterCount, while the real-name fields just above
        // default to "".
        data.put("m_uid", memberModel.getM_uid() == null ? 0L : memberModel.getM_uid());

        // The rank, growth, medal and privacy fields are copied without defaults, unlike most
        // fields above, so a null in the model stays null here.
        data.put("rankLevel",memberModel.getRankLevel());
        data.put("totalGrowthValue",memberModel.getTotalGrowthValue());
        data.put("levelGrowthValue",memberModel.getLevelGrowthValue());
        data.put("totalIntegral",memberModel.getTotalIntegral());
        data.put("medalNum",memberModel.getMedalNum());
        data.put("equipmentNum",memberModel.getEquipmentNum());
        data.put("rankLevelName",memberModel.getRankLevelName());
        data.put("rankLevelAvator",memberModel.getRankLevelAvator());
        data.put("privacyFlag",memberModel.getPrivacyFlag());

         return ResultDTO.success(data);
    }

}
